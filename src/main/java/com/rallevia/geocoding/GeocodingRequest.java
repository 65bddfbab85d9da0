package com.rallevia.geocoding;

/**
 * Java wrapper over a native geocoding request; the services pass its pointer to native code.
 */
public class GeocodingRequest {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GeocodingRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GeocodingRequest obj) {
    // A null wrapper maps to pointer 0, which native code receives as a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
