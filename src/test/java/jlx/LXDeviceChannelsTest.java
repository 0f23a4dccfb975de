/*
 * A five-entry device profile is loaded from XML into an LXDeviceInfo. It is written to a file and
 * read back, and it is edited through LXDeviceInfoTableModel. Levels are set on a light and sent
 * as OSC to a UDP socket bound to loopback, which the shared LXOSCInterface is pointed at. Further
 * tests cover offset assignment with fine bytes, inverted pan in degrees, DMX table lookups, and
 * the default and custom subindexes kept in the document's database manager.
 */
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import LXXML.XMLObject;

// Device profiles and device levels sent as OSC.
class LXDeviceChannelsTest {
	/**
	 * Entries at offsets 1 and 2 share the key mpan, and the one at 2 is marked fine. They are
	 * read as one pan channel of resolution 2, which leaves four channels. The shutter table has
	 * one quoted value and one unquoted value.
	 */
	static final String PROFILE = "<dchans name=\"Spot\">"
		+ "<devicechan><os>0</os><min>0</min><max>100</max><key>intensity</key></devicechan>"
		+ "<devicechan><os>1</os><si>1</si><min>-270</min><max>270</max><key>mpan</key></devicechan>"
		+ "<devicechan><os>2</os><si>501</si><min>0</min><max>2</max><key>mpan</key><fine>true</fine></devicechan>"
		+ "<devicechan><os>3</os><min>0</min><max>100</max><key>color</key><dmxtable>"
		+ "<entry><level>0</level><value>Open</value></entry><entry><level>10</level><value>Red</value></entry>"
		+ "</dmxtable></devicechan>"
		+ "<devicechan><os>4</os><min>0</min><max>100</max><key>shutter</key><dmxtable>"
		+ "<entry><level>0</level><value>\"Closed\"</value></entry><entry><level>50</level><value>open</value></entry>"
		+ "</dmxtable></devicechan></dchans>";

	/**
	 * The device info comes from a fresh document's key entry. This is why the channels can reach
	 * a database manager through keyEntry.
	 */
	static LXDeviceInfo profile(String xml) {
		LXDeviceInfo di = new LXKeyEntry(new LXDocument()).deviceInfo();
		XMLObject xo = XMLObject.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
		di.setDeviceChannels(new LXDeviceChannels(di, xo));
		return di;
	}

	/**
	 * Appends an intensity channel with the given resolution and fine offset. Its offset stays
	 * unset until autoAssignOffsets runs.
	 */
	static LXDeviceChannel chan(LXDeviceChannels dcs, int res, int fos) {
		LXDeviceChannel dc = new LXDeviceChannel(dcs);
		dc.setKey("intensity");
		dc.resolution = res;
		dc.fineOffset = fos;
		dcs.channels().addElement(dc);
		return dc;
	}

	@Test
	void profileRoundTripAndTable(@TempDir File dir) throws Exception {
		LXDeviceInfo di = profile(PROFILE);
		File f = new File(dir, "spot.xml");
		di.deviceChannels().xmlobject().writeToFile(f);
		XMLObject xo = XMLObject.readXML(f, null);
		// The file holds five devicechan elements, because the fine byte of pan is written back as
		// its own element. Reading the file again still yields four channels.
		assertEquals(5, xo.allChildrenWithIdent("devicechan").size(), "the fine pan channel is written back");
		di.setDeviceChannels(new LXDeviceChannels(di, xo));
		LXDeviceChannels dcs = di.deviceChannels();
		assertEquals(4, dcs.numberOfChannels());
		assertEquals(2, dcs.channelAtIndex(1).resolution);
		assertEquals(-270f, dcs.channelAtIndex(1).min());
		assertEquals("Red", dcs.channelAtIndex(2).dmxTable().dmxTableEntryAtIndex(1).value());
		assertEquals("Spot", dcs.xmlobject().oneChildWithIdent("name").getData());

		LXDeviceInfoTableModel m = new LXDeviceInfoTableModel();
		m.setDeviceInfo(di);
		LXTable t = new LXTable();
		t.setModel(m);
		assertEquals(4, t.getRowCount());
		// In this model, column 0 is the offset, 1 the subindex, 2 the resolution, 3 the human
		// key, 4 the min and 5 the max.
		assertEquals(0, t.getValueAt(0, 1), "subindex 0 is not written: it comes back as the default");
		assertEquals("Pan", t.getValueAt(1, 3));
		assertEquals(2, t.getValueAt(1, 2));
		assertEquals(270f, t.getValueAt(1, 5));
		assertFalse(m.isCellEditable(1, 3));

		// Entering "2/3" as the resolution of the intensity row is stored as text and reassigns
		// every offset. The next assertion reads pan's new offset.
		m.setValueAt("2/3", 0, 2);
		assertEquals("2/3", t.getValueAt(0, 2));
		assertEquals(1, t.getValueAt(1, 0), "offsets reassigned");
		// Choosing the human key Tilt changes the key to mtilt and the subindex to 2. Entering
		// subindex 4 then changes the key to gobo, so key and subindex move together.
		m.setValueAt("Tilt", 1, 3);
		assertEquals("mtilt", dcs.channelAtIndex(1).key());
		assertEquals(2, t.getValueAt(1, 1));
		m.setValueAt("4", 1, 1);
		assertEquals("gobo", dcs.channelAtIndex(1).key());
		m.setValueAt("-90", 1, 4);
		assertEquals(-90f, t.getValueAt(1, 4));
	}

	@Test
	void levelReachesConsoleOverUDP() throws Exception {
		// setupSharedInterface changes a static shared interface. With false, levels go out under
		// the channel id (/jlx/chan/12). With true, they go out under the light's dimmer "7" plus
		// the channel offset. Pan at offset 1 therefore sends dimmer 8 as the coarse byte and
		// dimmer 9 as the fine byte. Fifty percent of 16 bits gives 128 and 0, and pan's range of
		// -270 to 270 stores 0.0.
		LXDeviceChannels dcs = profile(PROFILE).deviceChannels();
		LXLight light = new LXLight();
		light.setInfoForKey("7", "dim");
		// Port 0 takes any free port. The 5-second timeout makes a packet that never arrives fail
		// the test instead of blocking it.
		try (DatagramSocket console = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			console.setSoTimeout(5000);
			LXOSCInterface.setupSharedInterface("127.0.0.1", console.getLocalPort(), false);
			dcs.setDeviceChannelLevel(light, "12", 0, 75f, null);
			assertEquals("/jlx/chan/12/level 75.0", receive(console));
			assertEquals("75.0", light.deviceValueForKey("intensity"));

			LXOSCInterface.setupSharedInterface("127.0.0.1", console.getLocalPort(), true);
			dcs.setDeviceChannelLevel(light, "12", 1, 50f, null);
			assertEquals("/jlx/dim/8/level " + CTStringUtil.integer2level(128), receive(console), "coarse byte");
			assertEquals("/jlx/dim/9/level " + CTStringUtil.integer2level(0), receive(console), "fine byte");
			assertEquals("0.0", light.deviceValueForKey("mpan"));
			UndoManager um = new UndoManager();
			// Passing an UndoManager records the change. Undoing it sends the earlier 75 percent
			// again.
			dcs.setDeviceChannelLevel(light, "12", 0, 40f, um);
			assertEquals("/jlx/dim/7/level 40.0", receive(console));
			um.undo();
			assertEquals("/jlx/dim/7/level 75.0", receive(console), "undo sends the level before");
		}
	}

	/**
	 * Reads one OSC packet: the address, then the ",f" type tag, then one float. ByteBuffer's
	 * default big-endian order matches OSC.
	 */
	static String receive(DatagramSocket s) throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[512], 512);
		s.receive(p);
		ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
		String msg = oscString(b);
		assertEquals(",f", oscString(b));
		return msg + " " + b.getFloat();
	}

	/**
	 * An OSC string ends in at least one NUL and is padded to a multiple of 4 bytes. The position
	 * moves past length / 4 + 1 words: ",f" is 2 long, so 4 bytes, and a 16-character address uses
	 * 20.
	 */
	static String oscString(ByteBuffer b) {
		int start = b.position(), end = start;
		while (b.get(end) != 0) end++;
		b.position(start + ((end - start) / 4 + 1) * 4);
		return new String(b.array(), start, end - start, StandardCharsets.UTF_8);
	}

	/**
	 * Tracing the first set: a sits at 0 with its fine byte at 1. b has fine offset -1, so its
	 * fine byte is 2 and its coarse byte is 3. c sits at 4 with its fine byte two on, at 6. d is
	 * 5. e skips 6 and takes 7. In the second set, a is 0 with its fine byte at 4, b is 1 with its
	 * fine byte at 3, c is 2, and d must pass both 3 and 4.
	 */
	@Test
	void autoAssignOffsetsForEachFineOffset() {
		LXDeviceChannels dcs = new LXDeviceInfo(null).deviceChannels();
		LXDeviceChannel a = chan(dcs, 2, 1), b = chan(dcs, 2, -1), c = chan(dcs, 2, 2), d = chan(dcs, 1, 1), e = chan(dcs, 1, 1);
		dcs.autoAssignOffsets();
		assertEquals(0, a.offset());
		assertEquals(3, b.offset(), "coarse byte after the fine one");
		assertEquals(4, c.offset());
		assertEquals(5, d.offset());
		assertEquals(7, e.offset(), "6 is c's fine byte");
		dcs.channels().clear();
		a = chan(dcs, 2, 4); b = chan(dcs, 2, 2); c = chan(dcs, 1, 1); d = chan(dcs, 1, 1);
		dcs.autoAssignOffsets();
		assertEquals(2, c.offset());
		assertEquals(5, d.offset(), "4 (a's fine byte) is skipped after 3 (b's)");
	}

	@Test
	void invertDegreesAndDefinedValues() {
		LXDeviceChannels dcs = profile(PROFILE).deviceChannels();
		LXLight light = new LXLight();
		LXDeviceChannel pan = dcs.channelAtIndex(1);
		// With mpan inverted, 25 percent of -270 to 270 would be -135, and 135.0 is stored
		// instead. Reading the percent back undoes the inversion and gives 25. "450" wraps to 90,
		// which inverts to -90, and (-90 + 270) / 540 is one third.
		light.setInvertDeviceParameterForKey(true, "mpan");
		dcs.setDeviceChannelLevel(light, null, 1, 25f, null);
		assertEquals("135.0", light.deviceValueForKey("mpan"));
		assertEquals(25f, pan.getDevicePercent(light), 0.001f);
		assertEquals(100f / 3f, pan.getDevicePercentForValue(light, "450"), 0.001f, "450 wraps to 90");

		// On the color channel, 30 percent falls in the table entry that starts at level 10, so
		// "Red" is stored. Red reads back as 10 percent, and a value not in the table reads 0.
		dcs.setDeviceChannelLevel(light, null, 2, 30f, null);
		assertEquals("Red", light.deviceValueForKey("color"));
		assertEquals(10f, dcs.devicePercentForKey(light, "color"));
		assertEquals(0f, dcs.channelAtIndex(2).getDevicePercentForValue(light, "Blue"));
		LXDeviceChannel sh = dcs.channelAtIndex(3);
		// A level of 20 falls in the entry at 0, whose quoted value is returned without its
		// quotes. A level of 60 falls in the entry at 50, whose value is unquoted and gives null.
		assertEquals("Closed", sh.definedValueForLevel(20f), "quotes removed");
		assertNull(sh.definedValueForLevel(60f), "an unquoted value is not defined");
		dcs.setDeviceChannelLevel(light, null, 3, 20f, null);
		assertEquals("20.0", light.deviceValueForKey("shutter"), "other keys store the value");
		assertEquals(0f, dcs.channelAtIndex(3).dmxTable().levelForDefinedValue("Closed", true));
	}

	@Test
	void defaultAndCustomSubindexes() {
		LXDeviceChannels dcs = profile(PROFILE).deviceChannels();
		LXDatabaseManager dbm = dcs.keyEntry().databaseManager();
		LXDeviceChannel sh = dcs.channelAtIndex(3);
		// The color channel defaults to subindex 3. shutter has no default, so it gets the most
		// recently issued custom subindex and is registered in the database under that human key.
		assertEquals(3, dcs.defaultSubindexForDeviceChannel(dcs.channelAtIndex(2)));
		int si = dcs.defaultSubindexForDeviceChannel(sh, "shutter");
		assertEquals(dbm.nextAvailableCustomSubindex() - 1, si);
		assertEquals("shutter", dbm.humanKeyForSubindex(si));
		LXDeviceChannel sh2 = chan(dcs, 1, 1);
		sh2.setKey("shutter");
		assertEquals(si, dcs.defaultSubindexForDeviceChannel(sh2), "registered in the database");
		// Giving frost the subindex that shutter holds makes checkSubindex issue the next custom
		// subindex and register frost.
		sh2.setKey("frost");
		sh2.setSubindex(si);
		sh2.checkSubindex();
		assertEquals(si + 1, sh2.subindex(), "a subindex another key holds is replaced");
		assertEquals("frost", dbm.keyForHumanKey("frost"));
	}
}
