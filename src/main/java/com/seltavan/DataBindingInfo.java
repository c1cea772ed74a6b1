/*
 * Empty public class with no fields or methods declared.
 */
package com.seltavan;

public class DataBindingInfo {
}
