/*
 * Holds per-light data as string maps and a list of inverted parameter keys; setting a null value
 * removes the key.
 */
package jlx;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A light of the plot: its info by key (e.g. "chan", "dim", "use", "color", "gobo"), the current
 * device value of each device channel key, and the device parameters it inverts (e.g. "mpan").
 */
public class LXLight {
	Hashtable<String,String> _info = new Hashtable<String,String>();
	Hashtable<String,String> _deviceValues = new Hashtable<String,String>();
	Vector<String> _invertedParameters = new Vector<String>();

	public LXLight() {
		super();
	}

	public String infoForKey(String k) {
		return _info.get(k);
	}
	public void setInfoForKey(String v, String k) {
		// Hashtable rejects null values, so null means remove, and a key that was never set also
		// reads back as null.
		if (v == null) _info.remove(k);
		else _info.put(k, v);
	}

	public String deviceValueForKey(String k) {
		return _deviceValues.get(k);
	}
	public void setDeviceValueForKey(String v, String k) {
		if (v == null) _deviceValues.remove(k);
		else _deviceValues.put(k, v);
	}

	public boolean invertDeviceParameterForKey(String k) {
		return _invertedParameters.contains(k);
	}
	public void setInvertDeviceParameterForKey(boolean iv, String k) {
		// Removing first keeps at most one copy of k, so setting true twice and then false once
		// clears it.
		_invertedParameters.remove(k);
		if (iv) _invertedParameters.addElement(k);
	}
}
