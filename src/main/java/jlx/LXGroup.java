// LXGroup: a shape made of shapes, which it holds as their container. Moves, turns, mirrors and
// scales pass to every member; its box is the union of their bounds.
package jlx;

import LXXML.XMLObject;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

public class LXGroup extends LXShape implements LXShapeContainer
{
	/**
	 * The members in drawing and file order. Each member's container is this group.
	 */
	Vector<LXShape> _objects = new Vector<LXShape>();

	public LXGroup(LXShapeContainer c) {
		super(c);
	}

	// the shapes move into the group
	public LXGroup(LXShapeContainer c, Vector<LXShape> v) {
		super(c);
		// Appending at the current size keeps the order of v. addObject rebuilds the path after
		// each member.
		Enumeration<LXShape> en = v.elements();
		while (en.hasMoreElements()) addObject(en.nextElement(), _objects.size());
	}

	// members are <shape> children of the group's <shape>
	public LXGroup(XMLObject r, LXShapeContainer c) {
		super(r, c);
		// Members for which shapeWithXML returns null are skipped. The path is built once after
		// every member is read.
		Enumeration<XMLObject> en = r.query("<shape><shape>").elements();
		while (en.hasMoreElements()) {
			LXShape s = LXShape.shapeWithXML(en.nextElement(), this);
			if (s != null) _objects.addElement(s);
		}
		createPath();
	}

	public XMLObject xmlobject() {
		// The superclass writes the group's own fields, and the members follow as nested children
		// that the XML constructor reads back.
		XMLObject root = super.xmlobject();
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) root.adoptChild(en.nextElement().xmlobject());
		return root;
	}

	// members are copied, each into this group
	public void setWithShape(LXShape s) {
		super.setWithShape(s);
		if (s instanceof LXGroup) {
			// A fresh vector, so members are never shared with s, and each copy gets this group as
			// its container. When s is not a group, the current members stay.
			_objects = new Vector<LXShape>();
			Enumeration<LXShape> en = ((LXGroup)s).objects().elements();
			while (en.hasMoreElements()) {
				LXShape ns = en.nextElement().copyInContainer(this);
				if (ns != null) _objects.addElement(ns);
			}
		}
		createPath();
	}

	public Vector<LXShape> objects() { return _objects; }

	//LXShapeContainer//
	public int indexOfShape(LXShape s) { return _objects.indexOf(s); }

	public void removeObject(LXShape s) {
		_objects.removeElement(s);
		createPath();
	}

	public void addObject(LXShape s, int index) {
		s.setContainer(this);
		// Out-of-range indexes are clamped: -3 inserts first, and 99 in a group of 2 appends.
		_objects.insertElementAt(s, Math.max(0, Math.min(index, _objects.size())));
		createPath();
	}

	// the members' paths together
	public void createPath() {
		// If this runs from the superclass constructor, _objects is still null, because Java runs
		// field initialisers after the super call.
		if (_objects == null) return;
		GeneralPath p = new GeneralPath();
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) {
			GeneralPath sp = en.nextElement().path();
			// With false, each member stays a separate subpath instead of being joined to the one
			// before.
			if (sp != null) p.append(sp, false);
		}
		setPath(p);
	}

	/**
	 * The union of the members' bounds; an empty group gives an empty rectangle at 0, 0.
	 */
	public Rectangle boundsFromObjects() {
		Rectangle r = null;
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) {
			Rectangle b = en.nextElement().bounds();
			if (r == null) r = new Rectangle(b);
			else r.add(b);
		}
		// Members at (0,0,10,10) and (20,5,10,10) give (0,0,30,15).
		return (r == null) ? new Rectangle() : r;
	}

	/**
	 * Position and size always come from the members, so the group stores no box of its own.
	 */
	public Rectangle bounds() { return boundsFromObjects(); }
	public float getX() { return bounds().x; }
	public float getY() { return bounds().y; }
	public float width() { return bounds().width; }
	public float height() { return bounds().height; }

	public void offsetLocation(float dx, float dy) {
		// A locked group ignores moves, resizes, turns and mirrors.
		if (locked()) return;
		// Repainting before and after the move covers both the old area and the new one.
		repaint();
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().offsetLocation(dx, dy);
		createPath();
		repaint();
	}

	public void setLocation(float x, float y) {
		// Moves by the difference from the current box corner: a group at (10,10) set to (30,5)
		// moves every member by (20,-5).
		offsetLocation(x - getX(), y - getY());
	}

	public void setSize(float w, float h) {
		if (locked()) return;
		Rectangle obr = bounds();
		// Width and height are rounded to whole units. Members scale from the old box to a box
		// with the same corner.
		scaleBoundsFromRectToRect(obr, new Rectangle(obr.x, obr.y, Math.round(w), Math.round(h)));
	}

	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		if (locked()) return;
		repaint();
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().scaleObjectFromRectToRect(obr, nbr);
		createPath();
		repaint();
	}

	// every member turns about the centre of the group by the change of rotation
	public void setRotation(float r) {
		if (locked()) return;
		// The centre is taken before turning. Going from rotation 30 to 90 turns every member 60
		// degrees about that centre.
		rotateAboutPointByDegrees(new Point2D.Float(centerX(), centerY()), r - _rotation);
	}

	public void rotateAboutPointByDegrees(Point2D.Float rpt, float deg) {
		if (locked()) return;
		repaint();
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().rotateAboutPointByDegrees(rpt, deg);
		// The rotation keeps the sum applied, so the next setRotation can work out the change.
		_rotation += deg;
		createPath();
		repaint();
	}

	public void mirrorAboutX(float mx) {
		if (locked()) return;
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().mirrorAboutX(mx);
		// Mirroring reverses the sense of angles, so the recorded rotation changes sign: 30
		// becomes -30.
		_rotation = -_rotation;
		createPath();
	}

	public void mirrorAboutY(float my) {
		if (locked()) return;
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().mirrorAboutY(my);
		_rotation = -_rotation;
		createPath();
	}

	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
		createPath();
	}

	public boolean containsPoint(float x, float y) {
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) {
			// A point hits the group when it hits any member. The group's own path is not tested.
			if (en.nextElement().containsPoint(x, y)) return true;
		}
		return false;
	}

	public void draw(Graphics g) {
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().draw(g);
	}

	public void drawToPDF(LXPDFBoxExporter ex) {
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().drawToPDF(ex);
	}

	public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) en.nextElement().addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
	}
}
