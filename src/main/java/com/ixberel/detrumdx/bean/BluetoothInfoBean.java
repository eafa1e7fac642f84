/*
 * Declares a bean class with no fields or methods.
 */
package com.ixberel.detrumdx.bean;

public class BluetoothInfoBean {
}
