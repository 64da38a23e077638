package com.dorrerio.quickturn.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Allows access to the flashlight
     * <p>Protection level: normal
     */
    public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
  }
}
