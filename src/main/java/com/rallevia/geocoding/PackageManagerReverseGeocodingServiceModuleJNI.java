/*
 * Declares the native entry points for the package-manager reverse geocoding service, along with
 * static callbacks through which native code reaches Java overrides of getLanguage, setLanguage
 * and calculateAddresses. Methods that take a long plus the wrapper act on that wrapper's native
 * pointer, and each SwigExplicit form runs the native implementation without dispatching back to
 * Java. The module is initialized once, when the class loads.
 */
package com.rallevia.geocoding;

import com.rallevia.packagemanager.PackageManager;

import java.io.IOException;

public class PackageManagerReverseGeocodingServiceModuleJNI {
  public final static native void PackageManagerReverseGeocodingService_change_ownership(PackageManagerReverseGeocodingService obj, long cptr, boolean take_or_release);
  public final static native void PackageManagerReverseGeocodingService_director_connect(PackageManagerReverseGeocodingService obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Takes the manager's pointer together with the manager object and returns the new native
   * object's pointer.
   */
  public final static native long new_PackageManagerReverseGeocodingService(long jarg1, PackageManager jarg1_);
  public final static native long PackageManagerReverseGeocodingService_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_PackageManagerReverseGeocodingService(long jarg1);
  /**
   * The wrapper picks the plain form when its runtime class is exactly its own type, and the
   * SwigExplicit form otherwise.
   */
  public final static native String PackageManagerReverseGeocodingService_getLanguage(long jarg1, PackageManagerReverseGeocodingService jarg1_);
  public final static native String PackageManagerReverseGeocodingService_getLanguageSwigExplicitPackageManagerReverseGeocodingService(long jarg1, PackageManagerReverseGeocodingService jarg1_);
  public final static native void PackageManagerReverseGeocodingService_setLanguage(long jarg1, PackageManagerReverseGeocodingService jarg1_, String jarg2);
  public final static native void PackageManagerReverseGeocodingService_setLanguageSwigExplicitPackageManagerReverseGeocodingService(long jarg1, PackageManagerReverseGeocodingService jarg1_, String jarg2);
  /**
   * Returns a raw result-vector pointer that the caller wraps; native failures surface as
   * IOException.
   */
  public final static native long PackageManagerReverseGeocodingService_calculateAddresses(long jarg1, PackageManagerReverseGeocodingService jarg1_, long jarg2, ReverseGeocodingRequest jarg2_) throws IOException;
  public final static native long PackageManagerReverseGeocodingService_calculateAddressesSwigExplicitPackageManagerReverseGeocodingService(long jarg1, PackageManagerReverseGeocodingService jarg1_, long jarg2, ReverseGeocodingRequest jarg2_) throws IOException;
  public final static native long PackageManagerReverseGeocodingService_swigGetRawPtr(long jarg1, PackageManagerReverseGeocodingService jarg1_);
  public final static native String PackageManagerReverseGeocodingService_swigGetClassName(long jarg1, PackageManagerReverseGeocodingService jarg1_);
  public final static native Object PackageManagerReverseGeocodingService_swigGetDirectorObject(long jarg1, PackageManagerReverseGeocodingService jarg1_);
  /**
   * Called from native code on a director-connected object, so a Java subclass override runs.
   */
  public static String SwigDirector_PackageManagerReverseGeocodingService_getLanguage(PackageManagerReverseGeocodingService self) {
    return self.getLanguage();
  }
  public static void SwigDirector_PackageManagerReverseGeocodingService_setLanguage(PackageManagerReverseGeocodingService self, String language) {
    self.setLanguage(language);
  }
  public static long SwigDirector_PackageManagerReverseGeocodingService_calculateAddresses(PackageManagerReverseGeocodingService self, long jrequest) throws IOException {
    // Wraps the native request pointer as an owning ReverseGeocodingRequest and hands back the
    // result's raw pointer through GeocodingResultVector.getCPtr.
    return GeocodingResultVector.getCPtr(self.calculateAddresses(new ReverseGeocodingRequest(jrequest, true)));
  }
  private final static native void swig_module_init();

  static {
	// Runs at class initialization, before any method here executes.
	swig_module_init();
  }
}
