/*
 * Carries one positioning solution's status for upload, as a mutable bean. It holds the solution
 * time, the solution state, the satellite count, base-station and age figures, a quality ratio,
 * the position array and two predicted deviations. No setter validates its input.
 */
package com.melvelia.sdk.core;

import java.util.Arrays;

public final class ResolveStatusInfo {
  /** 时间: {time, sec} */
  private long time;

  /**
   * time and sec form one pair; this class does not check sec's range.
   */
  private double sec;
  /** DGNSS/RTK 解状态 */
  private byte stat;
  /** 参与解算的有效卫星数目. */
  private byte ns;
  /** 基站数据状态. */
  private short base;
  /** 差分龄期. */
  private float age;
  /** 解的质量. */
  private float ratio;

  /** 解算得到的位置. */
  private double[] position;
  /** 水平方向的预测标准偏差. */
  private double hPreFactor;
  /** 垂直方向的预测标准偏差. */
  private double vPreFactor;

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

  public byte getStat() {
    return stat;
  }

  public void setStat(byte stat) {
    this.stat = stat;
  }

  public byte getNs() {
    return ns;
  }

  public void setNs(byte ns) {
    this.ns = ns;
  }

  public short getBase() {
    return base;
  }

  public void setBase(short base) {
    this.base = base;
  }

  public float getAge() {
    return age;
  }

  public void setAge(float age) {
    this.age = age;
  }

  public float getRatio() {
    return ratio;
  }

  public void setRatio(float ratio) {
    this.ratio = ratio;
  }

  public double[] getPosition() {
    return position;
  }

  public void setPosition(double[] position) {
    this.position = position;
  }

  /**
   * These accessors keep the field's single-letter prefix in lower case after get and set.
   */
  public double gethPreFactor() {
    return hPreFactor;
  }

  public void sethPreFactor(double hPreFactor) {
    this.hPreFactor = hPreFactor;
  }

  public double getvPreFactor() {
    return vPreFactor;
  }

  public void setvPreFactor(double vPreFactor) {
    this.vPreFactor = vPreFactor;
  }

  /**
   * position is printed with Arrays.toString, so an unset array shows as "null" rather than
   * failing.
   */
  @Override
  public String toString() {
    return "ResolveStatusInfo{" +
            "time=" + time +
            ", sec=" + sec +
            ", stat=" + stat +
            ", ns=" + ns +
            ", base=" + base +
            ", age=" + age +
            ", ratio=" + ratio +
            ", position=" + Arrays.toString(position) +
            ", hPreFactor=" + hPreFactor +
            ", vPreFactor=" + vPreFactor +
            '}';
  }
}
