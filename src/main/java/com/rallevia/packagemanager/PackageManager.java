package com.rallevia.packagemanager;

/**
 * Java wrapper over the native manager of downloaded offline packages; the offline services take
 * its pointer.
 */
public class PackageManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PackageManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to 0. The services pass this value as the manager pointer.
   */
  public static long getCPtr(PackageManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
