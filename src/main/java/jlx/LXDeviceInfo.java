/*
 * Links a key entry to its device channels. It creates the channels empty and points replacements
 * given to setDeviceChannels back to itself. Index lookups pass through to the channels, and
 * humanKeyForIndex also asks the owner's database manager for a readable name.
 */
package jlx;

/**
 * The device profile of a key entry: its device channels.
 */
public class LXDeviceInfo {
	LXKeyEntry _owner;
	LXDeviceChannels _deviceChannels;

	public LXDeviceInfo(LXKeyEntry owner) {
		super();
		_owner = owner;
		_deviceChannels = new LXDeviceChannels(this);
	}

	public LXKeyEntry owner() {
		return _owner;
	}
	public LXDeviceChannels deviceChannels() {
		return _deviceChannels;
	}
	public void setDeviceChannels(LXDeviceChannels dcs) {
		_deviceChannels = dcs;
		// The new channels point back here, so their owner matches this profile.
		dcs.setOwner(this);
	}
	public int numberOfDeviceChannels() {
		return deviceChannels().numberOfChannels();
	}
	public LXDeviceChannel deviceChannelAtIndex(int i) {
		return deviceChannels().channelAtIndex(i);
	}

	/**
	 * The database's human key for the channel's key, or the key itself when the database has none.
	 */
	public String humanKeyForIndex(int i) {
		String k = deviceChannels().keyForIndex(i);
		LXSubindexField sf = owner().databaseManager().subindexFields().fieldForKey(k);
		if (sf != null && sf.humanKey() != null) return sf.humanKey();
		return k;
	}
}
