// LXShape: the base of every drawable of the plan. A box (location, size, rotation about its centre)
// whose path createPath builds, stroke and fill, line style, lock, XML, inspector keys, handles,
// dragging, PDF and EOS magic sheet export. Subclasses made of points or paths override the geometry.
package jlx;

import LXXML.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Shapes hold only their container, and find their layer and document by climbing containers. A
 * shape outside any layer therefore has no document, and its inspector keys other than rotate give
 * null.
 */
public abstract class LXShape
{
	/**
	 * Line style codes are saved as ints under lnStyle. The Double and arrow codes get no dash
	 * pattern in stroke, so they are stroked solid there.
	 */
	public static int LXLineStyleSolid = 0;
	public static int LXLineStyleDashed = 1;
	public static int LXLineStyleCenter = 2;
	public static int LXLineStyleShortDashed = 3;
	public static int LXLineStyleHidden = 4;
	public static int LXLineStyleSection = 5;
	public static int LXLineStyleDouble = 6;
	public static int LXLineStyleArrowEnd = 7;
	public static int LXLineStyleArrowStart = 8;
	public static int LXLineStyleArrowBoth = 9;

	// dash patterns, in document units: dash, gap, ...
	public static float[] dash_array = {12.0f, 6.0f};
	/**
	 * Each array alternates dash and gap lengths. The arrays are shared by every shape, so
	 * changing an entry changes the dashes of all shapes.
	 */
	public static float[] cl_dash_array = {24.0f, 6.0f, 6.0f, 6.0f};
	public static float[] hidden_dash_array = {6.0f, 4.0f};
	public static float[] construct_dash_array = {3.0f, 3.0f};
	public static float[] phantom_dash_array = {24.0f, 6.0f, 6.0f, 6.0f, 6.0f, 6.0f};

	LXShapeContainer _container;
	/**
	 * Derived from the box fields and rebuilt by createPath. Code that changes _x, _y, _width,
	 * _height or _rotation directly must call createPath, or drawing, hit tests and bounds go
	 * stale.
	 */
	GeneralPath _path;
	float _x, _y, _width, _height;
	float _rotation;
	boolean _drawStroke = true;
	float _strokeWidth = 1.0f;
	Color _strokeColor = Color.black;
	boolean _drawFill = true;
	Color _fillColor = Color.white;
	int _lineStyle = LXLineStyleSolid;
	boolean _locked = false;
	boolean _isCreating = false;

	public LXShape(LXShapeContainer c) {
		_container = c;
	}

	/**
	 * Made by a tool of the view, which ends the creating state on release. The inspector reads
	 * the selection itself, so clouseau is not kept.
	 */
	public LXShape(LXShapeContainer c, LXInspectorPanel clouseau) {
		this(c);
		_isCreating = true;
	}

	/**
	 * Reads the base keys; missing ones keep their defaults. Fields are set directly, so no
	 * subclass setter runs before the subclass is built. The lock is read last.
	 */
	public LXShape(XMLObject r, LXShapeContainer c) {
		this(c);
		// Every key sits under the shape element. y goes through flipY, which needs the layer
		// reached through c, so this(c) must have set the container first.
		XMLObject x = r.queryOne("<shape><x>");
		if (x != null) _x = x.getFloatData();
		x = r.queryOne("<shape><y>");
		if (x != null) _y = flipY(x.getFloatData());
		x = r.queryOne("<shape><w>");
		if (x != null) _width = x.getFloatData();
		x = r.queryOne("<shape><h>");
		if (x != null) _height = x.getFloatData();
		x = r.queryOne("<shape><rotate>");
		if (x != null) _rotation = x.getFloatData();
		x = r.queryOne("<shape><drawSt>");
		if (x != null) _drawStroke = x.getBooleanData();
		x = r.queryOne("<shape><stWidth>");
		if (x != null) _strokeWidth = x.getFloatData();
		x = r.queryOne("<shape><stColor>");
		// An unparsable colour string keeps the default colour instead of setting null.
		if (x != null && LXColorEntry.colorWithString(x.getData()) != null) _strokeColor = LXColorEntry.colorWithString(x.getData());
		x = r.queryOne("<shape><drawFl>");
		if (x != null) _drawFill = x.getBooleanData();
		x = r.queryOne("<shape><flColor>");
		if (x != null && LXColorEntry.colorWithString(x.getData()) != null) _fillColor = LXColorEntry.colorWithString(x.getData());
		x = r.queryOne("<shape><lnStyle>");
		if (x != null) _lineStyle = x.getIntData();
		// The path is built once, after every box field has been read, because it depends on all
		// of them.
		createPath();
		x = r.queryOne("<shape><lock>");
		if (x != null) _locked = x.getBooleanData();
	}

	/**
	 * Makes the shape named by r's class child (jlx. + name) through its (XMLObject,
	 * LXShapeContainer) constructor; null for an unknown class.
	 */
	public static LXShape shapeWithXML(XMLObject r, LXShapeContainer c) {
		XMLObject cx = r.oneChildWithIdent("class");
		if (cx == null) return null;
		try {
			// The class child holds a simple name. It is trimmed and given the jlx package prefix,
			// so only classes in that package can be made.
			Class<?> k = Class.forName("jlx." + cx.getData().trim());
			// A name that resolves to a class outside the shape hierarchy gives null rather than a
			// cast failure.
			if (!LXShape.class.isAssignableFrom(k)) return null;
			// Any reflection failure is caught below, printed and turned into null. This covers a
			// missing (XMLObject, LXShapeContainer) constructor or an exception thrown inside it.
			return (LXShape)k.getConstructor(XMLObject.class, LXShapeContainer.class).newInstance(r, c);
		} catch (Exception e) {
			System.out.println("shape not read: " + cx.getData() + " " + e);
			return null;
		}
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("shape");
		addClassToXML(root);
		root.addChild("x", getX());
		// y is written through the same flipY that the XML constructor reads with, so saving and
		// then loading keeps the location.
		root.addChild("y", flipY(getY()));
		root.addChild("w", width());
		root.addChild("h", height());
		root.addChild("rotate", rotation());
		root.addChild("drawSt", drawStroke());
		root.addChild("stWidth", strokeWidth());
		root.addChild("stColor", LXColorEntry.stringWithColor(strokeColor()));
		root.addChild("drawFl", drawFill());
		root.addChild("flColor", LXColorEntry.stringWithColor(fillColor()));
		root.addChild("lnStyle", lineStyle());
		root.addChild("lock", locked());
		return root;
	}

	public void addClassToXML(XMLObject r) {
		// getSimpleName carries no package, which matches the jlx prefix that shapeWithXML adds
		// back.
		r.addChild("class", getClass().getSimpleName());
	}

	// y as saved: through the layer's flip, none without a layer
	float flipY(float y) {
		LXLayer l = layer();
		return (l == null) ? y : l.flipIfNeeded(y);
	}

	/**
	 * Copies the base properties of s (the path as a copy).
	 */
	public void setWithShape(LXShape s) {
		_x = s._x;
		_y = s._y;
		_width = s._width;
		_height = s._height;
		_rotation = s._rotation;
		_drawStroke = s._drawStroke;
		_strokeWidth = s._strokeWidth;
		_strokeColor = s._strokeColor;
		_drawFill = s._drawFill;
		_fillColor = s._fillColor;
		_lineStyle = s._lineStyle;
		_locked = s._locked;
		// The path is cloned so the two shapes never share one GeneralPath object. The container
		// is not copied, so the receiver keeps its own.
		_path = (s.path() == null) ? null : (GeneralPath)s.path().clone();
	}

	/**
	 * A new shape of the same class in c, set with this one.
	 */
	public LXShape copyInContainer(LXShapeContainer c) {
		try {
			// Needs a public constructor taking only the container; a class without one prints the
			// error and gives null. The copy's container is c, not this shape's.
			LXShape ns = getClass().getConstructor(LXShapeContainer.class).newInstance(c);
			ns.setWithShape(this);
			return ns;
		} catch (Exception e) {
			System.out.println("shape not copied: " + e);
			return null;
		}
	}

	//container, layer, document//
	public LXShapeContainer container() { return _container; }
	public void setContainer(LXShapeContainer c) { _container = c; }

	public LXLayer layer() {
		// A shape inside another shape reaches its layer through that shape, recursively. A chain
		// that ends in neither a layer nor a shape gives null.
		if (_container instanceof LXLayer) return (LXLayer)_container;
		if (_container instanceof LXShape) return ((LXShape)_container).layer();
		return null;
	}

	public LXDocument document() {
		LXLayer l = layer();
		return (l == null) ? null : l.document();
	}

	public void repaint() {
		LXLayer l = layer();
		// Only the draw bounds are repainted, and nothing happens without a layer or a view.
		if (l != null && l.view() != null) l.view().repaint(drawBounds());
	}

	public void repaintAll() {
		LXLayer l = layer();
		if (l != null && l.view() != null) l.view().repaint();
	}

	//style//
	public boolean drawStroke() { return _drawStroke; }
	public float strokeWidth() { return _strokeWidth; }
	/**
	 * Repainted before and after because drawBounds depends on the stroke width. The first call
	 * covers the old area and the second the new one.
	 */
	public void setStrokeWidth(float w) { repaint(); _strokeWidth = w; createPath(); repaint(); }
	public Color strokeColor() { return _strokeColor; }
	public void setStrokeColor(Color c) { _strokeColor = c; repaint(); }
	public boolean drawFill() { return _drawFill; }
	public void setDrawFill(boolean b) { _drawFill = b; repaint(); }
	public Color fillColor() { return _fillColor; }
	public void setFillColor(Color c) { _fillColor = c; repaint(); }
	public int lineStyle() { return _lineStyle; }
	public void setLineStyle(int ls) { repaint(); _lineStyle = ls; createPath(); repaint(); }
	/**
	 * The alpha is scaled to 0..1, so 255 gives 1.0 (opaque) and 0 gives 0.0.
	 */
	public float strokeTransparency() { return _strokeColor.getAlpha() / 255.0f; }
	public float fillTransparency() { return _fillColor.getAlpha() / 255.0f; }

	// a section cut is shown lighter than the plan fill
	public Color fillColorForSection() { return GraphicUtil.lighterColor(fillColor(), 0.5f); }

	public boolean locked() { return _locked; }
	public void setLocked(boolean b) { _locked = b; }
	public boolean isCreating() { return _isCreating; }

	//geometry: the box//
	public float getX() { return _x; }
	public float getY() { return _y; }
	public float width() { return _width; }
	public float height() { return _height; }
	public float rotation() { return _rotation; }
	public float centerX() { return getX() + width() / 2; }
	public float centerY() { return getY() + height() / 2; }
	/**
	 * Rounded to whole units, so a 10.5 by 3.4 box gives 11 by 3.
	 */
	public Dimension size() { return new Dimension(Math.round(width()), Math.round(height())); }

	public Point2D.Float location() { return new Point2D.Float(getX(), getY()); }

	public void setLocation(Point2D.Float p) { setLocation(p.x, p.y); }

	// geometry setters do nothing while the shape is locked
	public void setLocation(float x, float y) {
		if (locked()) return;
		// The old area is repainted before the fields change and the new area after, so no trace
		// of the former position is left on screen.
		repaint();
		_x = x;
		_y = y;
		createPath();
		repaint();
	}

	public void offsetLocation(float dx, float dy) {
		if (locked()) return;
		repaint();
		_x += dx;
		_y += dy;
		createPath();
		repaint();
	}

	public void centerOnPoint(Point2D.Float pt) {
		// Moves by the distance from the current centre, so the size stays and the centre lands on
		// pt. For example, a centre of (15, 10) and a pt of (40, 40) move the shape by (25, 30).
		offsetLocation(pt.x - centerX(), pt.y - centerY());
	}

	public void setSize(float w, float h) {
		if (locked()) return;
		repaint();
		_width = w;
		_height = h;
		createPath();
		repaint();
	}

	/**
	 * Both go through setSize, so they also do nothing while the shape is locked.
	 */
	public void setWidth(float w) { setSize(w, height()); }
	public void setHeight(float h) { setSize(width(), h); }

	// turns by the change of rotation about the centre
	public void setRotation(float r) {
		if (locked()) return;
		repaint();
		// Only the difference is passed because rotateAboutPointByDegrees adds to _rotation; going
		// from 30 to 45 turns by 15. The assignment after it then stores r itself.
		rotateAboutPointByDegrees(new Point2D.Float(centerX(), centerY()), r - _rotation);
		_rotation = r;
		repaint();
	}

	/**
	 * Turns the shape by deg about rpt, in the sense of AffineTransform.getRotateInstance: the
	 * centre moves round rpt the same way and the rotation grows by deg.
	 */
	public void rotateAboutPointByDegrees(Point2D.Float rpt, float deg) {
		if (locked()) return;
		Point2D.Float c = new Point2D.Float(centerX(), centerY());
		// Only the centre is carried round rpt; the width and height stay. When rpt is the centre,
		// the shape does not move and only the rotation changes.
		Point2D.Float nc = GraphicUtil.rotatePointAboutPointByDegrees(c, rpt, -deg);
		_rotation += deg;
		offsetLocation(nc.x - c.x, nc.y - c.y);
		createPath();
	}

	public GeneralPath path() { return _path; }
	public void setPath(GeneralPath p) { _path = p; }

	/**
	 * The box as a rectangle turned by rotation() about its centre.
	 */
	public void createPath() {
		GeneralPath p = new GeneralPath(new Rectangle2D.Float(getX(), getY(), width(), height()));
		// A zero rotation skips the transform, so the path is the plain rectangle.
		if (rotation() != 0.0f) {
			p.transform(AffineTransform.getRotateInstance(Math.toRadians(rotation()), centerX(), centerY()));
		}
		setPath(p);
	}

	public Rectangle bounds() {
		// With a path, the bounds are those of the turned rectangle rounded out to whole units. A
		// rotated box therefore has larger bounds than its width by height.
		if (path() != null) return path().getBounds();
		return new Rectangle2D.Float(getX(), getY(), width(), height()).getBounds();
	}

	public Rectangle drawBounds() {
		Rectangle r = bounds();
		// The margin covers the stroke and the handles drawn round a selected shape. A stroke of 1
		// and a handle size of 6 grow each side by 7.
		int g = (int)Math.ceil(strokeWidth() + handleSize());
		r.grow(g, g);
		return r;
	}

	/**
	 * Mirrors about the vertical line x = mx: the centre is reflected and the turning sense flips.
	 */
	public void mirrorAboutX(float mx) {
		if (locked()) return;
		_rotation = -_rotation;
		// For example, an mx of 100 and a centre x of 60 move the shape by 80, putting the centre
		// at 140; the size stays.
		offsetLocation(2.0f * (mx - centerX()), 0.0f);
		createPath();
	}

	public void mirrorAboutY(float my) {
		if (locked()) return;
		_rotation = -_rotation;
		// Works the same along y. For example, a my of 0 and a centre y of 25 move the shape by
		// -50.
		offsetLocation(0.0f, 2.0f * (my - centerY()));
		createPath();
	}

	/**
	 * Each point p becomes p * sc - (x, y); done even when locked. opt is for subclasses.
	 */
	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		// For example, sc 2 with (x, y) = (10, 0) takes a box at (5, 3) sized 4 by 6 to (0, 6)
		// sized 8 by 12.
		_x = _x * sc - x;
		_y = _y * sc - y;
		_width *= sc;
		_height *= sc;
		createPath();
		// The whole view is repainted, since the old and new areas can differ in scale as well as
		// in place.
		repaintAll();
	}

	public Point2D.Float scalePointFromRectToRect(Point2D.Float p, Rectangle obr, Rectangle nbr) {
		// A source rect with zero width or height leaves that axis unscaled, which avoids dividing
		// by zero. For example, mapping from (0, 0, 100, 50) to (10, 10, 200, 100) takes the point
		// (50, 25) to (110, 60).
		float sx = (obr.width == 0) ? 1.0f : (float)nbr.width / obr.width;
		float sy = (obr.height == 0) ? 1.0f : (float)nbr.height / obr.height;
		return new Point2D.Float(nbr.x + (p.x - obr.x) * sx, nbr.y + (p.y - obr.y) * sy);
	}

	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		Point2D.Float a = scalePointFromRectToRect(new Point2D.Float(getX(), getY()), obr, nbr);
		Point2D.Float b = scalePointFromRectToRect(new Point2D.Float(getX() + width(), getY() + height()), obr, nbr);
		// Both corners are mapped and the size is taken from their difference. setSize and
		// setLocation both do nothing on a locked shape.
		setSize(b.x - a.x, b.y - a.y);
		setLocation(a.x, a.y);
	}

	public void scaleObjectFromRectToRect(Rectangle obr, Rectangle nbr) {
		// The base shape is fully described by its box, so scaling the box is enough here.
		scaleBoundsFromRectToRect(obr, nbr);
	}

	//drawing//
	public Stroke stroke() {
		int ls = lineStyle();
		float[] da = null;
		// Solid, Double, the arrow styles and any unknown code get no dash array and fall through
		// to a plain stroke.
		if (ls == LXLineStyleDashed) da = dash_array;
		else if (ls == LXLineStyleCenter) da = cl_dash_array;
		else if (ls == LXLineStyleShortDashed) da = hidden_dash_array;
		else if (ls == LXLineStyleHidden) da = construct_dash_array;
		else if (ls == LXLineStyleSection) da = phantom_dash_array;
		if (da == null) return new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		// The miter limit is 10 and the dash phase is 0, so every dashed line starts with a full
		// dash at its first point.
		return new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, da, 0.0f);
	}

	public void draw(Graphics g) {
		GeneralPath p = path();
		Rectangle cr = g.getClipBounds();
		// A shape outside the clip area is skipped. The draw bounds are tested rather than the
		// path bounds, so a stroke or handle at the clip edge still counts. Nothing is drawn
		// without a path.
		if (p == null || (cr != null && !cr.intersects(drawBounds()))) return;
		Graphics2D g2 = (Graphics2D)g;
		Stroke sk = g2.getStroke();
		if (drawFill()) {
			g2.setColor(fillColor());
			g2.fill(p);
		}
		if (drawStroke()) {
			g2.setColor(strokeColor());
			g2.setStroke(stroke());
			g2.draw(p);
		}
		// Only the stroke is restored; the colour is left as the last one set here.
		g2.setStroke(sk);
	}

	public void drawToPDF(LXPDFBoxExporter ex) {
		ex.beginAddLXShape();
		ex.addLXShapeToPDF(this);
		ex.endAddLXShape();
	}

	//section: a plain 2-D shape has no section view//
	public boolean canDrawInSection() { return false; }
	public void drawInSection(Graphics g, LXSectionLayer sl) { }
	public void drawToSectionPDF(LXPDFBoxSectionExporter ex, LXSectionLayer sl) { }

	// the near edge of the bounds: y edges for a front section, x edges for a side one
	public float z2DForSectionLayer(LXSectionLayer sl) {
		Rectangle br = bounds();
		// For example, bounds of (10, 20, 30, 40) give 20 for a front section, 60 for a reversed
		// front, 40 for a side and 10 for a reversed side.
		if (sl.isFront()) return sl.isReversed() ? br.y + br.height : br.y;
		return sl.isReversed() ? br.x : br.x + br.width;
	}

	//handles: 1 top-left, 2 left-middle, 3 bottom-left, 4 top-middle, 5 bottom-middle,
	//6 top-right, 7 right-middle, 8 bottom-right//
	public float handleSize() { return 6.0f; }
	public int numberOfHandles() { return 8; }

	public Point2D.Float handlePoint(int which, float x, float y) {
		// An out-of-range number returns (x, y) itself, while in-range handles ignore x and y.
		if (which < 1 || which > 8) return new Point2D.Float(x, y);
		// Columns and rows run 0, 1, 2 for the near edge, the middle and the far edge, so handle 8
		// gives (x + w, y + h). The points lie on the unturned box, so on a rotated shape they do
		// not follow the drawn outline.
		int col = (which <= 3) ? 0 : ((which <= 5) ? 1 : 2);
		int row = (which == 4 || which == 1 || which == 6) ? 0 : ((which == 2 || which == 7) ? 1 : 2);
		return new Point2D.Float(getX() + col * width() / 2, getY() + row * height() / 2);
	}

	/**
	 * The number of the first handle within handleSize()/2 of (x, y), 0 for none.
	 */
	public int handleAt(float x, float y) {
		float hs = handleSize() / 2;
		for (int i = 1; i <= numberOfHandles(); i++) {
			// Handles are tested in number order, so where two overlap on a small box the lower
			// number wins.
			Point2D.Float hp = handlePoint(i, x, y);
			if (Math.abs(hp.x - x) <= hs && Math.abs(hp.y - y) <= hs) return i;
		}
		return 0;
	}

	public void drawHandles(Graphics g) {
		int hs = (int)handleSize();
		for (int i = 1; i <= numberOfHandles(); i++) {
			Point2D.Float hp = handlePoint(i, 0, 0);
			// The square is centred on the handle point. drawRect covers hs + 1 pixels, so the
			// black border reaches one pixel past the white fill.
			int hx = Math.round(hp.x) - hs / 2;
			int hy = Math.round(hp.y) - hs / 2;
			g.setColor(Color.white);
			g.fillRect(hx, hy, hs, hs);
			g.setColor(Color.black);
			g.drawRect(hx, hy, hs, hs);
		}
	}

	// inside the path, or on its outline (a few units either side of the stroke)
	public boolean containsPoint(float x, float y) {
		GeneralPath p = path();
		if (p == null) return false;
		if (p.contains(x, y)) return true;
		// The outline test uses a stroke 4 units wider than the shape's own, which reaches
		// (strokeWidth + 4) / 2 on each side of the path. A stroke width of 1 gives 2.5.
		return new BasicStroke(strokeWidth() + 4.0f).createStrokedShape(p).contains(x, y);
	}

	//dragging and selection properties//
	public void mouseDragged(float x, float y, boolean constrain, LXView v) {
		LXView.setMouseWasDragged(true);
		// The pointer is snapped and the step is measured from the previous anchor, which is then
		// moved to the snapped point. Each drag event applies only its own step, and the steps add
		// up to the whole drag.
		float npx = v.snapX(x);
		float npy = v.snapY(y);
		float dx = npx - (float)LXView.dragAnchor().getX();
		float dy = npy - (float)LXView.dragAnchor().getY();
		LXView.setDragAnchor(npx, npy);
		int ds = LXView.dragState();
		// Drag state 0 moves every selected shape. Any other value is the handle being dragged and
		// changes only this shape. Each step records its own edit, which the manager gathers when
		// a group edit is open.
		if (ds == 0) {
			v.selectionManager().offsetSelection(dx, dy);
		} else {
			LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, constrain);
			setWithSelectionProperty(slp);
			v.selectionManager().addEdit(new LXSelectionPropertyEdit(this, slp));
		}
	}

	public void setWithSelectionProperty(LXSelectionProperty sp) {
		// Only a location property with the dloc key is a move. Any other property, including a
		// location one under another key, goes through setValueForKey as text.
		if (sp instanceof LXSelectionLocationProperty && sp.key().equals("dloc")) {
			setDlocationSelectionProperty((LXSelectionLocationProperty)sp);
		} else {
			setValueForKey(sp.key(), sp.value());
		}
	}

	/**
	 * Handle 0 moves the shape; a handle moves its edges of the box, which cannot turn inside out.
	 * With constrain, constrainRectangle keeps the aspect: side handles keep the width or height
	 * they set, corners adjust the smaller side. The opposite edges stay put. Nothing while locked.
	 */
	public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
		if (locked()) return;
		int h = slp.getHandle();
		if (h == 0) {
			offsetLocation(slp.getX(), slp.getY());
			return;
		}
		if (h < 1 || h > 8) return;
		// The right and bottom edges are taken before the change so that the opposite edge can be
		// kept when a left or top handle moves.
		float x = getX(), y = getY(), w = width(), ht = height();
		float right = x + w, bottom = y + ht;
		boolean left = (h <= 3), top = (h == 1 || h == 4 || h == 6);
		// Left handles grow the width as the edge moves left and right handles as it moves right.
		// Handles 4 and 5 leave the width alone, and Math.max stops it at zero.
		if (left) w = Math.max(0.0f, w - slp.getX());
		else if (h >= 6) w = Math.max(0.0f, w + slp.getX());
		if (top) ht = Math.max(0.0f, ht - slp.getY());
		else if (h == 3 || h == 5 || h == 8) ht = Math.max(0.0f, ht + slp.getY());
		int how = (h == 2 || h == 7) ? 0 : ((h == 4 || h == 5) ? 1 : 2);
		Rectangle2D r = constrainRectangle(x, y, w, ht, slp.constrain(), how);
		w = (float)r.getWidth();
		ht = (float)r.getHeight();
		setSize(w, ht);
		// For example, handle 1 on a box at (10, 10) sized 40 by 20 with a move of (5, 5) gives 35
		// by 15 at (15, 15).
		setLocation(left ? right - w : x, top ? bottom - ht : y);
	}

	/**
	 * With c, keeps the current aspect: how 0 keeps the width, 1 the height, other values adjust
	 * the smaller side.
	 */
	public Rectangle2D constrainRectangle(float x, float y, float w, float h, boolean c, int how) {
		float rw = w, rh = h;
		// A current box with zero width or height has no aspect, so the size is left as asked. For
		// example, a 40 by 20 box has aspect 2, and how 0 with a width of 50 gives a height of 25.
		if (c && width() > 0 && height() > 0) {
			float aspect = width() / height();
			if (how == 0) rh = rw / aspect;
			else if (how == 1) rw = rh * aspect;
			else if (rw > rh) rw = rh * aspect;
			else rh = rw / aspect;
		}
		return new Rectangle2D.Float(x, y, rw, rh);
	}

	//inspector keys: loc_x, loc_y, width, height, rotate//
	public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
		sps.addSelectionProperty(new LXSelectionProperty("loc_x", getValueForKey("loc_x")));
		sps.addSelectionProperty(new LXSelectionProperty("loc_y", getValueForKey("loc_y")));
		// With multiple shapes, only the location entries are offered; the size and rotation
		// entries are left out.
		if (multiple) return;
		sps.addSelectionProperty(new LXSelectionProperty("width", getValueForKey("width")));
		sps.addSelectionProperty(new LXSelectionProperty("height", getValueForKey("height")));
		sps.addSelectionProperty(new LXSelectionProperty("rotate", getValueForKey("rotate")));
	}

	public String getValueForKey(String key) {
		if (key == null) return null;
		if (key.equals("rotate")) return Float.toString(rotation());
		// Rotation needs no document, so it is answered first. Every other key needs the
		// document's world and gives null without one, as does an unknown key.
		if (document() == null) return null;
		LXDocumentWorldSpace world = document().world();
		if (key.equals("loc_x")) return world.stringFromX(location().x);
		if (key.equals("loc_y")) return world.stringFromY(location().y);
		if (key.equals("width")) return world.rulerStringFromFloat(width());
		if (key.equals("height")) return world.rulerStringFromFloat(height());
		return null;
	}

	// the inverses of what getValueForKey shows
	public boolean setValueForKey(String key, String value) {
		if (key == null) return false;
		if (key.equals("rotate")) {
			setRotation(XMLObject.safeParseFloat(value));
			return true;
		}
		if (document() == null) return false;
		LXDocumentWorldSpace world = document().world();
		if (key.equals("loc_x")) {
			// The typed value is read with its units and offset by the world origin, turning
			// inspector text back into a plan coordinate. loc_y also passes through the world's y
			// flip. Only the changed coordinate is replaced.
			setLocation(world.floatWithUnitsString(value) + world.originX(), location().y);
		} else if (key.equals("loc_y")) {
			setLocation(location().x, world.flipYIfNeeded(world.floatWithUnitsString(value) + world.originY()));
		} else if (key.equals("width")) {
			setWidth(world.floatWithUnitsString(value));
		} else if (key.equals("height")) {
			setHeight(world.floatWithUnitsString(value));
		} else {
			return false;
		}
		// Returns true once a known key is handled, even when a lock stopped the change.
		return true;
	}

	//EOS magic sheet export//
	public String keyForEOSMagicSheetExport() { return null; }
	public Dimension sizeForETCMagicRect() { return size(); }
	public float rotationForETCMagic() { return rotation(); }
	public void addToEOSMagicSheetItemData(XMLObject datax) { }

	public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		// The public method only forwards, so a subclass that overrides it can still reach the
		// base item writer directly.
		_addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
	}

	/**
	 * One <item> with type (keyForEOSMagicSheetExport; shapes without a key add nothing), the
	 * centre of the path bounds, size, rotation and a <data> child the subclass fills. symbolMode
	 * and symdir are for lights drawn as symbols: a plain shape is exported as itself.
	 */
	public void _addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
		String key = keyForEOSMagicSheetExport();
		if (key == null) return;
		Point2D.Float c = new Point2D.Float(centerX(), centerY());
		// When there is a path, the centre of its bounds is used. For the rectangle turned about
		// its centre, this is the box centre up to float rounding.
		if (path() != null) {
			Rectangle2D b = path().getBounds2D();
			c.setLocation(b.getCenterX(), b.getCenterY());
		}
		Dimension sz = sizeForETCMagicRect();
		XMLObject item = itemsx.addChild("item");
		item.addChild("type", key);
		// Coordinates are written as they are, without the flipY used for the plan XML.
		item.addChild("x", c.x);
		item.addChild("y", c.y);
		item.addChild("w", sz.width);
		item.addChild("h", sz.height);
		item.addChild("rot", rotationForETCMagic());
		// The data child is always added, and it stays empty unless a subclass fills it.
		addToEOSMagicSheetItemData(item.addChild("data"));
	}
}
