/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.ixberel.detrumdx.adapter;

public class BluetoothInfoAdapter  {
}
