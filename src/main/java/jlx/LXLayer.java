// LXLayer: a named layer of shapes in a document; it can be hidden, dimmed and saved with flipped y.
package jlx;

import LXXML.XMLObject;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps its shapes in draw order, so index 0 is drawn first and later shapes cover it. objects()
 * returns the live vector, not a copy.
 */
public class LXLayer implements LXShapeContainer {
	LXLayers _layers;
	Vector<LXShape> _objects;
	String _name;
	boolean _show;
	boolean _dim;
	boolean _flip;

	public LXLayer(LXLayers ls) {
		_layers = ls;
		_objects = new Vector<LXShape>();
		// The constructor does not add itself to ls, so the name counts only layers already added.
		// For example, with two layers in ls the new one is "Layer 3".
		_name = "Layer " + (ls.layers().size() + 1);
		_show = true;
		_dim = false;
		_flip = false;
	}

	/**
	 * The flip flag is read before the shapes, which read their y through flipIfNeeded. A shape
	 * of an unknown class is left out. Missing children keep the defaults.
	 */
	public LXLayer(XMLObject r, LXLayers ls) {
		this(ls);
		XMLObject x = r.oneChildWithIdent("name");
		if (x != null) _name = x.getData();
		x = r.oneChildWithIdent("shown");
		if (x != null) _show = x.getBooleanData();
		x = r.oneChildWithIdent("dimmed");
		if (x != null) _dim = x.getBooleanData();
		x = r.oneChildWithIdent("flip");
		if (x != null) _flip = x.getBooleanData();
		// Shapes are appended in the order they appear in the XML, which restores the stacking
		// that xmlobject wrote.
		Enumeration<XMLObject> en = r.allChildrenWithIdent("shape").elements();
		while (en.hasMoreElements()) {
			LXShape s = LXShape.shapeWithXML(en.nextElement(), this);
			if (s != null) addObject(s);
			else System.out.println("Layer " + _name + ": shape of unknown class left out");
		}
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("layer");
		root.addChild("name", _name);
		root.addChild("shown", _show);
		root.addChild("dimmed", _dim);
		root.addChild("flip", _flip);
		// Shapes are written in draw order, after the flip flag, matching the order the XML
		// constructor reads them back.
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) {
			root.adoptChild(en.nextElement().xmlobject());
		}
		return root;
	}

	public LXLayers layers() { return _layers; }
	public LXDocument document() { return _layers.document(); }

	/**
	 * null when the document has no window.
	 */
	public LXView view() { return document().view(); }

	public Vector<LXShape> objects() { return _objects; }

	public String name() { return _name; }
	public void setName(String n) { _name = n; }

	public boolean show() { return _show; }
	public void setShow(boolean b) { _show = b; }

	public boolean dim() { return _dim; }
	public void setDim(boolean b) { _dim = b; }

	public boolean flip() { return _flip; }
	public void setFlip(boolean b) { _flip = b; }

	/**
	 * Saved y coordinates go through this both ways, so it is its own inverse: with flip set and
	 * a page 792 high, 100 is written as 692 and 692 read back as 100.
	 */
	public float flipIfNeeded(float y) {
		// The flip uses the world height at the time of the call. If the page height differs
		// between saving and reading, flipped points come back shifted by the difference.
		if (_flip) return document().world().size().height - y;
		return y;
	}

	public void addObject(LXShape s) {
		_objects.addElement(s);
	}

	public void addObject(LXShape s, int index) {
		// Any index outside 0..size goes to the end. For example, -1 and size+1 both append, and
		// index size appends through insertElementAt.
		if (index < 0 || index > _objects.size()) _objects.addElement(s);
		else _objects.insertElementAt(s, index);
	}

	public void removeObject(LXShape s) {
		// Only the first occurrence is removed; a shape that is not present leaves the vector
		// unchanged.
		_objects.removeElement(s);
	}

	public int indexOfShape(LXShape s) {
		// Returns -1 when the shape is not in this layer, including when it is inside a group
		// here.
		return _objects.indexOf(s);
	}

	/**
	 * A dimmed layer is drawn at a third of its opacity.
	 */
	public void draw(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		Composite savc = g2.getComposite();
		if (_dim) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
		Enumeration<LXShape> en = _objects.elements();
		while (en.hasMoreElements()) {
			en.nextElement().draw(g);
		}
		// The saved composite is put back so the dimming does not carry over to layers drawn after
		// this one.
		g2.setComposite(savc);
	}

	/**
	 * Adds the shapes that draw themselves in a section, looking inside groups.
	 */
	public void addShapesToBeDrawnInSectionToVector(Vector<LXShape> v) {
		addSectionShapes(_objects, v);
	}

	/**
	 * A group is never added itself and is never asked canDrawInSection; only its members are.
	 * Nested groups are walked depth-first, which keeps their inner order.
	 */
	static void addSectionShapes(Vector<LXShape> sv, Vector<LXShape> v) {
		Enumeration<LXShape> en = sv.elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			if (s instanceof LXGroup) addSectionShapes(((LXGroup)s).objects(), v);
			else if (s.canDrawInSection()) v.addElement(s);
		}
	}
}
