/*
 * Exercises the geocoding wrappers the way app code calls them, with the listed shadow classes
 * answering each wrapper's native calls inside Robolectric. Tests cover the settings of each
 * forward and reverse service, and Java subclasses whose overrides the engine calls back into.
 * They also check which side frees an engine object: the wrapper while it owns the pointer, or the
 * engine once ownership is released. getCPtr exposes each wrapper's engine pointer, which reads 0
 * once the object has been freed.
 */
package com.rallevia.geocoding;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.rallevia.geocoding.GeocodingEngineStandIn.GeocodingServiceJNI;
import com.rallevia.geocoding.GeocodingEngineStandIn.PackageManagerGeocodingServiceJNI;
import com.rallevia.geocoding.GeocodingEngineStandIn.PackageManagerReverseGeocodingServiceJNI;
import com.rallevia.geocoding.GeocodingEngineStandIn.PeliasOnlineGeocodingServiceJNI;
import com.rallevia.geocoding.GeocodingEngineStandIn.ReverseGeocodingServiceJNI;
import com.rallevia.geocoding.GeocodingEngineStandIn.TomTomOnlineGeocodingServiceJNI;
import com.rallevia.geocoding.GeocodingEngineStandIn.TomTomOnlineReverseGeocodingServiceJNI;
import com.rallevia.packagemanager.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The geocoding wrappers as an app calls them, over the engine's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rallevia", shadows = {
    GeocodingServiceJNI.class, ReverseGeocodingServiceJNI.class, TomTomOnlineGeocodingServiceJNI.class,
    TomTomOnlineReverseGeocodingServiceJNI.class, PeliasOnlineGeocodingServiceJNI.class,
    PackageManagerGeocodingServiceJNI.class, PackageManagerReverseGeocodingServiceJNI.class})
public class GeocodingServicesTest {
  // Built with (0, false) and only passed along to the package-manager services.
  private final PackageManager packageManager = new PackageManager(0, false);
  // A shared request for the reverse services. The tests check only that a result vector comes
  // back for it.
  private final ReverseGeocodingRequest reverseRequest = new ReverseGeocodingRequest(0, false);

  /** Sets the forward settings, reads them back and asks for addresses. */
  private static void geocode(GeocodingService service) throws IOException {
    service.setLanguage("de");
    service.setMaxResults(5);
    service.setAutocomplete(true);
    assertEquals("de", service.getLanguage());
    assertEquals(5, service.getMaxResults());
    assertTrue(service.isAutocomplete());
    // A result vector with a nonzero engine pointer shows the call reached the engine and returned
    // a live object.
    assertNotEquals(0, GeocodingResultVector.getCPtr(service.calculateAddresses(new GeocodingRequest(0, false))));
  }

  @Test
  public void tomTomGeocoding() throws IOException {
    TomTomOnlineGeocodingService service = new TomTomOnlineGeocodingService("key");
    // The URL template is stored and read back unchanged, placeholders included.
    service.setCustomServiceURL("http://127.0.0.1:8080/{query}");
    assertEquals("http://127.0.0.1:8080/{query}", service.getCustomServiceURL());
    geocode(service);
  }

  @Test
  public void tomTomReverseGeocoding() throws IOException {
    TomTomOnlineReverseGeocodingService service = new TomTomOnlineReverseGeocodingService("key");
    service.setCustomServiceURL("http://127.0.0.1:8080/{lat},{lon}");
    // geocode() takes forward services only, so the reverse settings are checked here one by one.
    service.setLanguage("fr");
    assertEquals("http://127.0.0.1:8080/{lat},{lon}", service.getCustomServiceURL());
    assertEquals("fr", service.getLanguage());
    assertNotEquals(0, GeocodingResultVector.getCPtr(service.calculateAddresses(reverseRequest)));
  }

  @Test
  public void peliasGeocoding() throws IOException {
    // The constructor takes a base URL, and setCustomServiceURL replaces what getCustomServiceURL
    // returns.
    PeliasOnlineGeocodingService service = new PeliasOnlineGeocodingService("http://127.0.0.1:4000/v1");
    service.setCustomServiceURL("http://127.0.0.1:4001/v1");
    assertEquals("http://127.0.0.1:4001/v1", service.getCustomServiceURL());
    geocode(service);
  }

  @Test
  public void packageManagerGeocoding() throws IOException {
    // The forward and reverse package-manager services share one PackageManager.
    geocode(new PackageManagerGeocodingService(packageManager));
    PackageManagerReverseGeocodingService reverse = new PackageManagerReverseGeocodingService(packageManager);
    reverse.setLanguage("it");
    assertEquals("it", reverse.getLanguage());
    assertNotEquals(0, GeocodingResultVector.getCPtr(reverse.calculateAddresses(reverseRequest)));
  }

  /** A Java subclass: the engine's virtual calls reach its overrides, its super calls don't loop. */
  static class RecordingPelias extends PeliasOnlineGeocodingService {
    final List<String> calls = new ArrayList<>();

    RecordingPelias() {
      super("http://127.0.0.1:4000/v1");
    }

    @Override
    public String getLanguage() {
      // Recording before delegating counts calls that arrive through the engine as well as direct
      // ones.
      calls.add("getLanguage");
      return super.getLanguage();
    }

    @Override
    public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
      calls.add("calculateAddresses");
      return super.calculateAddresses(request);
    }
  }

  @Test
  public void javaSubclassIsDirector() throws IOException {
    RecordingPelias service = new RecordingPelias();
    service.setLanguage("es");
    assertEquals("es", service.getLanguage());
    long ptr = PeliasOnlineGeocodingService.getCPtr(service);
    // Calling the native entry with the pointer and the Java object goes back through the
    // override, adding a second getLanguage record.
    assertEquals("es", PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_getLanguage(ptr, service));
    assertNotEquals(0, PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_calculateAddresses(ptr, service, 0, null));
    // getLanguage is recorded once from the direct call and once through the engine, and
    // calculateAddresses once through the engine. setLanguage is not overridden, so it leaves no
    // record.
    assertEquals(asList("getLanguage", "getLanguage", "calculateAddresses"), service.calls);
  }

  @Test
  public void deleteFreesOnceAndOnlyWhenOwned() {
    TomTomOnlineReverseGeocodingService owned = new TomTomOnlineReverseGeocodingService("key");
    long ptr = TomTomOnlineReverseGeocodingService.getCPtr(owned);
    // An owning wrapper frees its engine object on the first delete and its pointer reads 0
    // afterwards.
    owned.delete();
    owned.delete(); // a second free would fail in the engine
    assertEquals(0, TomTomOnlineReverseGeocodingService.getCPtr(owned));
    // The saved raw pointer now names a freed object, which the engine side rejects with
    // IllegalStateException.
    assertThrows(IllegalStateException.class, () -> TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getLanguage(ptr, null));

    long enginePtr = TomTomOnlineReverseGeocodingServiceModuleJNI.new_TomTomOnlineReverseGeocodingService("key");
    // A wrapper built with false does not own the object, so its delete leaves it alive.
    new TomTomOnlineReverseGeocodingService(enginePtr, false).delete();
    // An empty language shows the object still answers, since nothing was set on it.
    assertEquals("", TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getLanguage(enginePtr, null));
    TomTomOnlineReverseGeocodingService taken = new TomTomOnlineReverseGeocodingService(enginePtr, false);
    // Taking ownership makes the next delete free the object.
    taken.swigTakeOwnership();
    taken.delete();
    assertThrows(IllegalStateException.class, () -> TomTomOnlineReverseGeocodingServiceModuleJNI.TomTomOnlineReverseGeocodingService_getLanguage(enginePtr, null));
  }

  @Test
  public void releasedServiceBelongsToTheEngine() {
    PackageManagerReverseGeocodingService kept = new PackageManagerReverseGeocodingService(packageManager);
    PackageManagerReverseGeocodingService freed = new PackageManagerReverseGeocodingService(packageManager);
    long keptPtr = PackageManagerReverseGeocodingService.getCPtr(kept);
    long freedPtr = PackageManagerReverseGeocodingService.getCPtr(freed);
    // After release the engine owns the object, so the wrapper's delete leaves it alive.
    kept.swigReleaseOwnership();
    kept.delete();
    assertEquals("", PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_getLanguage(keptPtr, null));
    freed.swigReleaseOwnership();
    PackageManagerReverseGeocodingServiceModuleJNI.delete_PackageManagerReverseGeocodingService(freedPtr); // the engine frees it
    // Freeing on the engine side also zeroes the wrapper's pointer, and the later delete() must
    // not throw.
    assertEquals(0, PackageManagerReverseGeocodingService.getCPtr(freed));
    freed.delete();
  }

  @Test
  public void polymorphicInstance() {
    // Pointer 0 yields no wrapper.
    assertNull(PeliasOnlineGeocodingService.swigCreatePolymorphicInstance(0, true));
    PackageManagerGeocodingService service = new PackageManagerGeocodingService(packageManager);
    // For a pointer that already has a Java wrapper, that same object is returned.
    assertSame(service, PackageManagerGeocodingService.swigCreatePolymorphicInstance(PackageManagerGeocodingService.getCPtr(service), false));

    long enginePtr = TomTomOnlineGeocodingServiceModuleJNI.new_TomTomOnlineGeocodingService("key");
    // An engine object made without a wrapper gets a new one of exactly the asked class, holding
    // that pointer.
    TomTomOnlineGeocodingService wrapper = TomTomOnlineGeocodingService.swigCreatePolymorphicInstance(enginePtr, true);
    assertEquals(TomTomOnlineGeocodingService.class, wrapper.getClass());
    assertEquals(enginePtr, TomTomOnlineGeocodingService.getCPtr(wrapper));
    // Asking a different service class for that pointer yields null.
    assertNull(PeliasOnlineGeocodingService.swigCreatePolymorphicInstance(enginePtr, false));
  }
}
