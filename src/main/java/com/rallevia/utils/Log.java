package com.rallevia.utils;

/**
 * Log output of the wrappers, written to the Android log.
 */
public class Log {
  /**
   * Every message uses this one tag, so filtering the log by it shows them all.
   */
  private static final String TAG = "rallevia";

  public static void error(String text) {
    android.util.Log.e(TAG, text);
  }

}
