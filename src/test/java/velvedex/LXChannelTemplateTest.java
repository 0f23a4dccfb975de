/*
 * Checks the velvedex channel model. An LXChannelTemplate holds numbered LXChannelPart entries,
 * and each part holds LXSubchannel entries that carry a subindex, use, key and address. A template
 * takes the channel number it is given in a VelveDexSetup, and that number appears in part
 * strings, text lines and patch arrays. The shared LXDatabaseManager is passed wherever use
 * strings are built.
 */
package velvedex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

import jlx.LXDatabaseManager;

// Channel templates, parts and subchannels.
class LXChannelTemplateTest {
	static LXDatabaseManager dbm = new LXDatabaseManager();

	/**
	 * Sets use and address straight on the fields, without going through patchAddress.
	 */
	static LXSubchannel sub(LXChannelPart cp, int si, String use, int address) {
		LXSubchannel sc = cp.addSubchannelWithSubindex(si, null);
		sc.use = use;
		sc.address = address;
		return sc;
	}

	@Test
	void templatesInASetup() {
		VelveDexSetup setup = new VelveDexSetup(dbm);
		LXChannelTemplate ct = new LXChannelTemplate();
		setup.setChannelTemplate(12, ct);
		LXChannelPart p1 = ct.partForNumber(1, true);
		p1.baseAddress = 513;
		p1.typeName = "Spot";
		sub(p1, 0, "Wash", 513);
		sub(p1, 1, null, 514);
		// Number -1 with create adds a new part after part 1, so it becomes part 2.
		LXChannelPart p2 = ct.partForNumber(-1, true);
		sub(p2, 0, null, 20);
		assertEquals("12p2", p2.channelPartString());
		assertEquals("I, P", p1.infoForKey("use", dbm));
		assertEquals("Intensity", p2.useStringForSummary(dbm));
		StringBuffer sb = new StringBuffer();
		ct.addEOSLightwrightToString(sb, "12", 0);
		// Only part 1 has a base address, so it writes the only line. Address 513 shows as 2/1,
		// that is (513 - 1) / 512 + 1 = 2 and (513 - 1) % 512 + 1 = 1.
		assertEquals("12\t2/1\tSpot\t\tWash\t\r\n", sb.toString());
		Vector<String> arr = new Vector<String>(), larr = new Vector<String>();
		ct.addPatchToArray(arr, larr, 12, true);
		ct.addExtendedPatchToArray(arr, larr, 12, false);
		// Index address - 1 holds the channel. Address 20 lands at index 19 as 12, and address 514
		// lands at index 513 as 12.1 for subindex 1.
		assertEquals("12", arr.elementAt(19));
		assertEquals("12.1", arr.elementAt(513));
		assertEquals("FF", larr.elementAt(512));
		assertEquals("255", larr.elementAt(513));
		assertEquals(514, arr.size());
		// Address 513 falls within the range that starts at 512 and spans 512.
		assertEquals(513, ct.highestIntensityAddressForUniverseStartingAddress(512, 512));
	}

	@Test
	void partNumberingAfterSetNumberOfParts() {
		LXChannelTemplate ct = new LXChannelTemplate();
		new VelveDexSetup(dbm).setChannelTemplate(3, ct);
		LXChannelPart old = ct.partForNumber(2, true);
		assertEquals(2, ct.numberOfParts());
		ct.setNumberOfParts(3);
		// After a resize, the part object fetched earlier reports -1, so parts must be looked up
		// again by number.
		assertEquals(-1, old.partNumber());
		assertEquals("3p3", ct.partForNumber(3).channelPartString());
		ct.setNumberOfParts(1);
		// With a single part, the string has no p suffix.
		assertEquals("3", ct.partForNumber(1).channelPartString());
		assertNull(ct.partForNumber(2));
	}

	@Test
	void eosLinesColourPrefixesAnd3DColumn() {
		LXChannelPart cp = new LXChannelTemplate().newPart();
		StringBuffer sb = new StringBuffer();
		cp.addEOSLightwrightToString(sb, "1", 0x22);
		// A part without a base address writes nothing. Address 1030 later shows as 3/6.
		assertEquals("", sb.toString());
		cp.baseAddress = 1030;
		cp.note = "R02";
		cp.a3DInfo = "x";
		cp.addEOSLightwrightToString(sb, "1", 0x22);
		cp.addEOSLightwrightToString(sb, "1", 0x20);
		cp.note = "1234";
		cp.addEOSLightwrightToString(sb, "1", 0x02);
		cp.addEOSLightwrightToString(sb, "1", 0x22);
		// With 0x22 the note gets a prefix (R02 becomes CC02, 1234 becomes AP1234) and the 3D
		// column is added. 0x02 adds only the column, and 0x20 alone adds neither.
		assertEquals("1\t3/6\t\t\t\tCC02\tx\r\n1\t3/6\t\t\t\tR02\r\n"
			+ "1\t3/6\t\t\t\t1234\tx\r\n1\t3/6\t\t\t\tAP1234\tx\r\n", sb.toString());
	}

	@Test
	void useAndInfoRules() {
		LXChannelPart cp = new LXChannelTemplate().newPart();
		assertNull(cp.use());
		assertEquals("", cp.infoForKey("INPUT", dbm));
		assertEquals("", cp.infoForKey(null, dbm));
		LXSubchannel c = sub(cp, 150, null, 0);
		c.key = "wheel";
		// A subchannel with a key but no use is summarised by its key.
		assertEquals("wheel", cp.useStringForSummary(dbm));
		c.use = "Scroller";
		assertEquals("Scroller", cp.use());
		sub(cp, 0, "Key", 0);
		// Once subindex 0 exists, its use is the one returned.
		assertEquals("Key", cp.use());
		assertEquals("Scroller, I", cp.useStringForSummary(dbm));
		// With no subchannels this key gave an empty string.
		assertEquals("<input type=text size=4>", cp.infoForKey("INPUT", dbm));
		AtomicBoolean created = new AtomicBoolean(true);
		// An existing subindex comes back as the same object with created false. A new subindex
		// sets it true.
		assertSame(c, cp.subchannelForSubindex(150, true, "x", created));
		assertFalse(created.get());
		cp.subchannelForSubindex(7, true, "iris", created);
		assertTrue(created.get());
		assertEquals(3, cp.subchannels.size());
	}

	@Test
	void patchingSortingAndMoving() {
		LXChannelTemplate ct = new LXChannelTemplate();
		LXChannelPart cp = ct.newPart();
		ct.addChannelPart(cp);
		LXSubchannel i = sub(cp, 0, null, 0);
		LXSubchannel pan = sub(cp, 1, null, 10);
		LXSubchannel tilt = sub(cp, 2, null, 0);
		// Patching i to 10 takes that address from pan, which drops to 0. Level 0.5 shows as 80,
		// from 0.5 × 255 = 127.5 rounded to 128.
		assertTrue(ct.patchAddress(10, 0.5, i));
		assertEquals(10, i.address);
		assertEquals(0, pan.address);
		assertEquals("80", i.levelString(true));
		// A negative address and a level above 1 are both refused.
		assertFalse(ct.patchAddress(-1, 1, tilt));
		assertFalse(ct.patchAddress(10, 2, tilt));
		assertEquals(0, tilt.address);
		assertEquals(10, i.address, "a refused patch unpatches nothing");
		ct.patchAddress(3, 1, tilt);
		ct.patchAddress(700, 1, pan);
		// Address 10 lies outside the range that starts at 10, while the call with -5 and 0
		// returns it.
		assertEquals(-1, ct.highestIntensityAddressForUniverseStartingAddress(10, 512));
		assertEquals(10, ct.highestIntensityAddressForUniverseStartingAddress(-5, 0));
		cp.subchannels.add(0, LXSubchannel.subchannelWithSubindex(4));
		// Sorting puts tilt at address 3 first, and the unpatched subindex 4 ends up last.
		cp.sortSubchannels();
		assertEquals(tilt, cp.subchannels.elementAt(0));
		assertEquals(4, cp.subchannels.lastElement().subindex);
		cp.moveIntensitySubchannelToTop();
		assertEquals(i, cp.subchannels.elementAt(0));
		LXChannelPart copy = (LXChannelPart)cp.clone();
		copy.subchannels.elementAt(0).address = 99;
		// The clone has its own subchannels, so changing one leaves the original's address at 10.
		assertEquals(10, i.address);
	}
}
