/*
 * Declares the native entry points for a reverse geocoding service that is reached through a long
 * handle: creation, deletion, language access, address calculation, ownership changes and director
 * connection. It also holds static callbacks that native code calls to route virtual calls back
 * into a Java ReverseGeocodingService. The static initializer runs swig_module_init when the class
 * loads, before any native method here can be used.
 */
package com.rallevia.geocoding;

import java.io.IOException;

public class ReverseGeocodingServiceModuleJNI {
  public final static native long new_ReverseGeocodingService();
  public final static native void delete_ReverseGeocodingService(long jarg1);
  public final static native String ReverseGeocodingService_getLanguage(long jarg1, ReverseGeocodingService jarg1_);
  public final static native void ReverseGeocodingService_setLanguage(long jarg1, ReverseGeocodingService jarg1_, String jarg2);
  /**
   * Takes each object twice, as a raw handle and as its Java wrapper. The result is a raw handle
   * to a native result vector, which the caller must wrap.
   */
  public final static native long ReverseGeocodingService_calculateAddresses(long jarg1, ReverseGeocodingService jarg1_, long jarg2, ReverseGeocodingRequest jarg2_) throws IOException;
  public final static native void ReverseGeocodingService_change_ownership(ReverseGeocodingService self, long cptr, boolean take_or_release);
  /**
   * Links the Java object to its native counterpart so that native virtual calls reach the Java
   * overrides; mem_own tells the native side whether Java owns the object.
   */
  public final static native void ReverseGeocodingService_director_connect(ReverseGeocodingService obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native String ReverseGeocodingService_swigGetClassName(long jarg1, ReverseGeocodingService jarg1_);
  public final static native long ReverseGeocodingService_swigGetRawPtr(long jarg1, ReverseGeocodingService jarg1_);
  public final static native Object ReverseGeocodingService_swigGetDirectorObject(long jarg1, ReverseGeocodingService jarg1_);
  private final static native void swig_module_init();
  static {
    // Runs once per class load. Native methods declared above must not be called before this step
    // has registered the module.
    swig_module_init();
  }


  public static String SwigDirector_ReverseGeocodingService_getLanguage(ReverseGeocodingService self) {
    return self.getLanguage();
  }
  public static void SwigDirector_ReverseGeocodingService_setLanguage(ReverseGeocodingService self, String language) {
    self.setLanguage(language);
  }
  /**
   * The incoming request handle is wrapped with ownership set to true, so the new Java wrapper
   * owns that native request. The override's result is handed back to native code as its raw
   * handle.
   */
  public static long SwigDirector_ReverseGeocodingService_calculateAddresses(ReverseGeocodingService self, long jrequest) throws IOException {
    return GeocodingResultVector.getCPtr(self.calculateAddresses(new ReverseGeocodingRequest(jrequest, true)));
  }
}
