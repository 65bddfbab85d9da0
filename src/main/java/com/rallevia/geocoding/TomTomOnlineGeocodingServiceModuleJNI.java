/*
 * Declares the native functions behind TomTomOnlineGeocodingService: construction from an API key,
 * deletion, paired plain and explicit accessors for language, result limit and autocomplete,
 * address calculation, custom URL access, ownership changes and director connection. Static
 * SwigDirector_ callbacks let native code reach possibly overridden Java methods. Each callback
 * forwards to the Java instance's virtual method.
 */
package com.rallevia.geocoding;

import java.io.IOException;

public class TomTomOnlineGeocodingServiceModuleJNI {
  /**
   * Takes the API key and returns a handle to a new native service, which the Java constructor
   * then owns.
   */
  public final static native long new_TomTomOnlineGeocodingService(String jarg1);
  public final static native void delete_TomTomOnlineGeocodingService(long jarg1);
  public final static native String TomTomOnlineGeocodingService_getLanguage(long jarg1, TomTomOnlineGeocodingService jarg1_);
  /**
   * Explicit variant, used by the proxy whenever the runtime class is a subclass rather than
   * exactly TomTomOnlineGeocodingService.
   */
  public final static native String TomTomOnlineGeocodingService_getLanguageSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native void TomTomOnlineGeocodingService_setLanguage(long jarg1, TomTomOnlineGeocodingService jarg1_, String jarg2);
  public final static native void TomTomOnlineGeocodingService_setLanguageSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_, String jarg2);
  public final static native int TomTomOnlineGeocodingService_getMaxResults(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native int TomTomOnlineGeocodingService_getMaxResultsSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native void TomTomOnlineGeocodingService_setMaxResults(long jarg1, TomTomOnlineGeocodingService jarg1_, int jarg2);
  public final static native void TomTomOnlineGeocodingService_setMaxResultsSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_, int jarg2);
  public final static native boolean TomTomOnlineGeocodingService_isAutocomplete(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native boolean TomTomOnlineGeocodingService_isAutocompleteSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native void TomTomOnlineGeocodingService_setAutocomplete(long jarg1, TomTomOnlineGeocodingService jarg1_, boolean jarg2);
  public final static native void TomTomOnlineGeocodingService_setAutocompleteSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_, boolean jarg2);
  /**
   * Both overloads return a raw result-vector handle, which the proxy wraps with ownership. They
   * may throw IOException.
   */
  public final static native long TomTomOnlineGeocodingService_calculateAddresses(long jarg1, TomTomOnlineGeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  public final static native long TomTomOnlineGeocodingService_calculateAddressesSwigExplicitTomTomOnlineGeocodingService(long jarg1, TomTomOnlineGeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  /**
   * take_or_release set to true hands lifetime control to Java, and false hands it to native code.
   */
  public final static native void TomTomOnlineGeocodingService_change_ownership(TomTomOnlineGeocodingService self, long cptr, boolean take_or_release);
  /**
   * Called from the API-key constructor after the handle is stored. weak_global is passed as true
   * there.
   */
  public final static native void TomTomOnlineGeocodingService_director_connect(TomTomOnlineGeocodingService obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native String TomTomOnlineGeocodingService_swigGetClassName(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native long TomTomOnlineGeocodingService_swigGetRawPtr(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native Object TomTomOnlineGeocodingService_swigGetDirectorObject(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native String TomTomOnlineGeocodingService_getCustomServiceURL(long jarg1, TomTomOnlineGeocodingService jarg1_);
  public final static native void TomTomOnlineGeocodingService_setCustomServiceURL(long jarg1, TomTomOnlineGeocodingService jarg1_, String jarg2);
  /**
   * Takes one handle and returns another. It is not called anywhere in this class.
   */
  public final static native long TomTomOnlineGeocodingService_SWIGSmartPtrUpcast(long jarg1);
  private final static native void swig_module_init();
  static {
    // Module initialization runs once when the class loads, before these native methods are used.
    swig_module_init();
  }


  /**
   * Callback from native code. Because it calls the virtual Java method, a subclass override runs
   * instead of the base implementation.
   */
  public static boolean SwigDirector_TomTomOnlineGeocodingService_isAutocomplete(TomTomOnlineGeocodingService self) {
    return self.isAutocomplete();
  }
  public static void SwigDirector_TomTomOnlineGeocodingService_setAutocomplete(TomTomOnlineGeocodingService self, boolean enabled) {
    // The same routing applies to the setters, which forward the value unchanged.
    self.setAutocomplete(enabled);
  }
  public static String SwigDirector_TomTomOnlineGeocodingService_getLanguage(TomTomOnlineGeocodingService self) {
    return self.getLanguage();
  }
  public static void SwigDirector_TomTomOnlineGeocodingService_setLanguage(TomTomOnlineGeocodingService self, String language) {
    self.setLanguage(language);
  }
  public static int SwigDirector_TomTomOnlineGeocodingService_getMaxResults(TomTomOnlineGeocodingService self) {
    // The result limit is returned as is, with no clamping in this layer.
    return self.getMaxResults();
  }
  public static void SwigDirector_TomTomOnlineGeocodingService_setMaxResults(TomTomOnlineGeocodingService self, int maxResults) {
    self.setMaxResults(maxResults);
  }
  /**
   * Wraps the native request handle in a Java GeocodingRequest that owns it. After
   * calculateAddresses runs, the handle of the returned vector goes back to native code.
   */
  public static long SwigDirector_TomTomOnlineGeocodingService_calculateAddresses(TomTomOnlineGeocodingService self, long jrequest) throws IOException {
    return GeocodingResultVector.getCPtr(self.calculateAddresses(new GeocodingRequest(jrequest, true)));
  }
}
