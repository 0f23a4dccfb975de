/*
 * Ties one device info to the document that owns it; the device info is made once here, and
 * database lookups go through the document.
 */
package jlx;

/**
 * A key entry of a document: a kind of light, with the device info (profile) of its device.
 */
public class LXKeyEntry {
	LXDocument _owner;
	LXDeviceInfo _deviceInfo;

	public LXKeyEntry(LXDocument owner) {
		super();
		_owner = owner;
		_deviceInfo = new LXDeviceInfo(this);
	}

	public LXDocument owner() {
		return _owner;
	}
	public LXDatabaseManager databaseManager() {
		return owner().databaseManager();
	}
	public LXDeviceInfo deviceInfo() {
		return _deviceInfo;
	}
}
