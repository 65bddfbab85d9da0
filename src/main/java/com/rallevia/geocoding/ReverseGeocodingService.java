package com.rallevia.geocoding;

import java.io.IOException;

/**
 * Java wrapper over the native base class of the reverse geocoding services. The online and
 * offline services extend it; their Java subclasses act as directors.
 */
public class ReverseGeocodingService {
  /**
   * Address of the native object. It is 0 after delete(), and later calls pass 0 to native code.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native object. Subclasses clear it before calling
   * delete().
   */
  protected transient boolean swigCMemOwn;

  public ReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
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
        ReverseGeocodingServiceModuleJNI.delete_ReverseGeocodingService(swigCPtr);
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
    ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }

  public String getLanguage() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_getLanguage(swigCPtr, this);
  }

  public void setLanguage(String lang) {
    ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_setLanguage(swigCPtr, this, lang);
  }

  public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
    // The result wrapper gets ownership (true) and frees the native vector itself. A null request
    // passes 0.
    return new GeocodingResultVector(ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request), true);
  }

  public long swigGetRawPtr() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  public String swigGetClassName() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ReverseGeocodingServiceModuleJNI.ReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
