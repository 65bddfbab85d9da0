package com.rallevia.geocoding;

import java.io.IOException;

/**
 * Java wrapper over the native base class of the forward geocoding services. The online and
 * offline services extend it; their Java subclasses act as directors.
 */
public class GeocodingService {
  /**
   * Address of the native object. It is 0 after delete(), and every call after that passes 0 to
   * native code.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native object. It is protected so subclasses can clear
   * it before calling delete().
   */
  protected transient boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete() frees cPtr. Pass false for a native object that something
   * else frees.
   */
  public GeocodingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Frees the native object only when this wrapper owns it and clears the pointer either way.
   * Calling it twice does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeocodingServiceModuleJNI.delete_GeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Called from native code when the native object goes away; ownership is dropped first so
   * delete() only clears the pointer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After release, delete() only clears the pointer and native code keeps the object alive.
    GeocodingServiceModuleJNI.GeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GeocodingServiceModuleJNI.GeocodingService_change_ownership(this, swigCPtr, true);
  }

  public boolean isAutocomplete() {
    return GeocodingServiceModuleJNI.GeocodingService_isAutocomplete(swigCPtr, this);
  }

  public void setAutocomplete(boolean autocomplete) {
    GeocodingServiceModuleJNI.GeocodingService_setAutocomplete(swigCPtr, this, autocomplete);
  }

  public String getLanguage() {
    return GeocodingServiceModuleJNI.GeocodingService_getLanguage(swigCPtr, this);
  }

  public void setLanguage(String lang) {
    GeocodingServiceModuleJNI.GeocodingService_setLanguage(swigCPtr, this, lang);
  }

  public int getMaxResults() {
    return GeocodingServiceModuleJNI.GeocodingService_getMaxResults(swigCPtr, this);
  }

  public void setMaxResults(int maxResults) {
    GeocodingServiceModuleJNI.GeocodingService_setMaxResults(swigCPtr, this, maxResults);
  }

  public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
    // The result wrapper gets ownership (true), so its own delete frees the native vector. The
    // request's pointer is passed together with the request object.
    return new GeocodingResultVector(GeocodingServiceModuleJNI.GeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return GeocodingServiceModuleJNI.GeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return GeocodingServiceModuleJNI.GeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return GeocodingServiceModuleJNI.GeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
