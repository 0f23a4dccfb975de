// StdMainFrame: the base of the program's main window, with a helper to center dialogs.
package CJT;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JFrame;

public class StdMainFrame extends JFrame {

	public StdMainFrame() {
		super();
	}

	public StdMainFrame(String title) {
		super(title);
	}

	/**
	 * Puts the window in the middle of the usable screen area (it keeps on screen when larger).
	 */
	public static void centerDialogOnScreen(Window w) {
		Rectangle sr = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// The window needs its size from pack or setSize first; at 0 by 0 its top left corner
		// lands at the centre.
		Dimension d = w.getSize();
		int x = sr.x + (sr.width - d.width) / 2;
		int y = sr.y + (sr.height - d.height) / 2;
		// A 1200-wide window in a 1000-wide area starting at x 0 gives x = -100, clamped to 0, so
		// its left edge and title bar stay visible.
		w.setLocation(Math.max(sr.x, x), Math.max(sr.y, y));
	}
}
