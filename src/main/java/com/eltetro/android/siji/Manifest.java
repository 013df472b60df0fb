package com.eltetro.android.siji;

public final class Manifest {

  /**
   * Custom permission used by the JPush SDK to deliver push messages to this package.
   */
  public static final class permission {

    /**Allows an application to receive push messages from JPush.
     */
    public static final java.lang.String JPUSH_MESSAGE = "com.eltetro.android.siji.permission.JPUSH_MESSAGE";

  }

}
