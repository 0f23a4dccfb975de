// LXToolbar: the drawing tools of the main window (arrow, oval, curve, 3D line); keys 1-8 pick them too.
package jlx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * The button index is the tool index of LXView.setNextClickSets.
 */
public class LXToolbar extends JToolBar {
	/**
	 * The order must match LXView's TOOL_ constants: an index here is both the tool number and the
	 * icon drawn for it.
	 */
	static final String[] TOOL_NAMES = { "Arrow", "Oval", "Curve", "3D Line" };

	JLXFrame _frame;
	Vector<JToggleButton> _buttons;

	public LXToolbar(JLXFrame f) {
		super("Tools");
		_frame = f;
		_buttons = new Vector<JToggleButton>();
		setFloatable(false);
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i < TOOL_NAMES.length; i++) {
			// A final copy of i for the listener, which cannot capture the changing loop variable.
			final int ti = i;
			JToggleButton b = new JToggleButton(new ToolIcon(i));
			// e.g. the first tool shows "Arrow (1)": the key is the index plus one.
			b.setToolTipText(TOOL_NAMES[i] + " (" + (i + 1) + ")");
			// Clicking the button leaves the keyboard focus where it was instead of moving it to
			// the button.
			b.setFocusable(false);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) { selectToolAtIndex(ti); }
			});
			// The group keeps at most one button selected, so selecting one through
			// showSelectedTool unselects the rest.
			bg.add(b);
			add(b);
			_buttons.addElement(b);
		}
		// Starts on the arrow, the same tool the view starts with.
		_buttons.elementAt(LXView.TOOL_ARROW).setSelected(true);
	}

	/**
	 * Indexes without a tool are ignored.
	 */
	public void selectToolAtIndex(int i) {
		if (i < 0 || i >= _buttons.size()) return;
		// The button is not selected here; setNextClickSets calls showSelectedTool back, so the
		// view alone keeps which tool is in use.
		_frame.view().setNextClickSets(i);
	}

	/**
	 * Only shows the tool; the view keeps which one is in use.
	 */
	public void showSelectedTool(int i) {
		if (i >= 0 && i < _buttons.size()) _buttons.elementAt(i).setSelected(true);
	}

	public int selectedTool() {
		for (int i = 0; i < _buttons.size(); i++) {
			if (_buttons.elementAt(i).isSelected()) return i;
		}
		// -1 only if no button is selected.
		return -1;
	}

	/**
	 * A small picture of what each tool makes.
	 */
	static class ToolIcon implements Icon {
		int _tool;

		ToolIcon(int tool) { _tool = tool; }

		public int getIconWidth() { return 22; }
		public int getIconHeight() { return 22; }

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Draws on a copy of the graphics, disposed at the end, so the hint, stroke and
			// translation do not reach the caller's.
			Graphics2D g2 = (Graphics2D)g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(x, y);
			g2.setColor(Color.black);
			g2.setStroke(new BasicStroke(1.5f));
			if (_tool == LXView.TOOL_ARROW) {
				GeneralPath p = new GeneralPath();
				p.moveTo(6, 3); p.lineTo(6, 18); p.lineTo(10, 14); p.lineTo(13, 20);
				p.lineTo(15, 19); p.lineTo(12, 13); p.lineTo(17, 13); p.closePath();
				g2.fill(p);
			} else if (_tool == LXView.TOOL_OVAL) {
				g2.drawOval(3, 6, 16, 11);
			} else if (_tool == LXView.TOOL_CURVE) {
				g2.draw(new CubicCurve2D.Float(3, 18, 5, 2, 17, 20, 19, 4));
			} else {
				g2.drawLine(3, 18, 19, 4);
				g2.fillRect(2, 17, 3, 3);
				g2.fillRect(18, 3, 3, 3);
			}
			g2.dispose();
		}
	}
}
