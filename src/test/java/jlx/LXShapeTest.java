/*
 * Shapes are built on the first layer of a new document, so they reach its world space. The test
 * checks EOS magic sheet items, SVG for images, mirroring, scale and translate, and rotation.
 * Handles, dragging through location properties, locking, undo edits and XML round trips are
 * covered too. dloc applies a drag to a handle in the same way as a selection property change from
 * the window.
 */
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import LXXML.XMLObject;
import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.jupiter.api.Test;

// Other shape calls (EOS magic sheet items, SVG, mirroring, transforms) and the shape rules the
// window rests on: handles, dragging, lock, undo, XML
class LXShapeTest {

	static LXLayer layer() {
		return new LXDocument().layers().layers().elementAt(0);
	}

	/**
	 * A U-shaped curve from (0, 0) to (40, 0) with its control points at (0, 20) and (40, 20).
	 */
	static LXCurveShape curve(LXLayer l) {
		LXCurveShape c = new LXCurveShape(l);
		c.setStart(0, 0); c.setEnd(40, 0); c.setControlOne(0, 20); c.setControlTwo(40, 20);
		return c;
	}

	static LXOvalShape oval(LXLayer l, float x, float y, float w, float h) {
		LXOvalShape o = new LXOvalShape(l);
		o.setLocation(x, y);
		o.setSize(w, h);
		return o;
	}

	/**
	 * Sets a location change of dx, dy on handle h. With c true, the tests expect the aspect ratio
	 * kept. Dragging handle 7 by 20 turns 40 by 20 into a height of 30. Dragging handle 2 by -30
	 * turns 60 by 30 into 90 by 45.
	 */
	static void dloc(LXShape s, float dx, float dy, int h, boolean c) {
		s.setWithSelectionProperty(new LXSelectionLocationProperty("dloc", dx, dy, h, c));
	}

	@Test
	void eosItemsSvgMirrorTransformAndRotation() {
		LXLayer l = layer();
		LXOvalShape o = oval(l, 100, 50, 20, 10);
		o.setRotation(30);
		LXCurveShape c = curve(l);
		XMLObject items = new XMLObject("items");
		o.addToEOSMagicSheetItems(items, 0, null);
		c.addToEOSMagicSheetItems(items, 0, null);
		XMLObject e = items.allChildrenWithIdent("item").elementAt(0), cx = items.allChildrenWithIdent("item").elementAt(1);
		assertEquals("Ellipse", e.oneChildWithIdent("type").getData());
		// The item's x is the oval's center, 100 + 20/2, and the rotation carries through.
		assertEquals(110f, e.oneChildWithIdent("x").getFloatData(), 1e-3);
		assertEquals(20, e.oneChildWithIdent("w").getIntData());
		assertEquals(30f, e.oneChildWithIdent("rot").getFloatData());
		assertEquals("Line", cx.oneChildWithIdent("type").getData());
		assertEquals(0f, cx.oneChildWithIdent("rot").getFloatData());
		XMLObject d = cx.oneChildWithIdent("data");
		// The curve's points are given relative to its center x of 20, so its start at 0 becomes
		// -20. The curve is flattened into more than four line points.
		assertEquals(-20f, d.oneChildWithIdent("m").oneChildWithIdent("x").getFloatData(), 1e-3);
		assertTrue(d.allChildrenWithIdent("l").size() > 4);
		c.setDrawFill(true);
		assertEquals("Polygon", c.keyForEOSMagicSheetExport());

		LXImage im = new LXImage(l, new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB));
		im.setLocation(10, 10);
		// An image with no rotation or tint is a bare image element holding PNG data. Rotation and
		// a translucent fill wrap it in a g, with opacity from the fill alpha.
		XMLObject svg = im.svgXML();
		assertEquals("image", svg.ident());
		assertEquals(40f, svg.oneChildWithIdent("width").getFloatData());
		assertTrue(svg.oneChildWithIdent("xlink:href").getData().startsWith("data:image/png;base64,"));
		im.setFillColor(new Color(255, 255, 255, 128));
		im.setRotation(45);
		svg = im.svgXML();
		assertEquals("g", svg.ident());
		XMLObject ix = svg.oneChildWithIdent("image");
		assertTrue(ix.oneChildWithIdent("style").getData().startsWith("opacity:0"));
		assertTrue(ix.oneChildWithIdent("transform").getData().startsWith("rotate(45"));

		c.setLocked(true);
		// Mirroring about x = 50 maps x to 100 - x, and mirroring about y = 10 maps y to 20 - y.
		// The transform then gives x' = 2x - 10 and y' = 2y - 5. For example, start (100, 20)
		// becomes (190, 35), and controlOne (100, 0) becomes (190, -5).
		c.mirrorAboutX(50);
		assertEquals(new Point2D.Float(100, 0), c.start(), "a locked curve is mirrored whole");
		assertEquals(new Point2D.Float(60, 20), c.controlTwo());
		c.mirrorAboutY(10);
		assertEquals(new Point2D.Float(100, 20), c.start());
		c.transformCoordinatesByScaleAndTranslate(2, 10, 5, 0);
		assertEquals(new Point2D.Float(190, 35), c.start());
		assertEquals(new Point2D.Float(190, -5), c.controlOne());
		LXCurveShape r = curve(l);
		r.setRotation(90);
		// The rotated points match a quarter turn about (20, 0): start (0, 0) goes to (20, -20)
		// and end (40, 0) goes to (20, 20).
		assertEquals(20f, r.start().x, 1e-4);
		assertEquals(-20f, r.start().y, 1e-4);
		assertEquals(20f, r.end().y, 1e-4);
		assertEquals(20f, r.controlTwo().y, 1e-4);
		// every shape turns as the image and oval are drawn: +x toward +y on the plan
		LXLine3d w = new LXLine3d(l);
		w.setStart(0, 0); w.setEnd(100, 0);
		w.setRotation(90);
		// The line turns about its midpoint (50, 0), so its end (100, 0) goes to (50, 50).
		assertEquals(50f, w.end().x, 1e-4);
		assertEquals(50f, w.end().y, 1e-4);

		Vector<Point2D.Float> pts = new Vector<Point2D.Float>();
		pts.add(new Point2D.Float(10, 10)); pts.add(new Point2D.Float(30, 10)); pts.add(new Point2D.Float(30, 40));
		LXFaceShape f = new LXFaceShape(o, pts);
		f.createPath();
		assertEquals(20f, f.centerX(), 0.5);
		f.setRotation(120); // 90 on from the oval's 30
		assertTrue(f.path().contains(30, 30), "the right angle at (30, 10) turned to (35, 35)");
		f.mirrorAboutX(100);
		// Mirroring about x = 100 moves the center x from 20 to 180. The center y stays at 25,
		// midway between 10 and 40. Translating x by -10 then gives 170.
		assertEquals(180f, f.centerX(), 0.5);
		assertEquals(25f, f.centerY(), 0.5);
		f.transformCoordinatesByScaleAndTranslate(1, 10, 0, 0);
		assertEquals(170f, f.centerX(), 0.5);
	}

	@Test
	void curveJoinsAPathAtItsStartOrEnd() {
		// The path's current point is (40, 0), the curve's end, so the curve is appended reversed
		// and finishes at its start.
		LXCurveShape c = curve(layer());
		GeneralPath p = new GeneralPath();
		p.moveTo(100, 0);
		p.lineTo(40, 0);
		c.addToPath(p);
		assertEquals(new Point2D.Float(0, 0), p.getCurrentPoint(), "joined at its end, it runs back to its start");
		p = new GeneralPath();
		p.moveTo(100, 0);
		// (0, 20) is a control point and not an endpoint, so the curve is appended in its own
		// direction and finishes at (40, 0).
		p.lineTo(0, 20);
		c.addToPath(p);
		assertEquals(new Point2D.Float(40, 0), p.getCurrentPoint(), "control one is no join");
	}

	@Test
	void handlesDlocResizeLockAndUndo() {
		LXLayer l = layer();
		LXOvalShape o = oval(l, 0, 0, 40, 20);
		// Handle 5 is the bottom middle and handle 7 the right middle. A hit just outside the
		// bottom-right corner finds handle 8, and a point inside the shape finds handle 0.
		assertEquals(new Point2D.Float(20, 20), o.handlePoint(5, 0, 0));
		assertEquals(new Point2D.Float(40, 10), o.handlePoint(7, 0, 0));
		assertEquals(8, o.handleAt(39, 21));
		assertEquals(0, o.handleAt(20, 5));
		assertTrue(o.containsPoint(20, 5));
		assertFalse(o.containsPoint(60, 5));
		// Dragging corner handle 8 grows the size. Handle 1 moves the location and shrinks the
		// size by the same amount. A drag past zero width stops at 0.
		dloc(o, 10, 10, 8, false);
		assertEquals(50f, o.width());
		assertEquals(30f, o.height());
		dloc(o, 10, 5, 1, false);
		assertEquals(new Point2D.Float(10, 5), o.location());
		assertEquals(40f, o.width());
		assertEquals(25f, o.height());
		dloc(o, -100, 0, 8, false);
		assertEquals(0f, o.width());
		LXOvalShape k = oval(l, 0, 0, 40, 20);
		dloc(k, 20, 0, 7, true);
		assertEquals(30f, k.height());
		dloc(k, -30, 0, 2, true);
		assertEquals(new Point2D.Float(-30, 0), k.location());
		assertEquals(45f, k.height());
		LXLineShape ln = new LXLineShape(l);
		ln.setEnd(40, 40);
		assertEquals(2, ln.handleAt(41, 39));
		assertTrue(ln.containsPoint(21, 20));

		// Locked shapes ignore both dragging and setSize, so the location and the width of 90 from
		// before stay.
		k.setLocked(true);
		dloc(k, 5, 5, 0, false);
		k.setSize(1, 1);
		assertEquals(new Point2D.Float(-30, 0), k.location());
		assertEquals(90f, k.width());

		LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", 5, 7, 8, false);
		LXOvalShape u = oval(l, 0, 0, 40, 20);
		u.setWithSelectionProperty(slp);
		// The edit holds the property that was applied. Undo restores 40 by 20, and redo applies 7
		// more height to give 27.
		LXSelectionPropertyEdit pe = new LXSelectionPropertyEdit(u, slp);
		pe.undo();
		assertEquals(40f, u.width());
		assertEquals(20f, u.height());
		pe.redo();
		assertEquals(27f, u.height());

		LXCurveShape c = curve(l);
		// Both undo and redo swap the curve's direction and rebuild its path, as the first path
		// point at x 40 shows.
		LXReversePathEdit re = new LXReversePathEdit(c, null, null, null);
		re.undo();
		assertEquals(new Point2D.Float(40, 0), c.start());
		assertEquals(new Point2D.Float(40, 20), c.controlOne());
		float[] p0 = new float[6];
		c.path().getPathIterator(null).currentSegment(p0);
		assertEquals(40f, p0[0]);
		re.redo();
		assertEquals(new Point2D.Float(0, 0), c.start());
		assertEquals(new Point2D.Float(40, 20), c.controlTwo());
	}

	@Test
	void xmlRoundTripOfBaseKeysGroupsAndInspectorKeys() {
		LXLayer l = layer();
		l.setFlip(true);
		LXOvalShape o = oval(l, 30, 40, 20, 10);
		o.setRotation(15);
		o.setStrokeWidth(2.5f);
		o.setStrokeColor(Color.red);
		o.setDrawFill(false);
		o.setFillColor(new Color(0, 0, 255, 128));
		o.setLineStyle(LXShape.LXLineStyleDashed);
		o.setLocked(true);
		XMLObject x = o.xmlobject();
		// With the layer flipped, the saved y is 792 - 40. shapeWithXML reads it back as 40.
		assertEquals(792f - 40f, x.oneChildWithIdent("y").getFloatData());
		LXShape r = LXShape.shapeWithXML(x, l);
		assertTrue(r instanceof LXOvalShape);
		assertEquals(new Point2D.Float(30, 40), r.location());
		assertEquals(15f, r.rotation());
		assertEquals(2.5f, r.strokeWidth());
		assertEquals(Color.red, r.strokeColor());
		assertFalse(r.drawFill());
		assertEquals(new Color(0, 0, 255, 128), r.fillColor());
		assertEquals(LXShape.LXLineStyleDashed, r.lineStyle());
		assertTrue(r.locked());
		assertEquals(o.path().getBounds(), r.path().getBounds());
		// Without a class child, or with an unknown class, shapeWithXML returns null.
		XMLObject bad = new XMLObject("shape");
		assertNull(LXShape.shapeWithXML(bad, l));
		bad.addChild("class", "LXNoSuchShape");
		assertNull(LXShape.shapeWithXML(bad, l));

		Vector<LXShape> v = new Vector<LXShape>();
		LXPathShape ps = new LXPathShape(l);
		ps.setPath(curve(l).path());
		LXTextField tf = new LXTextField(l);
		tf.setText("Act 1");
		tf.setLocation(5, 60);
		v.add(ps); v.add(tf); v.add(curve(l));
		// The group keeps its children in order and keeps each child's own type and data through
		// XML.
		LXGroup g = (LXGroup)LXShape.shapeWithXML(new LXGroup(l, v).xmlobject(), l);
		assertEquals(3, g.objects().size());
		assertEquals(ps.path().getBounds(), g.objects().elementAt(0).path().getBounds());
		assertEquals("Act 1", ((LXTextField)g.objects().elementAt(1)).text());
		assertEquals(60f, g.objects().elementAt(1).getY(), 1e-3);
		assertEquals(new Point2D.Float(40, 20), ((LXCurveShape)g.objects().elementAt(2)).controlTwo());

		LXOvalShape k = oval(l, 30, 40, 20, 10);
		LXDocumentWorldSpace w = l.document().world();
		// Inspector keys are read and written as world-space strings. An unknown key gives null
		// when read and false when set.
		assertEquals(w.stringFromX(30), k.getValueForKey("loc_x"));
		assertTrue(k.setValueForKey("loc_y", w.stringFromY(70)));
		assertEquals(70f, k.getY(), 0.01);
		assertTrue(k.setValueForKey("width", w.rulerStringFromFloat(35)));
		assertEquals(35f, k.width(), 0.01);
		assertNull(k.getValueForKey("nothing"));
		assertFalse(k.setValueForKey("nothing", "1"));
		LXSelectionProperties sps = new LXSelectionProperties();
		k.addToInspectableProperties(sps, true);
		assertEquals(2, sps.properties().size());
	}
}
