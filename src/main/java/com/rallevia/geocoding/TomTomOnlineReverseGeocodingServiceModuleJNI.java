/*
 * Declares the native functions behind TomTomOnlineReverseGeocodingService: construction,
 * deletion, plain and explicit language and calculation entries, custom URL access, ownership and
 * director wiring. It also declares callbacks that route native virtual calls into the Java
 * object's possibly overridden methods.
 */
package com.rallevia.geocoding;

import java.io.IOException;

public class TomTomOnlineReverseGeocodingServiceModuleJNI {
  /**
   * Returns a handle to a new native reverse service built from the API key.
   */
  public final static native long new_TomTomOnlineReverseGeocodingService(String jarg1);
  public final static native void delete_TomTomOnlineReverseGeocodingService(long jarg1);
  public final static native String TomTomOnlineReverseGeocodingService_getLanguage(long jarg1, TomTomOnlineReverseGeocodingService jarg1_);
  /**
   * Explicit variants are used by the proxy when the instance is a subclass.
   */
  public final static native String TomTomOnlineReverseGeocodingService_getLanguageSwigExplicitTomTomOnlineReverseGeocodingService(long jarg1, TomTomOnlineReverseGeocodingService jarg1_);
  public final static native void TomTomOnlineReverseGeocodingService_setLanguage(long jarg1, TomTomOnlineReverseGeocodingService jarg1_, String jarg2);
  public final static native void TomTomOnlineReverseGeocodingService_setLanguageSwigExplicitTomTomOnlineReverseGeocodingService(long jarg1, TomTomOnlineReverseGeocodingService jarg1_, String jarg2);
  /**
   * Returns a raw result-vector handle, which the proxy wraps with ownership. It may throw
   * IOException.
   */
  public final static native long TomTomOnlineReverseGeocodingService_calculateAddresses(long jarg1, TomTomOnlineReverseGeocodingService jarg1_, long jarg2, ReverseGeocodingRequest jarg2_) throws IOException;
  public final static native long TomTomOnlineReverseGeocodingService_calculateAddressesSwigExplicitTomTomOnlineReverseGeocodingService(long jarg1, TomTomOnlineReverseGeocodingService jarg1_, long jarg2, ReverseGeocodingRequest jarg2_) throws IOException;
  /**
   * true gives Java lifetime control, and false returns it to native code.
   */
  public final static native void TomTomOnlineReverseGeocodingService_change_ownership(TomTomOnlineReverseGeocodingService self, long cptr, boolean take_or_release);
  public final static native void TomTomOnlineReverseGeocodingService_director_connect(TomTomOnlineReverseGeocodingService obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native String TomTomOnlineReverseGeocodingService_swigGetClassName(long jarg1, TomTomOnlineReverseGeocodingService jarg1_);
  public final static native long TomTomOnlineReverseGeocodingService_swigGetRawPtr(long jarg1, TomTomOnlineReverseGeocodingService jarg1_);
  public final static native Object TomTomOnlineReverseGeocodingService_swigGetDirectorObject(long jarg1, TomTomOnlineReverseGeocodingService jarg1_);
  public final static native String TomTomOnlineReverseGeocodingService_getCustomServiceURL(long jarg1, TomTomOnlineReverseGeocodingService jarg1_);
  public final static native void TomTomOnlineReverseGeocodingService_setCustomServiceURL(long jarg1, TomTomOnlineReverseGeocodingService jarg1_, String jarg2);
  /**
   * Maps one handle to another. It is not called in this document.
   */
  public final static native long TomTomOnlineReverseGeocodingService_SWIGSmartPtrUpcast(long jarg1);
  private final static native void swig_module_init();
  static {
    // Runs once when the class loads, before any native method here is used.
    swig_module_init();
  }


  /**
   * These callbacks call the Java instance's virtual methods, so subclass overrides take effect.
   */
  public static String SwigDirector_TomTomOnlineReverseGeocodingService_getLanguage(TomTomOnlineReverseGeocodingService self) {
    return self.getLanguage();
  }
  public static void SwigDirector_TomTomOnlineReverseGeocodingService_setLanguage(TomTomOnlineReverseGeocodingService self, String language) {
    self.setLanguage(language);
  }
  public static long SwigDirector_TomTomOnlineReverseGeocodingService_calculateAddresses(TomTomOnlineReverseGeocodingService self, long jrequest) throws IOException {
    // The request handle is wrapped as an owning ReverseGeocodingRequest. The result vector's raw
    // handle is returned to native code.
    return GeocodingResultVector.getCPtr(self.calculateAddresses(new ReverseGeocodingRequest(jrequest, true)));
  }
}
