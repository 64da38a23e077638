package com.brilevo.kuaifan;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
