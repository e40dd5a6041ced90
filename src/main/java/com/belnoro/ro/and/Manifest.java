/*
 * Holds permission name strings as constants, so that code can refer to them by field name.
 */
package com.belnoro.ro.and;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.belnoro.ro.and.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE="com.xd.ro.xdapk.permission.JPUSH_MESSAGE";
  }
}
