// LXView: the plan of a document, drawn 1:1 in document coordinates; the mouse selects, drags and creates shapes.
package jlx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The drag state is shared by all views (only one drag happens at a time): the anchor is the last
 * mouse point handed to a shape, the state is the handle being dragged (0 moves the selection).
 */
public class LXView extends JPanel {
	static Point2D.Float _dragAnchor = new Point2D.Float(0, 0);
	static int _dragState = 0;
	static boolean _mouseWasDragged = false;

	public static Point2D dragAnchor() { return _dragAnchor; }
	/**
	 * A new point each time, so a point already handed out by dragAnchor() is not changed later.
	 */
	public static void setDragAnchor(float x, float y) { _dragAnchor = new Point2D.Float(x, y); }
	public static int dragState() { return _dragState; }
	public static void setDragState(int ds) { _dragState = ds; }
	public static boolean mouseWasDragged() { return _mouseWasDragged; }
	public static void setMouseWasDragged(boolean b) { _mouseWasDragged = b; }

	// tools of the toolbar
	public static final int TOOL_ARROW = 0;
	public static final int TOOL_OVAL = 1;
	public static final int TOOL_CURVE = 2;
	public static final int TOOL_LINE3D = 3;

	LXDocument _document;
	LXSelectionManager _selectionManager;
	/**
	 * One of the TOOL_ constants; read on each press.
	 */
	int _nextClickSets;
	LXShape _dragShape;	// the shape that gets the drag
	LXShape _creating;	// the shape made by this press, if any

	public LXView(LXDocument doc) {
		// A null layout, as nothing is laid out inside; true asks for double buffering.
		super(null, true);
		_document = doc;
		_selectionManager = new LXSelectionManager(this);
		_nextClickSets = TOOL_ARROW;
		setBackground(Color.lightGray);
		setFocusable(true);
		Dimension ds = doc.world().size();
		// The preferred size is the world's size, one pixel per document unit.
		setPreferredSize(new Dimension(ds.width, ds.height));
		addKeyListener(new LXViewKeyListener(this));

		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { viewMousePressed(e); }
			public void mouseDragged(MouseEvent e) { viewMouseDragged(e); }
			public void mouseReleased(MouseEvent e) { viewMouseReleased(e); }
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	public LXDocument document() { return _document; }
	public JLXFrame frame() { return _document.frame(); }
	public LXSelectionManager selectionManager() { return _selectionManager; }

	/**
	 * Positions snap to whole document units.
	 */
	public float snapX(float x) { return Math.round(x); }
	public float snapY(float y) { return Math.round(y); }

	public int nextClickSets() { return _nextClickSets; }

	/**
	 * The tool the next press on the plan uses; the toolbar shows it.
	 */
	public void setNextClickSets(int tool) {
		_nextClickSets = tool;
		// frame() can be null; then no toolbar is updated.
		if (frame() != null) frame().toolbar().showSelectedTool(tool);
		setCursor(Cursor.getPredefinedCursor(tool == TOOL_ARROW ? Cursor.DEFAULT_CURSOR : Cursor.CROSSHAIR_CURSOR));
	}

	public void viewMousePressed(MouseEvent e) {
		// Takes the focus so the key listener gets the keys that follow.
		requestFocusInWindow();
		float x = snapX(e.getX());
		float y = snapY(e.getY());
		// viewMouseDragged compares each move with this snapped point.
		setDragAnchor(x, y);
		setMouseWasDragged(false);
		_creating = null;
		_dragShape = null;
		// Opens the group edit that viewMouseReleased ends or cancels, so the whole press and drag
		// form one undoable edit.
		_selectionManager.beginGroupEdit();
		if (_nextClickSets != TOOL_ARROW) {
			_creating = createShapeAt(_nextClickSets, x, y);
			_dragShape = _creating;
		} else {
			selectAt(x, y, e.isShiftDown());
		}
		repaint();
	}

	public void viewMouseDragged(MouseEvent e) {
		// a move that snaps to the last point changes nothing
		if (_dragShape != null && (snapX(e.getX()) != dragAnchor().getX() || snapY(e.getY()) != dragAnchor().getY())) {
			setMouseWasDragged(true);
			// The shape gets the raw, unsnapped mouse position together with this view.
			_dragShape.mouseDragged(e.getX(), e.getY(), e.isShiftDown(), this);
			repaint();
		}
	}

	/**
	 * The press and the drag make one undoable edit. A press of a drawing tool without a drag
	 * makes nothing. Either way the arrow is the tool again.
	 */
	public void viewMouseReleased(MouseEvent e) {
		if (_creating != null) {
			// Clears the creating mark that createShapeAt sets on a curve.
			_creating._isCreating = false;
			// A press without a drag: the zero-sized shape is taken out again and the group edit
			// cancelled, so nothing is kept.
			if (!mouseWasDragged()) {
				_creating.container().removeObject(_creating);
				_selectionManager.clearSelection();
				_selectionManager.cancelGroupEdit();
			}
			setNextClickSets(TOOL_ARROW);
		}
		_selectionManager.endGroupEdit();
		_creating = null;
		_dragShape = null;
		// Resets the handle, so the next press starts from a plain move.
		setDragState(0);
		_selectionManager.selectionChange();
	}

	/**
	 * Tool 1 an oval sized by its bottom-right handle, 2 a curve sized by its end, 3 a 3D line
	 * sized by its end.
	 */
	LXShape createShapeAt(int tool, float x, float y) {
		LXLayer l = _document.currentLayer();
		// The shape gets the inspector only when a frame exists.
		LXInspectorPanel insp = (frame() != null) ? frame().inspector() : null;
		LXShape s;
		if (tool == TOOL_OVAL) {
			LXOvalShape o = new LXOvalShape(l, insp);
			// The oval starts as a point at the press, 0 by 0, until the drag pulls out its
			// corner.
			o.setLocation(x, y);
			o.setSize(0, 0);
			o.createPath();
			s = o;
			setDragState(8);
		} else if (tool == TOOL_CURVE) {
			LXCurveShape c = new LXCurveShape(l, insp);
			// All four points of the curve start at the press, so it is a single point until
			// dragged.
			c.setStart(x, y);
			c.setEnd(x, y);
			c.setControlOne(x, y);
			c.setControlTwo(x, y);
			c._isCreating = true;
			s = c;
			setDragState(4);
		} else {
			LXLine3d ln = new LXLine3d(l, insp);
			ln.setStart(x, y);
			ln.setEnd(x, y);
			s = ln;
			setDragState(2);
		}
		// The new shape goes into the current layer and becomes the only selection, so its handles
		// show while it is drawn.
		_selectionManager.addShapeToLayer(s, l);
		_selectionManager.selectOnly(s);
		return s;
	}

	/**
	 * A handle of a selected shape is taken first, then the topmost shape under the point. Shift
	 * adds a shape to the selection or takes it out; a press on nothing clears the selection.
	 */
	void selectAt(float x, float y, boolean shift) {
		setDragState(0);
		Vector<LXShape> sel = _selectionManager.selection();
		// The selection is scanned from its end, so where handles overlap the last selected shape
		// in the list wins.
		for (int i = sel.size() - 1; i >= 0; i--) {
			LXShape s = sel.elementAt(i);
			int h = s.handleAt(x, y);
			// Only a positive answer from handleAt counts as a handle.
			if (h > 0) {
				setDragState(h);
				_dragShape = s;
				return;
			}
		}
		LXShape hit = shapeAt(x, y);
		if (hit == null) {
			// With shift held, a press on empty space leaves the selection as it is.
			if (!shift) _selectionManager.clearSelection();
		} else if (shift) {
			// Shift on a selected shape takes it out of the selection and starts no drag.
			if (_selectionManager.isShapeSelected(hit)) _selectionManager.removeFromSelection(hit);
			else {
				_selectionManager.addToSelection(hit);
				_dragShape = hit;
			}
		} else {
			// A press on a shape already selected keeps the whole selection, which then moves
			// together under drag state 0.
			if (!_selectionManager.isShapeSelected(hit)) _selectionManager.selectOnly(hit);
			_dragShape = hit;
		}
		_selectionManager.selectionChange();
	}

	/**
	 * The topmost shape of a shown layer that contains the point, or null.
	 */
	public LXShape shapeAt(float x, float y) {
		Vector<LXLayer> lv = _document.layers().layers();
		// Layers and shapes are searched from their ends, the ones paintComponent draws last, so
		// the topmost shown shape wins.
		for (int li = lv.size() - 1; li >= 0; li--) {
			LXLayer l = lv.elementAt(li);
			if (l.show()) {
				Vector<LXShape> ov = l.objects();
				for (int i = ov.size() - 1; i >= 0; i--) {
					if (ov.elementAt(i).containsPoint(x, y)) return ov.elementAt(i);
				}
			}
		}
		return null;
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Dimension ds = _document.world().size();
		g.setColor(Color.white);
		// Only the world's area is white; the rest of the panel keeps the light grey background.
		g.fillRect(0, 0, ds.width, ds.height);
		Enumeration<LXLayer> en = _document.layers().layers().elements();
		while (en.hasMoreElements()) {
			LXLayer l = en.nextElement();
			if (l.show()) l.draw(g);
		}
		// Handles are drawn after every layer so they sit on top, each with a 1-unit stroke
		// whatever the shapes set.
		g2.setStroke(new BasicStroke(1.0f));
		Enumeration<LXShape> es = _selectionManager.selection().elements();
		while (es.hasMoreElements()) {
			es.nextElement().drawHandles(g);
		}
		g.setColor(Color.gray);
		// The -1 keeps the right and bottom edges of the outline inside the world.
		g.drawRect(0, 0, ds.width - 1, ds.height - 1);
	}
}
