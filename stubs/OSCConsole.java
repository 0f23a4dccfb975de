// Stand-in for the lighting console: JLX sends it device levels as OSC over UDP. It is not part of
// the program. It listens on a local UDP port and prints each OSC message it decodes (address and
// arguments). Run: java stubs/OSCConsole.java 9000   (then set oscHost=127.0.0.1, oscPort=9000).

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class OSCConsole {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		System.out.println("OSC console stand-in listening on 127.0.0.1:"+port);
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			try {
				System.out.println(decode(ByteBuffer.wrap(p.getData(), 0, p.getLength())));
			} catch (RuntimeException e) {
				System.out.println("unreadable message of "+p.getLength()+" bytes");
			}
			System.out.flush();
		}
	}

	// address, then each argument of the type tag string (f, i, s)
	static String decode(ByteBuffer b) {
		String s = readString(b);
		if (!b.hasRemaining()) return s;
		String tags = readString(b);
		for (int i = 1; i < tags.length(); i++) {
			switch (tags.charAt(i)) {
			case 'f': s += " "+b.getFloat(); break;
			case 'i': s += " "+b.getInt(); break;
			case 's': s += " \""+readString(b)+"\""; break;
			default: s += " ?"+tags.charAt(i);
			}
		}
		return s;
	}

	// an OSC string ends with a zero byte and is padded to a multiple of 4
	static String readString(ByteBuffer b) {
		int start = b.position();
		int end = start;
		while (b.get(end) != 0) end++;
		String s = new String(b.array(), b.arrayOffset()+start, end-start, StandardCharsets.UTF_8);
		b.position(start + ((end-start)/4+1)*4);
		return s;
	}
}
