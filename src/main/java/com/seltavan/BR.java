/*
 * Holds a single data-binding id constant, _all, fixed at zero.
 */
package com.seltavan;

public class BR {
  public static final int _all = 0;
}
