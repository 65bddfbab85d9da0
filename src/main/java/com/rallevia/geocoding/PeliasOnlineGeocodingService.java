/*
 * Wraps a native geocoding service built from a service URL string and forwards its URL,
 * autocomplete, language, result-count and address-lookup calls to native code. The constructor
 * creates the native object and then connects this instance as its director, so native calls to
 * overridable methods can reach a subclass. Each overridable method picks the plain or the
 * explicit native call by comparing the runtime class with this type. delete frees the native
 * object only while the ownership flag is set, and results come back as native pointers wrapped in
 * owning GeocodingResultVector objects.
 */
package com.rallevia.geocoding;

import com.rallevia.utils.Log;

import java.io.IOException;

public class PeliasOnlineGeocodingService extends GeocodingService {
  /**
   * Native pointer for this level; zeroed on delete so later calls skip freeing.
   */
  private transient long swigCPtr;

	public PeliasOnlineGeocodingService(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		swigCPtr = cPtr;
  }

  public static long getCPtr(PeliasOnlineGeocodingService obj) {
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
        PeliasOnlineGeocodingServiceModuleJNI.delete_PeliasOnlineGeocodingService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @Override
  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete drops the pointer without freeing the native object.
    swigCMemOwn = false;
    delete();
  }

  @Override
  public void swigReleaseOwnership() {
    // change_ownership(false) hands freeing to the native side; swigTakeOwnership reverses it with
    // true.
    swigCMemOwn = false;
    PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_change_ownership(this, swigCPtr, false);
  }

  @Override
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_change_ownership(this, swigCPtr, true);
  }

  /**
   * Pointer 0 gives null. A native object already linked to a Java director returns that exact
   * instance, which preserves identity. Otherwise the native class name is loaded from
   * com.rallevia.geocoding and built reflectively with (cPtr, cMemoryOwn). Any exception is logged
   * and null is returned.
   */
  public static PeliasOnlineGeocodingService swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    PeliasOnlineGeocodingService result = null;
    if (cPtr == 0) {
      return result;
    }
    Object obj = PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      result = (PeliasOnlineGeocodingService)obj;
    } else {
      String name = PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_swigGetClassName(cPtr, null);
      try {
        Class<?> clazz = Class.forName("com.rallevia.geocoding." + name);
        Class[] paramTypes = { Long.TYPE, Boolean.TYPE };
        Object[] params ={ new Long(cPtr), new Boolean(cMemoryOwn) };
        result = (PeliasOnlineGeocodingService)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
      } catch (Exception ex) {
        Log.error("Carto Mobile SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
      }
    }
    return result;
  }

	public PeliasOnlineGeocodingService(String serviceURL) {
		// The URL goes straight to the native constructor; director_connect follows because it
		// needs the swigCPtr that this(...) sets.
		this(PeliasOnlineGeocodingServiceModuleJNI.new_PeliasOnlineGeocodingService(serviceURL), true);
		PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_director_connect(this, swigCPtr, swigCMemOwn, true);
	}

	/**
	 * These two accessors have no class check, so a subclass still calls the same native method.
	 */
	public String getCustomServiceURL() {
		return PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_getCustomServiceURL(swigCPtr, this);
	}

	public void setCustomServiceURL(String serviceURL) {
    PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setCustomServiceURL(swigCPtr, this, serviceURL);
  }

	@Override
	public boolean isAutocomplete() {
		// The explicit variant is used for subclasses, so their super calls reach native code
		// rather than looping into the override.
		return (getClass() == PeliasOnlineGeocodingService.class) ? PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_isAutocomplete(swigCPtr, this) : PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_isAutocompleteSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this);
	}

	@Override
	public void setAutocomplete(boolean autoComplete) {
		if (getClass() == PeliasOnlineGeocodingService.class) {
			PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setAutocomplete(swigCPtr, this, autoComplete);
		} else {
    	PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setAutocompleteSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this, autoComplete);
		}
	}

	@Override
	public String getLanguage() {
		return (getClass() == PeliasOnlineGeocodingService.class) ? PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_getLanguage(swigCPtr, this) : PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_getLanguageSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this);
	}

	@Override
	public void setLanguage(String language) {
		if (getClass() == PeliasOnlineGeocodingService.class) {
			PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setLanguage(swigCPtr, this, language);
		} else {
    	PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setLanguageSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this, language);
		}
	}

	@Override
	public int getMaxResults() {
		// Values pass to and from native code unchanged, with no range check on this side.
		return (getClass() == PeliasOnlineGeocodingService.class) ? PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_getMaxResults(swigCPtr, this) : PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_getMaxResultsSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this);
	}

	@Override
	public void setMaxResults(int maxResults) {
		if (getClass() == PeliasOnlineGeocodingService.class) {
			PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setMaxResults(swigCPtr, this, maxResults);
		} else {
    	PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_setMaxResultsSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this, maxResults);
		}
	}

	@Override
	public GeocodingResultVector calculateAddresses(GeocodingRequest request) throws IOException {
		// The native result pointer is wrapped with ownership true, so the returned vector frees
		// it.
		return new GeocodingResultVector(((getClass() == PeliasOnlineGeocodingService.class) ? PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_calculateAddresses(swigCPtr, this, GeocodingRequest.getCPtr(request), request) : PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_calculateAddressesSwigExplicitPeliasOnlineGeocodingService(swigCPtr, this, GeocodingRequest.getCPtr(request), request)), true);
	}

  @Override
  public long swigGetRawPtr() {
    // Reports the underlying native pointer; the next two return the native class name and the
    // connected Java object.
    return PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_swigGetRawPtr(swigCPtr, this);
  }

  @Override
  public String swigGetClassName() {
    return PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return PeliasOnlineGeocodingServiceModuleJNI.PeliasOnlineGeocodingService_swigGetDirectorObject(swigCPtr, this);
  }

}
