package com.quatanix.love10sms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
