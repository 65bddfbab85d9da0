/*
 * Holds the optional settings passed to startWithParams. broadcastInterval defaults to 0 and no
 * unit or range is checked.
 */
package com.melvelia.sdk.core;

public final class StartCapParam {

  /**
   * 消息广播间隔
   */
  private int broadcastInterval;

  public int getBroadcastInterval() {
    return broadcastInterval;
  }

  public void setBroadcastInterval(int broadcastInterval) {
    this.broadcastInterval = broadcastInterval;
  }

  @Override
  public String toString() {
    return "StartCapParam{" +
            "broadcastInterval=" + broadcastInterval +
            '}';
  }
}
