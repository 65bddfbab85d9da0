/*
 * Wraps a native geocoder built from a PackageManager and lets Java subclasses override its calls.
 * The wrapper keeps its own native pointer beside the base class's copy, and delete() frees
 * through this class's native destructor before letting the base class zero its copy. Each
 * overridable method chooses its native entry by exact runtime class: the virtual entry when the
 * object is exactly this class, the explicit base entry when it is a subclass.
 * swigCreatePolymorphicInstance turns a native pointer back into a Java object, reusing an
 * existing director object when native code has one.
 */
package com.rallevia.geocoding;

import com.rallevia.packagemanager.PackageManager;
import com.rallevia.utils.Log;

import java.io.IOException;

/**
 * Java wrapper around a native geocoder that reads offline data through a PackageManager.
 * Subclasses act as directors, meaning native code calls back into their overrides.
 */
public class PackageManagerGeocodingService extends GeocodingService {
  /**
   * This field hides the base class's private field of the same name; getCPtr and every native
   * call in this class read this one.
   */
  private transient long swigCPtr;

	/**
	 * Both this field and the base field receive the same pointer, so the two copies agree until
	 * delete() zeroes them.
	 */
	public PackageManagerGeocodingService(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		swigCPtr = cPtr;
  }

  public static long getCPtr(PackageManagerGeocodingService obj) {
    // A null wrapper yields 0, which native code receives as a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    // When the wrapper is garbage-collected, the native object is freed only if this wrapper still
    // owns it.
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PackageManagerGeocodingServiceModuleJNI.delete_PackageManagerGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    // swigCMemOwn is the inherited field that the block above has already cleared, so the base
    // delete() only zeroes its own pointer copy and never frees the object a second time.
    super.delete();
  }

  @Override
  protected void swigDirectorDisconnect() {
    // Ownership is dropped before delete() runs, so the native object, which is already going
    // away, is not freed again; only the pointers are cleared.
    swigCMemOwn = false;
    delete();
  }

  @Override
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_change_ownership(this, swigCPtr, false);
  }

  @Override
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * Returns null for a zero pointer, and also when reflection fails.
   */
  public static PackageManagerGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    PackageManagerGeocodingService result = null;
    if (cPtr == 0) {
      return result;
    }
    // A null wrapper is passed because no Java object exists yet for this pointer. A non-null
    // result is the Java object already bound as director.
    Object obj = PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      result = (PackageManagerGeocodingService)obj;
    } else {
      String name = PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_swigGetClassName(cPtr, null);
      try {
        // The native class name must match a class in this package that has a (long, boolean)
        // constructor. For example, the name "PackageManagerGeocodingService" resolves to this
        // class.
        Class<?> clazz = Class.forName("com.rallevia.geocoding." + name);
        Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
        Object[] params ={ new Long(cPtr), new Boolean(cMemoryOwn) };
        result = (PackageManagerGeocodingService)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
      } catch (Exception ex) {
        // Any reflection failure, such as an unknown name or a missing constructor, is logged, and
        // null is returned.
        Log.error("Carto Mobile SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
      }
    }
    return result;
  }

	public PackageManagerGeocodingService(PackageManager manager) {
		// The native constructor receives the package manager's pointer and its wrapper. The new
		// object is owned by this wrapper (true).
		this(PackageManagerGeocodingServiceModuleJNI.new_PackageManagerGeocodingService(PackageManager.getCPtr(manager), manager), true);
		// Runs after this(...) has set swigCPtr, and binds this Java object as the native object's
		// director, so native virtual calls can reach subclass overrides.
		PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	@Override
	public boolean isAutocomplete() {
		// If the object is a subclass, the explicit entry runs the base native implementation
		// directly. A virtual call would go through the director back into the subclass override,
		// so a subclass calling super.isAutocomplete() would recurse without end.
		return (getClass() == PackageManagerGeocodingService.class) ? PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_isAutocomplete(swigCPtr, this) : PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_isAutocompleteSwigExplicitPackageManagerGeocodingService(swigCPtr, this);
	}

	@Override
	public void setAutocomplete(boolean autoComplete) {
		// Uses the same exact-class check as isAutocomplete: the plain entry for this class, the
		// explicit entry for a subclass.
		if (getClass() == PackageManagerGeocodingService.class) {
			PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_setAutocomplete(swigCPtr, this, autoComplete);
		} else {
    	PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_setAutocompleteSwigExplicitPackageManagerGeocodingService(swigCPtr, this, autoComplete);
		}
	}

	@Override
	public String getLanguage() {
		return (getClass() == PackageManagerGeocodingService.class) ? PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_getLanguage(swigCPtr, this) : PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_getLanguageSwigExplicitPackageManagerGeocodingService(swigCPtr, this);
	}

	@Override
	public void setLanguage(String language) {
		if (getClass() == PackageManagerGeocodingService.class) {
			PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_setLanguage(swigCPtr, this, language);
		} else {
    	PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_setLanguageSwigExplicitPackageManagerGeocodingService(swigCPtr, this, language);
		}
	}

	@Override
	public int getMaxResults() {
		return (getClass() == PackageManagerGeocodingService.class) ? PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_getMaxResults(swigCPtr, this) : PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_getMaxResultsSwigExplicitPackageManagerGeocodingService(swigCPtr, this);
	}

	@Override
	public void setMaxResults(int maxResults) {
		if (getClass() == PackageManagerGeocodingService.class) {
			PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_setMaxResults(swigCPtr, this, maxResults);
		} else {
    	PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_setMaxResultsSwigExplicitPackageManagerGeocodingService(swigCPtr, this, maxResults);
		}
	}

	@Override
	public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
		// The result vector is wrapped with ownership true, so the Java wrapper is responsible for
		// the native vector. The request pointer is read through getCPtr, which yields 0 for a
		// null request.
		return new GeocodingResultVector(((getClass() == PackageManagerGeocodingService.class) ? PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request) : PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_calculateAddressesSwigExplicitPackageManagerGeocodingService(swigCPtr, this, GeocodingRequest.getCPtr(request), request)), true);
	}

  @Override
  public long swigGetRawPtr() {
    // The pointer comes from this class's native entry, not from the base class's, although both
    // fields hold the same pointer until delete().
    return PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  @Override
  public String swigGetClassName() {
    return PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return PackageManagerGeocodingServiceModuleJNI.PackageManagerGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
