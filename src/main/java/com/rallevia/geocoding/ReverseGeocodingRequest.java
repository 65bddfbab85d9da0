package com.rallevia.geocoding;

/**
 * Java wrapper over a native reverse geocoding request; the services pass its pointer to native code.
 */
public class ReverseGeocodingRequest {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ReverseGeocodingRequest(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null request maps to 0, which native code receives as a null pointer.
   */
  public static long getCPtr(ReverseGeocodingRequest obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
