/*
 * Carries one epoch of satellite observations to be uploaded, as a mutable bean. The scalars
 * describe the epoch, while the arrays hold per-signal values such as phase, pseudorange, lock
 * duration, strength and lock indicators. Nothing here ties numObs or numAll to the array lengths,
 * or makes the arrays match each other in size.
 */
package com.melvelia.sdk.core;

import java.util.Arrays;

/**
 * The array setters assign the caller's reference and the getters return that same array. A caller
 * that changes an array after setting it therefore changes this object too.
 */
public final class ObservationInfo {
  /** 观测历元时间: {time, sec} */
  private long time;

  /**
   * Nothing here checks sec against any range or keeps it consistent with time.
   */
  private double sec;
  /** GLONASS卫星的频率 */
  private byte[] gloFreq;
  /** 有效卫星的数目. */
  private int numObs;
  /** 可见卫星总数目. */
  private int numAll;
  /** 卫星系统. */
  private byte obsSatSys;
  /** 卫星PRN. 需和卫星系统共同判断卫星唯一性. */
  private byte obsPrn;
  /** 频点码. */
  private byte[] obsCode;
  /** 载波相位测量值，单位：周. */
  private double[] obsL;
  /** 伪距测量值，单位：米. */
  private double[] obsP;
  /** 载波相位的lock-duration. */
  private float[] obsDF;
  /** 载波的信号强度. */
  private byte[] obsSigStrength;
  /** 观测锁定指示. */
  private byte[] obsLostLI;

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public double getSec() {
    return sec;
  }

  public void setSec(double sec) {
    this.sec = sec;
  }

  public byte[] getGloFreq() {
    return gloFreq;
  }

  public void setGloFreq(byte[] gloFreq) {
    this.gloFreq = gloFreq;
  }

  public int getNumObs() {
    return numObs;
  }

  public void setNumObs(int numObs) {
    this.numObs = numObs;
  }

  public int getNumAll() {
    return numAll;
  }

  public void setNumAll(int numAll) {
    this.numAll = numAll;
  }

  public byte getObsSatSys() {
    return obsSatSys;
  }

  public void setObsSatSys(byte obsSatSys) {
    this.obsSatSys = obsSatSys;
  }

  public byte getObsPrn() {
    return obsPrn;
  }

  public void setObsPrn(byte obsPrn) {
    this.obsPrn = obsPrn;
  }

  public byte[] getObsCode() {
    return obsCode;
  }

  public void setObsCode(byte[] obsCode) {
    this.obsCode = obsCode;
  }

  public double[] getObsL() {
    return obsL;
  }

  public void setObsL(double[] obsL) {
    this.obsL = obsL;
  }

  public double[] getObsP() {
    return obsP;
  }

  public void setObsP(double[] obsP) {
    this.obsP = obsP;
  }

  public float[] getObsDF() {
    return obsDF;
  }

  public void setObsDF(float[] obsDF) {
    this.obsDF = obsDF;
  }

  public byte[] getObsSigStrength() {
    return obsSigStrength;
  }

  public void setObsSigStrength(byte[] obsSigStrength) {
    this.obsSigStrength = obsSigStrength;
  }

  public byte[] getObsLostLI() {
    return obsLostLI;
  }

  public void setObsLostLI(byte[] obsLostLI) {
    this.obsLostLI = obsLostLI;
  }

  /**
   * Arrays.toString prints the full contents of each array, or "null" for an array never set, so
   * large epochs make long log lines.
   */
  @Override
  public String toString() {
    return "ObservationInfo{" +
            "time=" + time +
            ", sec=" + sec +
            ", gloFreq=" + Arrays.toString(gloFreq) +
            ", numObs=" + numObs +
            ", numAll=" + numAll +
            ", obsSatSys=" + obsSatSys +
            ", obsPrn=" + obsPrn +
            ", obsCode=" + Arrays.toString(obsCode) +
            ", obsL=" + Arrays.toString(obsL) +
            ", obsP=" + Arrays.toString(obsP) +
            ", obsDF=" + Arrays.toString(obsDF) +
            ", obsSigStrength=" + Arrays.toString(obsSigStrength) +
            ", obsLostLI=" + Arrays.toString(obsLostLI) +
            '}';
  }
}
