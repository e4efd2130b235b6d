/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.cyrobex.dailybingwallpaper;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE =
      "com.cyrobex.dailybingwallpaper.permission.C2D_MESSAGE";
  }
}
