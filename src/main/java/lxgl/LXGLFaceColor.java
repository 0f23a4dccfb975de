// LXGLFaceColor: a colour entry in a face list; the faces after it take its colour. It has no vertices.
package lxgl;

import LXXML.XMLObject;

import java.awt.Color;
import java.util.Vector;

public class LXGLFaceColor extends LXGLFace {

  /**
   * The colour that setupWithVector replaces and appendToStringBuffer writes out. It starts as
   * whatever the constructor was given.
   */
  Color _color;

  public LXGLFaceColor(Color c) {
    _color = c;
  }

  // expects red, green, blue and alpha, 0 to 255
  public boolean setupWithVector(Vector<String> arr) {
    // Any count other than four leaves the current colour unchanged and returns false. The caller
    // must check the result.
    if (arr.size() == 4) {
      int[] c = new int[4];
      for (int i = 0; i < 4; i++) {
        c[i] = XMLObject.safeParseInt(arr.elementAt(i));
      }
      // XMLObject.safeParseInt turns a non-number into 0, so "abc" becomes a zero component.
      // java.awt.Color throws IllegalArgumentException for a value outside 0 to 255, such as
      // "300"; it does not clamp it.
      _color = new Color(c[0], c[1], c[2], c[3]);
      return true;
    }
    return false;
  }

  public void appendToStringBuffer(StringBuffer str) {
    // Writes the components in the order setupWithVector reads them. For example, opaque orange
    // gives "255, 128, 0, 255".
    str.append(_color.getRed() + ", " + _color.getGreen() + ", " + _color.getBlue() + ", " + _color.getAlpha());
  }
}
