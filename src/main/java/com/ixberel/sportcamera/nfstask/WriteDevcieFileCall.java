/*
 * Callbacks for a device write: states 1 and 2, missing source, and completion.
 */
package com.ixberel.sportcamera.nfstask;

public interface WriteDevcieFileCall {
	public void finish();

	public void FileEmpty();

	public void DeviceUpdate(int state);
}
