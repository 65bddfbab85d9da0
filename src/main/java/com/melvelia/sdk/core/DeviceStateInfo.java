/*
 * Holds one snapshot of a device's power and network state as a mutable bean, with a getter and a
 * setter for each field. No setter validates anything, so every value is kept exactly as given.
 */
package com.melvelia.sdk.core;

public final class DeviceStateInfo {
  /**
   * powerType, netType, netStrength and netLostRate are raw bytes. Setters accept -128 to 127, and
   * this class gives no meaning to any code.
   */
  private byte powerType;
  private float powerRemain;
  private byte netType;
  private String netSupplier;
  private byte netStrength;
  /**
   * The upload and download speeds are plain ints; no unit or range is enforced here.
   */
  private int netSpeedUpload;
  private int netSpeedDownload;
  private byte netLostRate;

  public byte getPowerType() {
    return powerType;
  }

  public void setPowerType(byte powerType) {
    this.powerType = powerType;
  }

  public float getPowerRemain() {
    return powerRemain;
  }

  public void setPowerRemain(float powerRemain) {
    this.powerRemain = powerRemain;
  }

  public byte getNetType() {
    return netType;
  }

  public void setNetType(byte netType) {
    this.netType = netType;
  }

  public String getNetSupplier() {
    return netSupplier;
  }

  public void setNetSupplier(String netSupplier) {
    this.netSupplier = netSupplier;
  }

  public byte getNetStrength() {
    return netStrength;
  }

  public void setNetStrength(byte netStrength) {
    this.netStrength = netStrength;
  }

  public int getNetSpeedUpload() {
    return netSpeedUpload;
  }

  public void setNetSpeedUpload(int netSpeedUpload) {
    this.netSpeedUpload = netSpeedUpload;
  }

  public int getNetSpeedDownload() {
    return netSpeedDownload;
  }

  public void setNetSpeedDownload(int netSpeedDownload) {
    this.netSpeedDownload = netSpeedDownload;
  }

  public byte getNetLostRate() {
    return netLostRate;
  }

  public void setNetLostRate(byte netLostRate) {
    this.netLostRate = netLostRate;
  }

  /**
   * Only netSupplier is wrapped in quotes, so a null supplier prints as 'null'. Fields that were
   * never set print their defaults of 0 or 0.0.
   */
  @Override
  public String toString() {
    return "DeviceStateInfo{"
        + "powerType="
        + powerType
        + ", powerRemain="
        + powerRemain
        + ", netType="
        + netType
        + ", netSupplier='"
        + netSupplier
        + '\''
        + ", netStrength="
        + netStrength
        + ", netSpeedUpload="
        + netSpeedUpload
        + ", netSpeedDownload="
        + netSpeedDownload
        + ", netLostRate="
        + netLostRate
        + '}';
  }
}
