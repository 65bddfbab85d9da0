/*
 * Wraps a native reverse geocoding service that reads its data through a PackageManager,
 * forwarding language settings and address lookups to the native layer. Construction creates the
 * native object first and then connects this Java instance as its director, so native calls to
 * overridable methods can reach a subclass. Each overridable method compares the runtime class
 * with this type to choose between the plain and the explicit native call. Lifetime follows an
 * ownership flag: delete frees the native object only while Java owns it, and the ownership
 * methods move that duty between the two sides.
 */
package com.rallevia.geocoding;

import com.rallevia.packagemanager.PackageManager;
import com.rallevia.utils.Log;

import java.io.IOException;

public class PackageManagerReverseGeocodingService extends ReverseGeocodingService {
  /**
   * Native pointer for this level, separate from the superclass copy so it can be zeroed here; 0
   * means no native object.
   */
  private transient long swigCPtr;

	/**
	 * Used by the public constructor and by reflective creation; cMemoryOwn says whether this
	 * wrapper frees the native object.
	 */
	public PackageManagerReverseGeocodingService(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		swigCPtr = cPtr;
  }

  public static long getCPtr(PackageManagerReverseGeocodingService obj) {
    // A null wrapper maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageManagerReverseGeocodingServiceModuleJNI.delete_PackageManagerReverseGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete drop the pointer without freeing the native object.
    swigCMemOwn = false;
    delete();
  }

  @Override
  public void swigReleaseOwnership() {
    // Java stops freeing the object, and change_ownership with false tells the native side;
    // swigTakeOwnership does the reverse with true.
    swigCMemOwn = false;
    PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_change_ownership(this, swigCPtr, false);
  }

  @Override
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * Maps a native pointer to a Java object. Pointer 0 gives null. An object with a connected Java
   * director returns that same instance. Otherwise the native class name, say
   * "PeliasOnlineGeocodingService", is loaded from com.rallevia.geocoding and built through its
   * (long, boolean) constructor. Any failure, including a cast to an unrelated class, is logged
   * and yields null.
   */
  public static PackageManagerReverseGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    PackageManagerReverseGeocodingService result = null;
    if (cPtr == 0) {
      return result;
    }
    Object obj = PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      result = (PackageManagerReverseGeocodingService)obj;
    } else {
      String name = PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_swigGetClassName(cPtr, null);
      try {
        Class<?> clazz = Class.forName("com.rallevia.geocoding." + name);
        Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
        Object[] params ={ new Long(cPtr), new Boolean(cMemoryOwn) };
        result = (PackageManagerReverseGeocodingService)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
      } catch (Exception ex) {
        Log.error("Carto Mobile SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
      }
    }
    return result;
  }

	public PackageManagerReverseGeocodingService(PackageManager manager) {
		// this(...) must run first so swigCPtr is set before director_connect uses it.
		this(PackageManagerReverseGeocodingServiceModuleJNI.new_PackageManagerReverseGeocodingService(PackageManager.getCPtr(manager), manager), true);
		PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	@Override
	public String getLanguage() {
		// The plain call is used only when the class is exactly this type; a subclass gets the
		// explicit variant, so its super.getLanguage reaches native code instead of its own
		// override.
		return (getClass() == PackageManagerReverseGeocodingService.class) ? PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_getLanguage(swigCPtr, this) : PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_getLanguageSwigExplicitPackageManagerReverseGeocodingService(swigCPtr, this);
	}

	@Override
	public void setLanguage(String language) {
		if (getClass() == PackageManagerReverseGeocodingService.class) {
			PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_setLanguage(swigCPtr, this, language);
		} else {
    	PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_setLanguageSwigExplicitPackageManagerReverseGeocodingService(swigCPtr, this, language);
		}
	}

	@Override
	public GeocodingResultVector calculateAddresses(ReverseGeocodingRequest request) throws IOException {
		// The returned pointer is wrapped with ownership true, so the new GeocodingResultVector is
		// responsible for freeing the native result.
		return new GeocodingResultVector(((getClass() == PackageManagerReverseGeocodingService.class) ? PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_calculateAddresses(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request) : PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_calculateAddressesSwigExplicitPackageManagerReverseGeocodingService(swigCPtr, this, ReverseGeocodingRequest.getCPtr(request), request)), true);
	}

  @Override
  public long swigGetRawPtr() {
    // Queries the native object for its raw pointer; the next two fetch its class name and any
    // connected Java object.
    return PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  @Override
  public String swigGetClassName() {
    return PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return PackageManagerReverseGeocodingServiceModuleJNI.PackageManagerReverseGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
