/*
 * Java proxy around a native geocoding service, holding a native handle and forwarding language,
 * result limit, autocomplete, custom URL and address queries to the matching JNI module. The
 * public constructor that takes an API key creates the native object, marks it as owned and
 * connects it as a director so native code can call overridden Java methods. Overridable methods
 * compare the runtime class with this exact class and call the plain native entry when they match,
 * or the explicit variant when they don't. delete frees the native object at most once while it is
 * owned, and finalize calls it.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;

public class TomTomOnlineGeocodingService extends GeocodingService {
  /**
   * This class's own copy of the native handle. The superclass keeps its own copy. Zero means
   * released.
   */
  private transient long swigCPtr;
  
  public TomTomOnlineGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    // Stores the handle after super() returns so that delete at this level has a pointer to free.
    swigCPtr = cPtr;
  }
 
  public static long getCPtr(TomTomOnlineGeocodingService obj) {
    // A null service maps to 0, so native code receives a null pointer instead of a Java exception
    // being thrown.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and finalize cannot both free the object. The
   * ownership flag is cleared before the native delete, and the handle is zeroed even when it is
   * not owned, so repeated calls do nothing at this level. super.delete() always runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomOnlineGeocodingServiceModuleJNI.delete_TomTomOnlineGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes the following delete zero the handle without freeing the
    // native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // The Java flag and the native side are changed together, so native code now decides the
    // object's lifetime.
    swigCMemOwn = false;
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    // Java takes back the right to free the native object when delete or finalize runs.
    swigCMemOwn = true;
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns null for a 0 handle. If the native object already has a director Java object, that
   * same object is returned. Otherwise the class is chosen by reflection from the native class
   * name.
   */
  public static TomTomOnlineGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    Object obj = TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null)
      return (TomTomOnlineGeocodingService)obj;
    String className = TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetClassName(cPtr, null);
    try {
      // For example, a reported name of TomTomOnlineGeocodingService loads
      // com.rallevia.geocoding.TomTomOnlineGeocodingService. The target class must declare a
      // (long, boolean) constructor.
      Class<?> clsObj = Class.forName("com.rallevia.geocoding." + className);
      Class<?>[] params = new Class<?>[] { Long.TYPE, Boolean.TYPE };
      Constructor<?> ctor = clsObj.getDeclaredConstructor(params);
      Object[] args = new Object[] { cPtr, cMemoryOwn };
      // A missing class, a missing constructor or a failed cast is caught below. The failure is
      // logged and null is returned instead of an exception being thrown.
      obj = (TomTomOnlineGeocodingService)ctor.newInstance(args);
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
      obj = null;
    }
    return (TomTomOnlineGeocodingService)obj;
  }

  public TomTomOnlineGeocodingService(String apiKey) {
    // The native object is created from the API key, and Java owns it from the start.
    this(TomTomOnlineGeocodingServiceModuleJNI.new_TomTomOnlineGeocodingService(apiKey), true);
    // This must follow this(...) because swigCPtr and the ownership flag are set only then. The
    // true argument requests a weak global reference.
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public String getCustomServiceURL() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  public void setCustomServiceURL(String url) {
    TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setCustomServiceURL(swigCPtr, this, url);
  }

  public boolean isAutocomplete() {
    // An exact class match calls the plain native entry. A subclass instance calls the explicit
    // variant.
    return (getClass() == TomTomOnlineGeocodingService.class) ? TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_isAutocomplete(swigCPtr, this) : TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_isAutocompleteSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this);
  }

  public void setAutocomplete(boolean enabled) {
    if (getClass() == TomTomOnlineGeocodingService.class) TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setAutocomplete(swigCPtr, this, enabled); else TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setAutocompleteSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this, enabled);
  }

  public String getLanguage() {
    return (getClass() == TomTomOnlineGeocodingService.class) ? TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getLanguage(swigCPtr, this) : TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getLanguageSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this);
  }

  public void setLanguage(String language) {
    if (getClass() == TomTomOnlineGeocodingService.class) TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setLanguage(swigCPtr, this, language); else TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setLanguageSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this, language);
  }

  public int getMaxResults() {
    return (getClass() == TomTomOnlineGeocodingService.class) ? TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getMaxResults(swigCPtr, this) : TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_getMaxResultsSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this);
  }

  public void setMaxResults(int maxResults) {
    // maxResults is passed through without range checks here.
    if (getClass() == TomTomOnlineGeocodingService.class) TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setMaxResults(swigCPtr, this, maxResults); else TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_setMaxResultsSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this, maxResults);
  }

  public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
    // The returned vector wrapper owns the native result. The request is passed both as a handle
    // and as its Java object.
    return new GeocodingResultVector((getClass() == TomTomOnlineGeocodingService.class) ? TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request) : TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_calculateAddressesSwigExplicitTomTomOnlineGeocodingService(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TomTomOnlineGeocodingServiceModuleJNI.TomTomOnlineGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
