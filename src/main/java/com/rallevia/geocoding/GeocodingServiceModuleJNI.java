/*
 * Declares the native functions that each GeocodingService method forwards to, one per wrapper
 * method, plus the destructor and the ownership switch. Each instance call receives the wrapper's
 * raw pointer, so any call made after delete() has zeroed that pointer hands native code a zero
 * pointer.
 */
package com.rallevia.geocoding;

import java.io.IOException;

/**
 * Native entry points for GeocodingService; each instance method takes the raw pointer plus the
 * owning Java object so it stays reachable during the call.
 */
public class GeocodingServiceModuleJNI {
  /**
   * Frees the native object. GeocodingService.delete() calls it only while the wrapper owns the
   * object, and clears ownership first so a second delete() skips it.
   */
  public final static native void delete_GeocodingService(long jarg1);
  public final static native boolean GeocodingService_isAutocomplete(long jarg1, GeocodingService jarg1_);
  public final static native void GeocodingService_setAutocomplete(long jarg1, GeocodingService jarg1_, boolean jarg2);
  public final static native String GeocodingService_getLanguage(long jarg1, GeocodingService jarg1_);
  public final static native void GeocodingService_setLanguage(long jarg1, GeocodingService jarg1_, String jarg2);
  public final static native int GeocodingService_getMaxResults(long jarg1, GeocodingService jarg1_);
  public final static native void GeocodingService_setMaxResults(long jarg1, GeocodingService jarg1_, int jarg2);
  /**
   * Returns the raw pointer of a new native result vector, which
   * GeocodingService.calculateAddresses wraps with ownership true. It may throw IOException from
   * native code.
   */
  public final static native long GeocodingService_calculateAddresses(long jarg1, GeocodingService jarg1_, long jarg2, GeocodingRequest jarg2_) throws IOException;
  /**
   * Passes the Java object and its pointer so native code can record the new owner:
   * swigTakeOwnership passes true and swigReleaseOwnership passes false, after each has set
   * swigCMemOwn to match.
   */
  public final static native void GeocodingService_change_ownership(GeocodingService self, long cptr, boolean take_or_release);
  public final static native String GeocodingService_swigGetClassName(long jarg1, GeocodingService jarg1_);
  public final static native long GeocodingService_swigGetRawPtr(long jarg1, GeocodingService jarg1_);
  public final static native Object GeocodingService_swigGetDirectorObject(long jarg1, GeocodingService jarg1_);
}
