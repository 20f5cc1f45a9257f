/*
 * Permission name strings kept as constants in a nested permission class.
 */
package com.draralor.freegoumall;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.draralor.freegoumall.permission.JPUSH_MESSAGE";
    public static final String DEVICE_STATE="com.ut.permission.DEVICE_STATE";
  }
}
