// Stand-in for the native geocoding engine behind the com.rallevia.geocoding SWIG wrappers (its
// native library is not here). Robolectric shadows of each *ModuleJNI's natives over a small table
// of native objects by pointer: new_* makes an object, setters and getters keep its settings,
// director_connect remembers the Java object, virtual calls on a connected Java subclass go back
// through its SwigDirector_* method, calculateAddresses hands back a new empty result vector (the
// geocoding itself is not rebuilt), delete_* drops the object and disconnects its Java director.
// Tests name com.rallevia in instrumentedPackages and these shadows in @Config.
package com.rallevia.geocoding;

import static com.rallevia.geocoding.PackageManagerGeocodingServiceModuleJNI.*;
import static com.rallevia.geocoding.PackageManagerReverseGeocodingServiceModuleJNI.*;
import static com.rallevia.geocoding.PeliasOnlineGeocodingServiceModuleJNI.*;
import static com.rallevia.geocoding.TomTomOnlineGeocodingServiceModuleJNI.*;
import static com.rallevia.geocoding.TomTomOnlineReverseGeocodingServiceModuleJNI.*;

import com.rallevia.packagemanager.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * All the shadow classes below share one static pointer table, so an object made by a subclass
 * module's new_* is read and freed through the base GeocodingService or ReverseGeocodingService
 * shadows by the same pointer, and its entry stays in the table across tests until delete_*
 * removes it.
 */
public final class GeocodingEngineStandIn {

  /** One native object: the class it was made as, its settings and its Java director. */
  static final class NativeObject {
    final String className;
    String language = "";
    int maxResults;
    boolean autocomplete;
    String customServiceURL = "";
    Object self; // the director: the Java object, or a WeakReference to it

    NativeObject(String className) {
      this.className = className;
    }
  }

  private static final Map<Long, NativeObject> objects = new ConcurrentHashMap<>();
  private static final AtomicLong nextPtr = new AtomicLong(0x1000);

  static long create(String className) {
    long ptr = nextPtr.addAndGet(16);
    objects.put(ptr, new NativeObject(className));
    return ptr;
  }

  /** The object at ptr; a freed or unknown pointer fails as the engine would crash. */
  static NativeObject get(long ptr) {
    NativeObject obj = objects.get(ptr);
    if (obj == null) throw new IllegalStateException("no native object at pointer " + ptr);
    return obj;
  }

  static void delete(long ptr) {
    NativeObject obj = objects.remove(ptr);
    if (obj == null) throw new IllegalStateException("double free of pointer " + ptr);
    Object self = self(obj);
    if (self instanceof GeocodingService) ((GeocodingService) self).swigDirectorDisconnect();
    if (self instanceof ReverseGeocodingService) ((ReverseGeocodingService) self).swigDirectorDisconnect();
  }

  /** A weak link lets the Java object be collected; a native owner holds it strongly. */
  static void connect(long ptr, Object self, boolean weak) {
    get(ptr).self = weak ? new WeakReference<>(self) : self;
  }

  static void changeOwnership(long ptr, Object self, boolean javaOwns) {
    NativeObject obj = get(ptr);
    if (obj.self != null) obj.self = javaOwns ? new WeakReference<>(self) : self;
  }

  static Object self(NativeObject obj) {
    return obj.self instanceof WeakReference ? ((WeakReference<?>) obj.self).get() : obj.self;
  }

  /** The connected Java subclass of cls that virtual calls go back to, or null. */
  static <T> T director(long ptr, Class<T> cls) {
    Object self = self(get(ptr));
    return (self != null && self.getClass() != cls) ? cls.cast(self) : null;
  }

  static long results(long ptr) {
    get(ptr);
    return create("GeocodingResultVector");
  }

  @Implements(value = GeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class GeocodingServiceJNI {
    @Implementation protected static void delete_GeocodingService(long p) { delete(p); }
    @Implementation protected static boolean GeocodingService_isAutocomplete(long p, GeocodingService s) { return get(p).autocomplete; }
    @Implementation protected static void GeocodingService_setAutocomplete(long p, GeocodingService s, boolean v) { get(p).autocomplete = v; }
    @Implementation protected static String GeocodingService_getLanguage(long p, GeocodingService s) { return get(p).language; }
    @Implementation protected static void GeocodingService_setLanguage(long p, GeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static int GeocodingService_getMaxResults(long p, GeocodingService s) { return get(p).maxResults; }
    @Implementation protected static void GeocodingService_setMaxResults(long p, GeocodingService s, int v) { get(p).maxResults = v; }
    @Implementation protected static long GeocodingService_calculateAddresses(long p, GeocodingService s, long r, GeocodingRequest req) { return results(p); }
    @Implementation protected static void GeocodingService_change_ownership(GeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static String GeocodingService_swigGetClassName(long p, GeocodingService s) { return get(p).className; }
    @Implementation protected static long GeocodingService_swigGetRawPtr(long p, GeocodingService s) { get(p); return p; }
    @Implementation protected static Object GeocodingService_swigGetDirectorObject(long p, GeocodingService s) { return self(get(p)); }
  }

  @Implements(value = ReverseGeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class ReverseGeocodingServiceJNI {
    /**
     * This stub does nothing here, whereas a SWIG director module's native init looks up the Java
     * SwigDirector_ callback methods for later use; these shadows instead call those static
     * methods directly from Java.
     */
    @Implementation protected static void swig_module_init() { }
    @Implementation protected static void delete_ReverseGeocodingService(long p) { delete(p); }
    @Implementation protected static String ReverseGeocodingService_getLanguage(long p, ReverseGeocodingService s) { return get(p).language; }
    @Implementation protected static void ReverseGeocodingService_setLanguage(long p, ReverseGeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static long ReverseGeocodingService_calculateAddresses(long p, ReverseGeocodingService s, long r, ReverseGeocodingRequest req) { return results(p); }
    @Implementation protected static void ReverseGeocodingService_change_ownership(ReverseGeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static String ReverseGeocodingService_swigGetClassName(long p, ReverseGeocodingService s) { return get(p).className; }
    @Implementation protected static long ReverseGeocodingService_swigGetRawPtr(long p, ReverseGeocodingService s) { get(p); return p; }
    @Implementation protected static Object ReverseGeocodingService_swigGetDirectorObject(long p, ReverseGeocodingService s) { return self(get(p)); }
  }

  @Implements(value = TomTomOnlineGeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class TomTomOnlineGeocodingServiceJNI {
    private static TomTomOnlineGeocodingService director(long p) { return GeocodingEngineStandIn.director(p, TomTomOnlineGeocodingService.class); }
    @Implementation protected static void swig_module_init() { }
    @Implementation protected static long new_TomTomOnlineGeocodingService(String apiKey) { return create("TomTomOnlineGeocodingService"); }
    @Implementation protected static void delete_TomTomOnlineGeocodingService(long p) { delete(p); }
    @Implementation protected static String TomTomOnlineGeocodingService_getLanguage(long p, TomTomOnlineGeocodingService s) {
      return director(p) != null ? SwigDirector_TomTomOnlineGeocodingService_getLanguage(director(p)) : get(p).language;
    }
    @Implementation protected static String TomTomOnlineGeocodingService_getLanguageSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s) { return get(p).language; }
    @Implementation protected static void TomTomOnlineGeocodingService_setLanguage(long p, TomTomOnlineGeocodingService s, String v) {
      if (director(p) != null) SwigDirector_TomTomOnlineGeocodingService_setLanguage(director(p), v); else get(p).language = v;
    }
    @Implementation protected static void TomTomOnlineGeocodingService_setLanguageSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static int TomTomOnlineGeocodingService_getMaxResults(long p, TomTomOnlineGeocodingService s) {
      return director(p) != null ? SwigDirector_TomTomOnlineGeocodingService_getMaxResults(director(p)) : get(p).maxResults;
    }
    @Implementation protected static int TomTomOnlineGeocodingService_getMaxResultsSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s) { return get(p).maxResults; }
    @Implementation protected static void TomTomOnlineGeocodingService_setMaxResults(long p, TomTomOnlineGeocodingService s, int v) {
      if (director(p) != null) SwigDirector_TomTomOnlineGeocodingService_setMaxResults(director(p), v); else get(p).maxResults = v;
    }
    @Implementation protected static void TomTomOnlineGeocodingService_setMaxResultsSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s, int v) { get(p).maxResults = v; }
    @Implementation protected static boolean TomTomOnlineGeocodingService_isAutocomplete(long p, TomTomOnlineGeocodingService s) {
      return director(p) != null ? SwigDirector_TomTomOnlineGeocodingService_isAutocomplete(director(p)) : get(p).autocomplete;
    }
    @Implementation protected static boolean TomTomOnlineGeocodingService_isAutocompleteSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s) { return get(p).autocomplete; }
    @Implementation protected static void TomTomOnlineGeocodingService_setAutocomplete(long p, TomTomOnlineGeocodingService s, boolean v) {
      if (director(p) != null) SwigDirector_TomTomOnlineGeocodingService_setAutocomplete(director(p), v); else get(p).autocomplete = v;
    }
    @Implementation protected static void TomTomOnlineGeocodingService_setAutocompleteSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s, boolean v) { get(p).autocomplete = v; }
    @Implementation protected static long TomTomOnlineGeocodingService_calculateAddresses(long p, TomTomOnlineGeocodingService s, long r, GeocodingRequest req) throws IOException {
      return director(p) != null ? SwigDirector_TomTomOnlineGeocodingService_calculateAddresses(director(p), r) : results(p);
    }
    @Implementation protected static long TomTomOnlineGeocodingService_calculateAddressesSwigExplicitTomTomOnlineGeocodingService(long p, TomTomOnlineGeocodingService s, long r, GeocodingRequest req) { return results(p); }
    @Implementation protected static void TomTomOnlineGeocodingService_change_ownership(TomTomOnlineGeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static void TomTomOnlineGeocodingService_director_connect(TomTomOnlineGeocodingService s, long p, boolean own, boolean weak) { connect(p, s, weak || !own); }
    @Implementation protected static String TomTomOnlineGeocodingService_swigGetClassName(long p, TomTomOnlineGeocodingService s) { return get(p).className; }
    @Implementation protected static long TomTomOnlineGeocodingService_swigGetRawPtr(long p, TomTomOnlineGeocodingService s) { get(p); return p; }
    @Implementation protected static Object TomTomOnlineGeocodingService_swigGetDirectorObject(long p, TomTomOnlineGeocodingService s) { return self(get(p)); }
    @Implementation protected static String TomTomOnlineGeocodingService_getCustomServiceURL(long p, TomTomOnlineGeocodingService s) { return get(p).customServiceURL; }
    @Implementation protected static void TomTomOnlineGeocodingService_setCustomServiceURL(long p, TomTomOnlineGeocodingService s, String v) { get(p).customServiceURL = v; }
  }

  @Implements(value = PeliasOnlineGeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class PeliasOnlineGeocodingServiceJNI {
    private static PeliasOnlineGeocodingService director(long p) { return GeocodingEngineStandIn.director(p, PeliasOnlineGeocodingService.class); }
    @Implementation protected static void swig_module_init() { }
    @Implementation protected static long new_PeliasOnlineGeocodingService(String serviceURL) { return create("PeliasOnlineGeocodingService"); }
    @Implementation protected static void delete_PeliasOnlineGeocodingService(long p) { delete(p); }
    @Implementation protected static String PeliasOnlineGeocodingService_getLanguage(long p, PeliasOnlineGeocodingService s) {
      return director(p) != null ? SwigDirector_PeliasOnlineGeocodingService_getLanguage(director(p)) : get(p).language;
    }
    @Implementation protected static String PeliasOnlineGeocodingService_getLanguageSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s) { return get(p).language; }
    @Implementation protected static void PeliasOnlineGeocodingService_setLanguage(long p, PeliasOnlineGeocodingService s, String v) {
      if (director(p) != null) SwigDirector_PeliasOnlineGeocodingService_setLanguage(director(p), v); else get(p).language = v;
    }
    @Implementation protected static void PeliasOnlineGeocodingService_setLanguageSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static int PeliasOnlineGeocodingService_getMaxResults(long p, PeliasOnlineGeocodingService s) {
      return director(p) != null ? SwigDirector_PeliasOnlineGeocodingService_getMaxResults(director(p)) : get(p).maxResults;
    }
    @Implementation protected static int PeliasOnlineGeocodingService_getMaxResultsSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s) { return get(p).maxResults; }
    @Implementation protected static void PeliasOnlineGeocodingService_setMaxResults(long p, PeliasOnlineGeocodingService s, int v) {
      if (director(p) != null) SwigDirector_PeliasOnlineGeocodingService_setMaxResults(director(p), v); else get(p).maxResults = v;
    }
    @Implementation protected static void PeliasOnlineGeocodingService_setMaxResultsSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s, int v) { get(p).maxResults = v; }
    @Implementation protected static boolean PeliasOnlineGeocodingService_isAutocomplete(long p, PeliasOnlineGeocodingService s) {
      return director(p) != null ? SwigDirector_PeliasOnlineGeocodingService_isAutocomplete(director(p)) : get(p).autocomplete;
    }
    @Implementation protected static boolean PeliasOnlineGeocodingService_isAutocompleteSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s) { return get(p).autocomplete; }
    @Implementation protected static void PeliasOnlineGeocodingService_setAutocomplete(long p, PeliasOnlineGeocodingService s, boolean v) {
      if (director(p) != null) SwigDirector_PeliasOnlineGeocodingService_setAutocomplete(director(p), v); else get(p).autocomplete = v;
    }
    @Implementation protected static void PeliasOnlineGeocodingService_setAutocompleteSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s, boolean v) { get(p).autocomplete = v; }
    @Implementation protected static long PeliasOnlineGeocodingService_calculateAddresses(long p, PeliasOnlineGeocodingService s, long r, GeocodingRequest req) throws IOException {
      return director(p) != null ? SwigDirector_PeliasOnlineGeocodingService_calculateAddresses(director(p), r) : results(p);
    }
    @Implementation protected static long PeliasOnlineGeocodingService_calculateAddressesSwigExplicitPeliasOnlineGeocodingService(long p, PeliasOnlineGeocodingService s, long r, GeocodingRequest req) { return results(p); }
    @Implementation protected static void PeliasOnlineGeocodingService_change_ownership(PeliasOnlineGeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static void PeliasOnlineGeocodingService_director_connect(PeliasOnlineGeocodingService s, long p, boolean own, boolean weak) { connect(p, s, weak || !own); }
    @Implementation protected static String PeliasOnlineGeocodingService_swigGetClassName(long p, PeliasOnlineGeocodingService s) { return get(p).className; }
    @Implementation protected static long PeliasOnlineGeocodingService_swigGetRawPtr(long p, PeliasOnlineGeocodingService s) { get(p); return p; }
    @Implementation protected static Object PeliasOnlineGeocodingService_swigGetDirectorObject(long p, PeliasOnlineGeocodingService s) { return self(get(p)); }
    @Implementation protected static String PeliasOnlineGeocodingService_getCustomServiceURL(long p, PeliasOnlineGeocodingService s) { return get(p).customServiceURL; }
    @Implementation protected static void PeliasOnlineGeocodingService_setCustomServiceURL(long p, PeliasOnlineGeocodingService s, String v) { get(p).customServiceURL = v; }
  }

  @Implements(value = PackageManagerGeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class PackageManagerGeocodingServiceJNI {
    private static PackageManagerGeocodingService director(long p) { return GeocodingEngineStandIn.director(p, PackageManagerGeocodingService.class); }
    @Implementation protected static void swig_module_init() { }
    @Implementation protected static long new_PackageManagerGeocodingService(long m, PackageManager manager) { return create("PackageManagerGeocodingService"); }
    @Implementation protected static void delete_PackageManagerGeocodingService(long p) { delete(p); }
    @Implementation protected static String PackageManagerGeocodingService_getLanguage(long p, PackageManagerGeocodingService s) {
      return director(p) != null ? SwigDirector_PackageManagerGeocodingService_getLanguage(director(p)) : get(p).language;
    }
    @Implementation protected static String PackageManagerGeocodingService_getLanguageSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s) { return get(p).language; }
    @Implementation protected static void PackageManagerGeocodingService_setLanguage(long p, PackageManagerGeocodingService s, String v) {
      if (director(p) != null) SwigDirector_PackageManagerGeocodingService_setLanguage(director(p), v); else get(p).language = v;
    }
    @Implementation protected static void PackageManagerGeocodingService_setLanguageSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static int PackageManagerGeocodingService_getMaxResults(long p, PackageManagerGeocodingService s) {
      return director(p) != null ? SwigDirector_PackageManagerGeocodingService_getMaxResults(director(p)) : get(p).maxResults;
    }
    @Implementation protected static int PackageManagerGeocodingService_getMaxResultsSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s) { return get(p).maxResults; }
    @Implementation protected static void PackageManagerGeocodingService_setMaxResults(long p, PackageManagerGeocodingService s, int v) {
      if (director(p) != null) SwigDirector_PackageManagerGeocodingService_setMaxResults(director(p), v); else get(p).maxResults = v;
    }
    @Implementation protected static void PackageManagerGeocodingService_setMaxResultsSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s, int v) { get(p).maxResults = v; }
    @Implementation protected static boolean PackageManagerGeocodingService_isAutocomplete(long p, PackageManagerGeocodingService s) {
      return director(p) != null ? SwigDirector_PackageManagerGeocodingService_isAutocomplete(director(p)) : get(p).autocomplete;
    }
    @Implementation protected static boolean PackageManagerGeocodingService_isAutocompleteSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s) { return get(p).autocomplete; }
    @Implementation protected static void PackageManagerGeocodingService_setAutocomplete(long p, PackageManagerGeocodingService s, boolean v) {
      if (director(p) != null) SwigDirector_PackageManagerGeocodingService_setAutocomplete(director(p), v); else get(p).autocomplete = v;
    }
    @Implementation protected static void PackageManagerGeocodingService_setAutocompleteSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s, boolean v) { get(p).autocomplete = v; }
    @Implementation protected static long PackageManagerGeocodingService_calculateAddresses(long p, PackageManagerGeocodingService s, long r, GeocodingRequest req) throws IOException {
      return director(p) != null ? SwigDirector_PackageManagerGeocodingService_calculateAddresses(director(p), r) : results(p);
    }
    @Implementation protected static long PackageManagerGeocodingService_calculateAddressesSwigExplicitPackageManagerGeocodingService(long p, PackageManagerGeocodingService s, long r, GeocodingRequest req) { return results(p); }
    @Implementation protected static void PackageManagerGeocodingService_change_ownership(PackageManagerGeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static void PackageManagerGeocodingService_director_connect(PackageManagerGeocodingService s, long p, boolean own, boolean weak) { connect(p, s, weak || !own); }
    @Implementation protected static String PackageManagerGeocodingService_swigGetClassName(long p, PackageManagerGeocodingService s) { return get(p).className; }
    @Implementation protected static long PackageManagerGeocodingService_swigGetRawPtr(long p, PackageManagerGeocodingService s) { get(p); return p; }
    @Implementation protected static Object PackageManagerGeocodingService_swigGetDirectorObject(long p, PackageManagerGeocodingService s) { return self(get(p)); }
  }

  @Implements(value = TomTomOnlineReverseGeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class TomTomOnlineReverseGeocodingServiceJNI {
    private static TomTomOnlineReverseGeocodingService director(long p) { return GeocodingEngineStandIn.director(p, TomTomOnlineReverseGeocodingService.class); }
    @Implementation protected static void swig_module_init() { }
    @Implementation protected static long new_TomTomOnlineReverseGeocodingService(String apiKey) { return create("TomTomOnlineReverseGeocodingService"); }
    @Implementation protected static void delete_TomTomOnlineReverseGeocodingService(long p) { delete(p); }
    @Implementation protected static String TomTomOnlineReverseGeocodingService_getLanguage(long p, TomTomOnlineReverseGeocodingService s) {
      return director(p) != null ? SwigDirector_TomTomOnlineReverseGeocodingService_getLanguage(director(p)) : get(p).language;
    }
    @Implementation protected static String TomTomOnlineReverseGeocodingService_getLanguageSwigExplicitTomTomOnlineReverseGeocodingService(long p, TomTomOnlineReverseGeocodingService s) { return get(p).language; }
    @Implementation protected static void TomTomOnlineReverseGeocodingService_setLanguage(long p, TomTomOnlineReverseGeocodingService s, String v) {
      if (director(p) != null) SwigDirector_TomTomOnlineReverseGeocodingService_setLanguage(director(p), v); else get(p).language = v;
    }
    @Implementation protected static void TomTomOnlineReverseGeocodingService_setLanguageSwigExplicitTomTomOnlineReverseGeocodingService(long p, TomTomOnlineReverseGeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static long TomTomOnlineReverseGeocodingService_calculateAddresses(long p, TomTomOnlineReverseGeocodingService s, long r, ReverseGeocodingRequest req) throws IOException {
      return director(p) != null ? SwigDirector_TomTomOnlineReverseGeocodingService_calculateAddresses(director(p), r) : results(p);
    }
    @Implementation protected static long TomTomOnlineReverseGeocodingService_calculateAddressesSwigExplicitTomTomOnlineReverseGeocodingService(long p, TomTomOnlineReverseGeocodingService s, long r, ReverseGeocodingRequest req) { return results(p); }
    @Implementation protected static void TomTomOnlineReverseGeocodingService_change_ownership(TomTomOnlineReverseGeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static void TomTomOnlineReverseGeocodingService_director_connect(TomTomOnlineReverseGeocodingService s, long p, boolean own, boolean weak) { connect(p, s, weak || !own); }
    @Implementation protected static String TomTomOnlineReverseGeocodingService_swigGetClassName(long p, TomTomOnlineReverseGeocodingService s) { return get(p).className; }
    @Implementation protected static long TomTomOnlineReverseGeocodingService_swigGetRawPtr(long p, TomTomOnlineReverseGeocodingService s) { get(p); return p; }
    @Implementation protected static Object TomTomOnlineReverseGeocodingService_swigGetDirectorObject(long p, TomTomOnlineReverseGeocodingService s) { return self(get(p)); }
    @Implementation protected static String TomTomOnlineReverseGeocodingService_getCustomServiceURL(long p, TomTomOnlineReverseGeocodingService s) { return get(p).customServiceURL; }
    @Implementation protected static void TomTomOnlineReverseGeocodingService_setCustomServiceURL(long p, TomTomOnlineReverseGeocodingService s, String v) { get(p).customServiceURL = v; }
  }

  @Implements(value = PackageManagerReverseGeocodingServiceModuleJNI.class, isInAndroidSdk = false)
  public static class PackageManagerReverseGeocodingServiceJNI {
    private static PackageManagerReverseGeocodingService director(long p) { return GeocodingEngineStandIn.director(p, PackageManagerReverseGeocodingService.class); }
    @Implementation protected static void swig_module_init() { }
    @Implementation protected static long new_PackageManagerReverseGeocodingService(long m, PackageManager manager) { return create("PackageManagerReverseGeocodingService"); }
    @Implementation protected static void delete_PackageManagerReverseGeocodingService(long p) { delete(p); }
    @Implementation protected static String PackageManagerReverseGeocodingService_getLanguage(long p, PackageManagerReverseGeocodingService s) {
      return director(p) != null ? SwigDirector_PackageManagerReverseGeocodingService_getLanguage(director(p)) : get(p).language;
    }
    @Implementation protected static String PackageManagerReverseGeocodingService_getLanguageSwigExplicitPackageManagerReverseGeocodingService(long p, PackageManagerReverseGeocodingService s) { return get(p).language; }
    @Implementation protected static void PackageManagerReverseGeocodingService_setLanguage(long p, PackageManagerReverseGeocodingService s, String v) {
      if (director(p) != null) SwigDirector_PackageManagerReverseGeocodingService_setLanguage(director(p), v); else get(p).language = v;
    }
    @Implementation protected static void PackageManagerReverseGeocodingService_setLanguageSwigExplicitPackageManagerReverseGeocodingService(long p, PackageManagerReverseGeocodingService s, String v) { get(p).language = v; }
    @Implementation protected static long PackageManagerReverseGeocodingService_calculateAddresses(long p, PackageManagerReverseGeocodingService s, long r, ReverseGeocodingRequest req) throws IOException {
      return director(p) != null ? SwigDirector_PackageManagerReverseGeocodingService_calculateAddresses(director(p), r) : results(p);
    }
    @Implementation protected static long PackageManagerReverseGeocodingService_calculateAddressesSwigExplicitPackageManagerReverseGeocodingService(long p, PackageManagerReverseGeocodingService s, long r, ReverseGeocodingRequest req) { return results(p); }
    @Implementation protected static void PackageManagerReverseGeocodingService_change_ownership(PackageManagerReverseGeocodingService s, long p, boolean take) { changeOwnership(p, s, take); }
    @Implementation protected static void PackageManagerReverseGeocodingService_director_connect(PackageManagerReverseGeocodingService s, long p, boolean own, boolean weak) { connect(p, s, weak || !own); }
    @Implementation protected static String PackageManagerReverseGeocodingService_swigGetClassName(long p, PackageManagerReverseGeocodingService s) { return get(p).className; }
    @Implementation protected static long PackageManagerReverseGeocodingService_swigGetRawPtr(long p, PackageManagerReverseGeocodingService s) { get(p); return p; }
    @Implementation protected static Object PackageManagerReverseGeocodingService_swigGetDirectorObject(long p, PackageManagerReverseGeocodingService s) { return self(get(p)); }
  }
}
