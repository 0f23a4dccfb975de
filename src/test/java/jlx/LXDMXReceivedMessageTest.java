/*
 * Each DMX message is built from a raw byte array, with its levels starting two bytes in. The
 * tests then check copying, merging, the percent level read for a DMX address, the source ID
 * strings and the sequence window. The two helpers let each test set only the fields it needs. msg
 * fills the levels, and out fills only the sequence bytes.
 */
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/**
 * A received DMX universe: read, copy, merge, levels, source ids, sequence check.
 */
class LXDMXReceivedMessageTest {

	/**
	 * The two leading padding bytes make readFrom use a start offset other than zero. Each level
	 * is cast to a byte, so 255 is stored as -1 and must be read back as unsigned.
	 */
	static LXDMXReceivedMessage msg(int universe, int... levels) {
		byte[] b = new byte[levels.length + 2];
		for (int i = 0; i < levels.length; i++) b[i + 2] = (byte) levels[i];
		LXDMXReceivedMessage m = new LXDMXReceivedMessage();
		m.readFrom(b, levels.length, 2, universe);
		return m;
	}

	/**
	 * Returns whether a message with sequence `now` counts as out of sequence when it follows one
	 * with sequence `last`.
	 */
	static boolean out(int now, int last) {
		LXDMXReceivedMessage a = new LXDMXReceivedMessage(), b = new LXDMXReceivedMessage();
		a.sequence = (byte) now;
		b.sequence = (byte) last;
		return a.outOfSequenceForLastMessage(b);
	}

	@Test
	void readCopyMergeAndLevels() {
		LXDMXReceivedMessage m = msg(1, 255, 0x80, 0x7f);
		LXDMXReceivedMessage c = new LXDMXReceivedMessage();
		c.readFrom(m);
		c.mergeMessage(msg(1, 0, 0x7f, 0x80));
		assertEquals(3, c.length());
		// In universe 1, address 513 is the first slot. A byte of 255 reads as 100 percent.
		assertEquals(100f, c.levelForAddress(513));
		assertEquals(100f * 0x80 / 255, c.levelForAddress(514), 1e-3);
		assertEquals(100f * 0x80 / 255, c.levelForAddress(515), 1e-3);
		assertEquals(100f * 0x7f / 255, m.levelForAddress(515), 1e-3);
		// The slot at 513 is the coarse byte and the next slot is the fine byte: 100 * (255*256 +
		// 128) / 65535.
		assertEquals(100f * (255 * 256 + 0x80) / 65535, c.levelForAddressPlusFine(513, 1), 1e-3);
	}

	@Test
	void addressesOutsideAndClamps() {
		LXDMXReceivedMessage m = msg(1, 10, 20);
		// Address 512 lies in universe 0, and 515 is past the two levels that were read. Both
		// return -1, as does a fine byte that would fall on 515.
		assertEquals(-1f, m.levelForAddress(512));
		assertEquals(-1f, m.levelForAddress(515));
		assertEquals(-1f, m.levelForAddressPlusFine(514, 1));
		byte[] big = new byte[600];
		// Copying from a 600-byte buffer is clamped to one universe of 512 bytes.
		assertEquals(512, m.copyBytes(big, 600));
		// Reading 600 bytes into universe 0 keeps only 512 of them, so address 512 is the last
		// slot and reads zero.
		m.readFrom(big, 600, 0, 0);
		assertEquals(512, m.length());
		assertEquals(0f, m.levelForAddress(512));
	}

	@Test
	void sourceIds() throws Exception {
		byte[] b = new byte[17];
		// The 16 CID bytes start after one offset byte. They are written as lowercase hex in
		// 8-4-4-4-12 groups.
		for (int i = 0; i < 16; i++) b[i + 1] = (byte) (0xf0 + i);
		LXDMXReceivedMessage m = new LXDMXReceivedMessage();
		m.setSourceIDFromCIDBytes(b, 1);
		assertEquals("f0f1f2f3-f4f5-f6f7-f8f9-fafbfcfdfeff", m.sourceID);
		m.setSourceIDForArtNet(InetAddress.getByName("127.0.0.1"));
		assertEquals("Art-Net/127.0.0.1", m.sourceID);
	}

	@Test
	void sequenceWindow() {
		// When there is no previous message, the message counts as out of sequence.
		assertTrue(new LXDMXReceivedMessage().outOfSequenceForLastMessage(null));
		// A message with the same sequence as the last one, or up to 19 behind it, is rejected.
		// One 20 behind (10 after 30) is accepted, as is any message ahead of the last one,
		// including the wrap from 255 to 0.
		assertTrue(out(10, 10));
		assertTrue(out(10, 29));
		assertFalse(out(10, 30));
		assertFalse(out(11, 10));
		assertFalse(out(0, 255));
		assertFalse(out(128, 127));
		// one behind across the signed byte edge
		assertTrue(out(127, 128));
	}
}
