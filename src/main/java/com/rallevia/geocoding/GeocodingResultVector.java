package com.rallevia.geocoding;

/**
 * Java wrapper over the native vector of geocoding results that calculateAddresses returns.
 */
public class GeocodingResultVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public GeocodingResultVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(GeocodingResultVector obj) {
    // A null wrapper maps to pointer 0, which native code receives as a null pointer.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
