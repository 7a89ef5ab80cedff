/*
 * Exposes permission names as compile-time string constants, so callers avoid retyping the
 * literals.
 */
package com.renvirex.qgj;

public final class Manifest
{
  public static final class permission
  {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    /**
     * Uses this app's own package prefix, unlike the platform permission above.
     */
    public static final String JPUSH_MESSAGE = "com.renvirex.qgj.permission.JPUSH_MESSAGE";
  }
}
