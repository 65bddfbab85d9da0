/*
 * Declares the native functions behind PeliasOnlineGeocodingService, together with the static
 * callbacks that native code uses to reach Java overrides. Java-to-native calls go through the
 * paired entries. Native-to-Java calls go through the SwigDirector_ methods, each of which invokes
 * the matching method on the Java object so that normal Java dispatch selects a subclass override.
 * The static block runs swig_module_init when the class is initialised, which the JVM completes
 * before any of these static methods can run.
 */
package com.rallevia.geocoding;

import java.io.IOException;

/**
 * Native entry points for PeliasOnlineGeocodingService, in pairs: the virtual call and the
 * explicit call used when a Java subclass overrides the method.
 */
public class PeliasOnlineGeocodingServiceModuleJNI {
  /**
   * Creates the native service from its one string argument and returns the raw pointer for a Java
   * wrapper to hold.
   */
  public final static native long new_PeliasOnlineGeocodingService(String jarg1);
  /**
   * Frees the native object behind the pointer, so a pointer must not be passed here twice.
   */
  public final static native void delete_PeliasOnlineGeocodingService(long jarg1);
  public final static native String PeliasOnlineGeocodingService_getLanguage(long jarg1, PeliasOnlineGeocodingService jarg1_);
  /**
   * The explicit variant runs the base native implementation without virtual dispatch. A Java
   * subclass's wrapper calls it to reach super without looping back into its own override.
   */
  public final static native String PeliasOnlineGeocodingService_getLanguageSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native void PeliasOnlineGeocodingService_setLanguage(long jarg1, PeliasOnlineGeocodingService jarg1_, String jarg2);
  public final static native void PeliasOnlineGeocodingService_setLanguageSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_, String jarg2);
  public final static native int PeliasOnlineGeocodingService_getMaxResults(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native int PeliasOnlineGeocodingService_getMaxResultsSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native void PeliasOnlineGeocodingService_setMaxResults(long jarg1, PeliasOnlineGeocodingService jarg1_, int jarg2);
  public final static native void PeliasOnlineGeocodingService_setMaxResultsSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_, int jarg2);
  public final static native boolean PeliasOnlineGeocodingService_isAutocomplete(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native boolean PeliasOnlineGeocodingService_isAutocompleteSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native void PeliasOnlineGeocodingService_setAutocomplete(long jarg1, PeliasOnlineGeocodingService jarg1_, boolean jarg2);
  public final static native void PeliasOnlineGeocodingService_setAutocompleteSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_, boolean jarg2);
  /**
   * Returns the raw pointer of a new native result vector and may throw IOException from native
   * code. The explicit variant below takes the same arguments.
   */
  public final static native long PeliasOnlineGeocodingService_calculateAddresses(long jarg1, PeliasOnlineGeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  public final static native long PeliasOnlineGeocodingService_calculateAddressesSwigExplicitPeliasOnlineGeocodingService(long jarg1, PeliasOnlineGeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  /**
   * The flag tells native code whether the Java wrapper now owns the object (true) or gives it up
   * (false).
   */
  public final static native void PeliasOnlineGeocodingService_change_ownership(PeliasOnlineGeocodingService self, long cptr, boolean take_or_release);
  /**
   * Binds the Java object to its native object so the SwigDirector_ callbacks below can be invoked
   * on it. mem_own passes on the wrapper's ownership flag.
   */
  public final static native void PeliasOnlineGeocodingService_director_connect(PeliasOnlineGeocodingService obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native String PeliasOnlineGeocodingService_swigGetClassName(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native long PeliasOnlineGeocodingService_swigGetRawPtr(long jarg1, PeliasOnlineGeocodingService jarg1_);
  /**
   * Returns the Java object bound as director, or null when there is none, as
   * swigCreatePolymorphicInstance checks for the package-manager service.
   */
  public final static native Object PeliasOnlineGeocodingService_swigGetDirectorObject(long jarg1, PeliasOnlineGeocodingService jarg1_);
  /**
   * These accessors have no explicit variant and no SwigDirector_ callback below, so Java
   * subclasses cannot override them through native dispatch.
   */
  public final static native String PeliasOnlineGeocodingService_getCustomServiceURL(long jarg1, PeliasOnlineGeocodingService jarg1_);
  public final static native void PeliasOnlineGeocodingService_setCustomServiceURL(long jarg1, PeliasOnlineGeocodingService jarg1_, String jarg2);
  private final static native void swig_module_init();
  static {
    // Runs once, the first time the class is initialised.
    swig_module_init();
  }


  /**
   * Called from native code when a virtual call lands on a native object whose director is a Java
   * object. self.isAutocomplete() then dispatches to the subclass override, if there is one.
   */
  public static boolean SwigDirector_PeliasOnlineGeocodingService_isAutocomplete(PeliasOnlineGeocodingService self) {
    return self.isAutocomplete();
  }
  public static void SwigDirector_PeliasOnlineGeocodingService_setAutocomplete(PeliasOnlineGeocodingService self, boolean enabled) {
    self.setAutocomplete(enabled);
  }
  public static String SwigDirector_PeliasOnlineGeocodingService_getLanguage(PeliasOnlineGeocodingService self) {
    return self.getLanguage();
  }
  public static void SwigDirector_PeliasOnlineGeocodingService_setLanguage(PeliasOnlineGeocodingService self, String language) {
    self.setLanguage(language);
  }
  public static int SwigDirector_PeliasOnlineGeocodingService_getMaxResults(PeliasOnlineGeocodingService self) {
    return self.getMaxResults();
  }
  public static void SwigDirector_PeliasOnlineGeocodingService_setMaxResults(PeliasOnlineGeocodingService self, int maxResults) {
    self.setMaxResults(maxResults);
  }
  public static long SwigDirector_PeliasOnlineGeocodingService_calculateAddresses(PeliasOnlineGeocodingService self, long jrequest) throws IOException {
    // The incoming native request is wrapped as a GeocodingRequest created with ownership true.
    // The Java result vector is then reduced back to its raw pointer for native code.
    return GeocodingResultVector.getCPtr(self.calculateAddresses(new GeocodingRequest(jrequest, true)));
  }
}
