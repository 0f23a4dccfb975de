/*
 * Builds OSC messages by hand and sends each one as a single UDP datagram to a fixed host and
 * port. A single shared instance lives in a static field: setupSharedInterface replaces it and
 * closes the old socket, and callers check hasSharedInterface before using sharedOSCInterface.
 * Every level send also records an undoable edit that resends the old or new level, so undo and
 * redo reach the console as messages.
 */
package jlx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * Sends levels to a lighting console as OSC 1.0 messages over UDP: a channel level goes to
 * /jlx/chan/<channel>/level, a dimmer level to /jlx/dim/<dimmer>/level, each with one float
 * argument, the level 0-100. The start sets up the shared interface when the settings name the
 * console's host and port.
 */
public class LXOSCInterface {
	static LXOSCInterface _shared = null;

	InetAddress _host;
	int _port;
	boolean _sendDimmers;
	DatagramSocket _socket;

	public LXOSCInterface(String host, int port, boolean sendDimmers) throws IOException {
		super();
		// The name is resolved once, here. An unresolvable name throws UnknownHostException, an
		// IOException that setupSharedInterface catches.
		_host = InetAddress.getByName(host);
		_port = port;
		_sendDimmers = sendDimmers;
		// Unbound socket on any free local port; it is used only for sending.
		_socket = new DatagramSocket();
	}

	public static void setupSharedInterface(String host, int port, boolean sendDimmers) {
		if (_shared != null) _shared._socket.close();
		// Cleared before the attempt, so a failed setup leaves no interface instead of one with a
		// closed socket.
		_shared = null;
		try {
			_shared = new LXOSCInterface(host, port, sendDimmers);
		} catch (IOException e) {
			System.err.println("OSC interface for "+host+":"+port+" not set up: "+e);
		}
	}
	public static boolean hasSharedInterface() {
		return _shared != null;
	}
	public static LXOSCInterface sharedOSCInterface() {
		return _shared;
	}
	public static boolean getSendDimmers() {
		// False when there is no shared interface.
		return _shared != null && _shared._sendDimmers;
	}

	/**
	 * Sends level lv of channel chan; with an undo manager, undo sends the current level clv again.
	 */
	public void addChannelLevel(String chan, float lv, float clv, UndoManager um) {
		sendLevel("/jlx/chan/"+chan+"/level", lv, clv, um);
	}

	/**
	 * Sends level lv to dimmer dim+offset; nothing is sent when dim is not a number.
	 */
	public void addDimmerLevel(String dim, int offset, float lv, float clv, UndoManager um) {
		int d;
		try {
			// Trimmed so " 12 " parses. A null or non-numeric dim throws a RuntimeException and
			// nothing is sent. Example: dim "12" with offset 100 goes to /jlx/dim/112/level.
			d = Integer.parseInt(dim.trim());
		} catch (RuntimeException e) {
			return;
		}
		sendLevel("/jlx/dim/"+Integer.toString(d+offset)+"/level", lv, clv, um);
	}

	void sendLevel(final String address, final float lv, final float clv, UndoManager um) {
		send(address, Float.valueOf(lv));
		// The anonymous edit captures the address and both levels, so it can resend them later
		// without this object's state.
		if (um != null) um.addEdit(new AbstractUndoableEdit() {
			private static final long serialVersionUID = 1L;
			public void undo() {
				super.undo();
				send(address, Float.valueOf(clv));
			}
			public void redo() {
				super.redo();
				send(address, Float.valueOf(lv));
			}
		});
	}

	/**
	 * Sends one OSC message; the arguments are Floats (type f) or Strings (type s).
	 */
	public void send(String address, Object... args) {
		try {
			byte[] b = oscMessage(address, args);
			// A failed send is only printed; the caller gets no sign of it, and the undo edit is
			// still recorded.
			_socket.send(new DatagramPacket(b, b.length, _host, _port));
		} catch (IOException e) {
			System.err.println("OSC send "+address+": "+e);
		}
	}

	public static byte[] oscMessage(String address, Object... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String tags = ",";
		// One tag letter per argument after the comma; for example, one Float gives ",f". A null
		// argument would throw a NullPointerException further down.
		for (int i = 0; i < args.length; i++) tags += (args[i] instanceof Float) ? "f" : "s";
		writePaddedString(out, address);
		writePaddedString(out, tags);
		for (int i = 0; i < args.length; i++) {
			// A float is written as 4 bytes in ByteBuffer's default big-endian order. It is
			// already 4 bytes wide, so it needs no padding.
			if (args[i] instanceof Float) out.writeBytes(ByteBuffer.allocate(4).putFloat(((Float)args[i]).floatValue()).array());
			else writePaddedString(out, args[i].toString());
		}
		return out.toByteArray();
	}

	// an OSC string: its bytes, then 1 to 4 zero bytes to a multiple of 4
	static void writePaddedString(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeBytes(b);
		// Example: "/jlx/chan/12/level" is 18 bytes and gets 2 zero bytes, making 20; ",f" gets 2,
		// making 4; "/jlx" gets 4, making 8.
		for (int n = 4 - (b.length % 4); n > 0; n--) out.write(0);
	}
}
