/*
 * Declares the native entry points for a geocoding service that reads its data through a
 * PackageManager, along with the static callbacks that native code uses to reach Java overrides.
 * Methods that take a long plus the wrapper act on that wrapper's native pointer. Each paired
 * SwigExplicit form runs the native implementation without dispatching back into Java. The
 * SwigDirector_ methods carry native virtual calls back into the Java object. Loading the class
 * runs swig_module_init once in the static initializer.
 */
package com.rallevia.geocoding;

import com.rallevia.packagemanager.PackageManager;

import java.io.IOException;

public class PackageManagerGeocodingServiceModuleJNI {
  /**
   * Tells the native side whether Java now takes (true) or releases (false) responsibility for
   * freeing the object; director_connect then links the Java object to its native counterpart with
   * the ownership flag.
   */
  public final static native void PackageManagerGeocodingService_change_ownership(PackageManagerGeocodingService obj, long cptr, boolean take_or_release);
  public final static native void PackageManagerGeocodingService_director_connect(PackageManagerGeocodingService obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Receives the manager's native pointer together with the manager object and returns the pointer
   * of the newly created native service.
   */
  public final static native long new_PackageManagerGeocodingService(long jarg1, PackageManager jarg1_);
  public final static native long PackageManagerGeocodingService_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PackageManagerGeocodingService(long jarg1);
  /**
   * Every getter and setter comes in two forms: the plain call, and the SwigExplicit call that
   * reaches the native implementation directly, so a subclass calling super does not loop back
   * into its own override.
   */
  public final static native boolean PackageManagerGeocodingService_isAutocomplete(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native boolean PackageManagerGeocodingService_isAutocompleteSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native void PackageManagerGeocodingService_setAutocomplete(long jarg1, PackageManagerGeocodingService jarg1_, boolean jarg2);
  public final static native void PackageManagerGeocodingService_setAutocompleteSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_, boolean jarg2);
  public final static native String PackageManagerGeocodingService_getLanguage(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native String PackageManagerGeocodingService_getLanguageSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native void PackageManagerGeocodingService_setLanguage(long jarg1, PackageManagerGeocodingService jarg1_, String jarg2);
  public final static native void PackageManagerGeocodingService_setLanguageSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_, String jarg2);
  public final static native int PackageManagerGeocodingService_getMaxResults(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native int PackageManagerGeocodingService_getMaxResultsSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native void PackageManagerGeocodingService_setMaxResults(long jarg1, PackageManagerGeocodingService jarg1_, int jarg2);
  public final static native void PackageManagerGeocodingService_setMaxResultsSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_, int jarg2);
  /**
   * Returns a raw pointer to a native result vector for the caller to wrap, and may raise
   * IOException from the native lookup.
   */
  public final static native long PackageManagerGeocodingService_calculateAddresses(long jarg1, PackageManagerGeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  public final static native long PackageManagerGeocodingService_calculateAddressesSwigExplicitPackageManagerGeocodingService(long jarg1, PackageManagerGeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  public final static native long PackageManagerGeocodingService_swigGetRawPtr(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native String PackageManagerGeocodingService_swigGetClassName(long jarg1, PackageManagerGeocodingService jarg1_);
  public final static native Object PackageManagerGeocodingService_swigGetDirectorObject(long jarg1, PackageManagerGeocodingService jarg1_);
  /**
   * Invoked from native code when it calls an overridable method on a director-connected object;
   * forwarding to the Java method lets a subclass override take effect.
   */
  public static boolean SwigDirector_PackageManagerGeocodingService_isAutocomplete(PackageManagerGeocodingService self) {
    return self.isAutocomplete();
  }
  public static void SwigDirector_PackageManagerGeocodingService_setAutocomplete(PackageManagerGeocodingService self, boolean autoComplete) {
    self.setAutocomplete(autoComplete);
  }
  public static String SwigDirector_PackageManagerGeocodingService_getLanguage(PackageManagerGeocodingService self) {
    return self.getLanguage();
  }
  public static void SwigDirector_PackageManagerGeocodingService_setLanguage(PackageManagerGeocodingService self, String language) {
    self.setLanguage(language);
  }
  public static int SwigDirector_PackageManagerGeocodingService_getMaxResults(PackageManagerGeocodingService self) {
    return self.getMaxResults();
  }
  public static void SwigDirector_PackageManagerGeocodingService_setMaxResults(PackageManagerGeocodingService self, int maxResults) {
    self.setMaxResults(maxResults);
  }
  /**
   * Wraps the incoming native request pointer as an owning GeocodingRequest, runs the Java
   * override and returns the result to native code as its raw pointer; an IOException propagates
   * out of the callback.
   */
  public static long SwigDirector_PackageManagerGeocodingService_calculateAddresses(PackageManagerGeocodingService self, long jrequest) throws IOException {
    return GeocodingResultVector.getCPtr(self.calculateAddresses(new GeocodingRequest(jrequest, true)));
  }
  private final static native void swig_module_init();

  static {
	// Runs at class initialization, before any method of this class executes.
	swig_module_init();
  }
}
