/*
 * Holds one DMX universe of up to 512 slot bytes received from a network source, along with its
 * source identity, sequence byte and priority. Levels are read as percentages by global 1-based
 * address, and the merge keeps the higher value per slot.
 */
package jlx;

import java.net.InetAddress;
import java.util.UUID;

public class LXDMXReceivedMessage {
  public static final int MAX_DMX_SIZE = 512;

  /**
   * This fixed buffer is reused. Bytes past msglen keep whatever earlier messages left there.
   */
  byte[] msg = new byte[MAX_DMX_SIZE];
  int msglen;
  int _universe;
  public String sourceID;
  public byte sequence;
  public int priority;
  public long timestamp;

  /**
   * Copies at most 512 bytes starting at offset, so mbytes must hold at least offset plus that
   * count.
   */
  public void readFrom(byte[] mbytes, int length, int offset, int universe) {
    msglen = Math.min(length, MAX_DMX_SIZE);
    for (int i = 0; i < msglen; i++) {
      msg[i] = mbytes[i + offset];
    }
    _universe = universe;
  }

  public void readFrom(LXDMXReceivedMessage rmsg) {
    readFrom(rmsg.message(), rmsg.length(), 0, rmsg.universe());
  }

  public int copyBytes(byte[] bytes, int len) {
    int nm = len;

    if (nm > MAX_DMX_SIZE) {
      nm = MAX_DMX_SIZE;
    }
    for (int n=0; n<nm; n++) {
      msg[n] = bytes[n];
    }
    return nm;
  }

  public void mergeMessage(LXDMXReceivedMessage dmxmsg) {
    byte[] msgdata = dmxmsg.message();
    for (int n=0; n<MAX_DMX_SIZE; n++) {
      // Casting to char sign-extends, so byte values 128 to 255 become 0xFF80 to 0xFFFF and the
      // unsigned order is kept. For example, 200 wins over 100.
      if (((char)(msgdata[n])) > (char)(msg[n])) {
        msg[n] = msgdata[n];
      }
    }
  }

  public byte[] message() {
    return msg;
  }

  public int length() {
    return msglen;
  }

  public int universe() {
    return _universe;
  }

  public void setReceivedUniverse(int u)
  {
    _universe = u;
  }

  /**
   * Reads 16 bytes big-endian into the high and low halves of a UUID and returns its standard text
   * form.
   */
  public static String cidBytesToString(byte[] data, int offset) {
    long msb = 0, lsb = 0;
    for (int i=0; i<8; i++)
        msb = (msb << 8) | (data[i+offset] & 0xff);
    for (int i=8; i<16; i++)
        lsb = (lsb << 8) | (data[i+offset] & 0xff);
    UUID uuid = new UUID(msb, lsb);
    return uuid.toString();
  }

  public void setSourceIDFromCIDBytes(byte[] mbytes, int offset) {
    sourceID = cidBytesToString(mbytes, offset);
  }

  public void setSourceIDForArtNet(InetAddress ipaddr) {
    sourceID = new StringBuilder("Art-Net").append(ipaddr.toString()).toString();
  }


  public float levelForAddress(int address) {
    // The address is global and 1-based across universes. For example, universe 1 and address 513
    // give slot 0. It returns 0 to 100, or -1 when the slot is outside the received length.
    int a = (address - _universe * MAX_DMX_SIZE) - 1;
    if (a >= 0 && a < msglen) {
      float rv = msg[a] & 0xff;
      return 100.0f * (rv / 255.0f);
    } else {
      return -1.0f;
    }
  }

  /**
   * The coarse byte times 256 plus the fine byte is scaled against 65535, so 255 and 255 give 100.
   */
  public float levelForAddressPlusFine(int address,int fineoffset) {
    int a = (address - _universe * MAX_DMX_SIZE) - 1;
    int b = a + fineoffset;
    if (a >= 0 && a < msglen && b >= 0 && b < msglen) {
      double rv = (msg[a] & 0xff)*256.0f;
      double rvf = msg[b] & 0xff;
      rvf = 100.0f * ((rv+rvf) / 65535.0f);
      return (float)rvf;
    } else {
      return -1.0f;
    }
  }

  public void zeroDMXData() {
    for (int i=0; i<MAX_DMX_SIZE; i++) {
      msg[i] = 0;
    }
    msglen = MAX_DMX_SIZE;
  }

  public boolean outOfSequenceForLastMessage(LXDMXReceivedMessage last) {
    if (last == null) return true;
    
    // The difference is wrapped to a signed byte. For example, a last value of 250 and a new value
    // of 5 give 11, which is in order. A repeat or a step back of up to 19 counts as out of
    // sequence.
    int delta_seq = (byte)(sequence - last.sequence);
    if (delta_seq > -20 && delta_seq <= 0) return true;
    else return false;
  }

}
