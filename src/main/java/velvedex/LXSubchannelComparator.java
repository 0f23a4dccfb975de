/*
 * Compares two subchannels for sorting. When the addresses are equal, the subindex decides, so
 * every pair gets a definite order.
 */
package velvedex;

import java.util.Comparator;

/**
 * Orders subchannels by address, unpatched ones (address 0) last, then by subindex.
 */
public class LXSubchannelComparator implements Comparator<LXSubchannel> {
	public int compare(LXSubchannel a, LXSubchannel b) {
		if (a.address != b.address) {
			if (a.address == 0) {
				// Address 0 sorts after any real address. For a.address 0 and b.address 5 the
				// result is 1, so a goes last.
				return 1;
			}
			if (b.address == 0) {
				return -1;
			}
			// Both addresses are nonzero and different at this point, so a plain comparison gives
			// -1 or 1.
			return a.address < b.address ? -1 : 1;
		}
		return Integer.compare(a.subindex, b.subindex);
	}
}
