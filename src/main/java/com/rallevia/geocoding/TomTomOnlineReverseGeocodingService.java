/*
 * Java proxy for a native reverse geocoding service, created from an API key and connected as a
 * director so native code can call Java overrides. It forwards language, custom URL and address
 * lookups for a ReverseGeocodingRequest to the matching JNI module. Overridable calls choose the
 * plain native entry for an exact class match and the explicit variant for subclasses. delete
 * frees the native object at most once while it is owned, and finalize calls it.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;

public class TomTomOnlineReverseGeocodingService extends ReverseGeocodingService {
  /**
   * Handle for this level, separate from the superclass copy. Zero means released.
   */
  private transient long swigCPtr;
  
  public TomTomOnlineReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
 
  public static long getCPtr(TomTomOnlineReverseGeocodingService obj) {
    // A null service maps to handle 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized against a concurrent finalize. Ownership is cleared before the native delete, and
   * the handle is zeroed either way, so a second call does nothing here before super.delete()
   * runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TomTomOnlineReverseGeocodingServiceModuleJNI.delete_TomTomOnlineReverseGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so delete only forgets the handle and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // Native code becomes responsible for freeing the object.
    swigCMemOwn = false;
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * A 0 handle yields null. An existing director Java object is returned as is. Otherwise the
   * native class name is resolved in com.rallevia.geocoding and built through its (long, boolean)
   * constructor.
   */
  public static TomTomOnlineReverseGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    Object obj = TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null)
      return (TomTomOnlineReverseGeocodingService)obj;
    String className = TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetClassName(cPtr, null);
    try {
      Class<?> clsObj = Class.forName("com.rallevia.geocoding." + className);
      Class<?>[] params = new Class<?>[] { Long.TYPE, Boolean.TYPE };
      Constructor<?> ctor = clsObj.getDeclaredConstructor(params);
      Object[] args = new Object[] { cPtr, cMemoryOwn };
      // Any reflection or cast failure is logged, and the method returns null.
      obj = (TomTomOnlineReverseGeocodingService)ctor.newInstance(args);
    } catch (Exception ex) {
      Log.error("Carto Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
      obj = null;
    }
    return (TomTomOnlineReverseGeocodingService)obj;
  }

  public TomTomOnlineReverseGeocodingService(String apiKey) {
    // Java owns the new native service created from the API key.
    this(TomTomOnlineReverseGeocodingServiceModuleJNI.new_TomTomOnlineReverseGeocodingService(apiKey), true);
    // Runs only after this(...) has stored swigCPtr. It requests a weak global reference.
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public String getCustomServiceURL() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getCustomServiceURL(swigCPtr, this);
  }

  public void setCustomServiceURL(String url) {
    TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_setCustomServiceURL(swigCPtr, this, url);
  }

  public String getLanguage() {
    // An exact class match calls the plain native entry, and a subclass calls the explicit
    // variant.
    return (getClass() == TomTomOnlineReverseGeocodingService.class) ? TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getLanguage(swigCPtr, this) : TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getLanguageSwigExplicitTomTomOnlineReverseGeocodingService(swigCPtr, this);
  }

  public void setLanguage(String language) {
    if (getClass() == TomTomOnlineReverseGeocodingService.class) TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_setLanguage(swigCPtr, this, language); else TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_setLanguageSwigExplicitTomTomOnlineReverseGeocodingService(swigCPtr, this, language);
  }

  public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
    // The returned result vector is wrapped with ownership, so it is freed when its Java wrapper
    // is deleted.
    return new GeocodingResultVector((getClass() == TomTomOnlineReverseGeocodingService.class) ? TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request) : TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_calculateAddressesSwigExplicitTomTomOnlineReverseGeocodingService(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
