/*
 * Holds one subchannel's patch and writes it into patch arrays that many subchannels share, each
 * slot being one DMX address. patchAddress changes only the object it is called on. An address
 * therefore moves from one subchannel to another only if the caller runs it on every subchannel
 * with the same target sc. putInPatchArray grows the shared arrays as needed.
 */
package velvedex;

import java.util.Vector;

/**
 * One subchannel of a channel part: a device parameter (subindex, key), its use, and the DMX
 * address it is patched at with its proportional level. Address 0 means not patched.
 */
public class LXSubchannel {
	public int subindex = 0;
	public String key = null;
	public String use = null;
	public int address = 0;
	/**
	 * A proportional level from 0 to 1, where 1.0 means full. patchAddress rejects any level
	 * outside that range when it sets one.
	 */
	public double level = 1.0;

	public static LXSubchannel subchannelWithSubindex(int si) {
		LXSubchannel sc = new LXSubchannel();
		sc.subindex = si;
		return sc;
	}

	public Object clone() {
		// Builds a new object and copies all five fields, instead of calling Object.clone.
		LXSubchannel nsc = subchannelWithSubindex(subindex);
		nsc.key = key;
		nsc.use = use;
		nsc.address = address;
		nsc.level = level;
		return nsc;
	}

	// The level as 0-255, in hex ("FF") or decimal ("255").
	public String levelString(boolean hex) {
		// Scales to 0-255 and rounds. For example, level 0.5 gives 127.5, which rounds to 128 and
		// prints as "80" in hex or "128" in decimal.
		int lv = (int)Math.round(level*255);
		if (hex) {
			return String.format("%02X", lv);
		}
		return Integer.toString(lv);
	}

	// Patch arrays are indexed by address - 1: arr holds the channel, larr the level. Unpatched
	// subchannels are left out.
	void putInPatchArray(Vector<String> arr,Vector<String> larr,String chan,boolean hex) {
		if (address > 0) {
			// Both arrays grow to at least address entries, and the new slots are null. Arrays
			// shared by many subchannels end up as long as the highest patched address.
			if (arr.size() < address) {
				arr.setSize(address);
			}
			if (larr.size() < address) {
				larr.setSize(address);
			}
			// Address 1 goes to index 0. When two subchannels hold the same address, the later
			// call overwrites the earlier one's entry.
			arr.set(address-1, chan);
			larr.set(address-1, levelString(hex));
		}
	}

	public void addPatchToArray(Vector<String> arr,Vector<String> larr, int cn,boolean hex) {
		// Plain entries give only the channel number, such as "12", so the two arrays hold the
		// channel and the level for each address.
		putInPatchArray(arr,larr,Integer.toString(cn),hex);
	}

	// Extended entries name the subchannel too: channel 12, subindex 3 gives "12.3".
	public void addExtendedPatchToArray(Vector<String> arr,Vector<String> larr, int cn,boolean hex) {
		putInPatchArray(arr,larr,Integer.toString(cn)+"."+Integer.toString(subindex),hex);
	}

	/**
	 * Patches address at level lvl to sc: sc takes both, and any other subchannel holding the
	 * address loses it (an address drives one subchannel); with sc null the address is cleared.
	 * False when sc is set and the address or level is out of range; nothing changes then.
	 */
	public boolean patchAddress(int a,double lvl,LXSubchannel sc) {
		// When sc is null (clearing), the range check is skipped, so any a is accepted.
		if (sc != null && (a < 0 || lvl < 0 || lvl > 1)) {
			return false;
		}
		// Only the target subchannel takes the new address and level. The other branch never
		// touches level.
		if (sc == this) {
			address = a;
			level = lvl;
		}
		else if (a > 0 && address == a) {
			address = 0;
		}
		return true;
	}
}
