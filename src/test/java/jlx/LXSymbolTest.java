/*
 * Checks LXSymbol in three ways: symbols read from the symbols.xml resource through
 * LXSymbolLibrary, a symbol built from an LXPathShape, and symbols drawn as paths or expanded into
 * LXGroup copies of their group. The helper segs turns a path into its list of segment types, and
 * sym turns rows of {x, y, op} into a symbol, so most assertions compare segment kinds and
 * whole-number bounds. Each test makes its own document and puts its shapes on that document's
 * first layer.
 */
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import LXXML.XMLObject;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.*;
import java.util.Vector;
import org.junit.jupiter.api.Test;

// Symbols from the palette resource, from a path shape, as paths and as groups; point ops
class LXSymbolTest {

	/**
	 * Keeps only the segment type codes, in path order; each segment's coordinates go into a new
	 * array that is then dropped.
	 */
	static Vector<Integer> segs(GeneralPath p) {
		Vector<Integer> v = new Vector<Integer>();
		for (PathIterator pit = p.getPathIterator(null); !pit.isDone(); pit.next()) v.add(pit.currentSegment(new float[6]));
		return v;
	}

	/**
	 * Each row is x, y and op, and op is cut to an int; the ops used below are 0 and 1 for points
	 * and 4, 5, 6 for a cubic.
	 */
	static LXSymbol sym(float[][] pts) {
		LXSymbol s = new LXSymbol();
		for (float[] p : pts) {
			LXSymbolPoint sp = new LXSymbolPoint();
			sp.setX(p[0]);
			sp.setY(p[1]);
			sp.setOp((int)p[2]);
			s.points().add(sp);
		}
		return s;
	}

	@Test
	void symbolsFromXMLAndPathShapeAsPathsAndGroups() {
		LXLayer l = new LXDocument().layers().layers().elementAt(0);
		// The resource holds four symbols, and the tooltip at index 3 is boom.
		LXSymbolLibrary lib = new LXSymbolLibrary(XMLObject.readXML(getClass().getResourceAsStream("/jlx/symbols.xml"), null));
		assertEquals(4, lib.symbols().size());
		assertEquals("boom", lib.toolTipTextForIndex(3));
		// par is read through the copy constructor: it has 13 points, fills a 20 by 20 box centred
		// on the origin and ends with a cubic.
		LXSymbol par = new LXSymbol(lib.symbolForID("par"));
		assertEquals(13, par.points().size());
		assertEquals(new Rectangle(-10, -10, 20, 20), par.path().getBounds());
		assertEquals(PathIterator.SEG_CUBICTO, (int)segs(par.path()).lastElement());
		// radians about the symbol centre, then to the point; pathForDXF has only lines
		Rectangle r = lib.symbolForID("rectangle").pathAtPointWithRotation(new Point2D.Float(100, 50), Math.PI / 2).getBounds();
		// A 24 by 12 rectangle turned a quarter turn about its centre becomes 12 by 24, centred on
		// (100, 50).
		assertEquals(new Rectangle(94, 38, 12, 24), r);
		// The fit ratio is min(29/24, 29/12) = 1.21, which the cap of 0.5 overrides, so 24 by 12
		// shrinks to 12 by 6 around the point.
		assertEquals(new Rectangle(94, 47, 12, 6), lib.symbolForID("rectangle").pathAtPointWithSize(new Point2D.Float(100, 50), new Dimension(29, 29), 0.5f).getBounds());
		assertTrue(segs(lib.symbolForID("arrow").path()).contains(PathIterator.SEG_CUBICTO));
		assertFalse(segs(lib.symbolForID("arrow").pathForDXF()).contains(PathIterator.SEG_CUBICTO));
		// pathForDXF flattens the arrow's curves into straight segments, so it has more than eight
		// of them.
		assertTrue(segs(lib.symbolForID("arrow").pathForDXF()).size() > 8);

		// a closed line subpath and a cubic, the shape moved to centre on the origin
		GeneralPath p = new GeneralPath();
		p.moveTo(10, 10); p.lineTo(30, 10); p.lineTo(30, 30); p.closePath();
		p.moveTo(40, 10); p.curveTo(50, 0, 60, 0, 70, 10);
		LXPathShape ps = new LXPathShape(l);
		ps.setPath(p);
		LXSymbol s = new LXSymbol(LXSymbol.symbolWithPathShape(ps));
		// The square's moveTo, two lineTos and closePath give 0, 1, 1, 1, with the close turned
		// into a line back to the first point, so points 0 and 3 share x. The curve's three points
		// give 4, 5, 6.
		int[] ops = {0, 1, 1, 1, 0, 4, 5, 6};
		for (int i = 0; i < ops.length; i++) assertEquals(ops[i], s.points().elementAt(i).op());
		assertEquals(s.points().elementAt(0).x(), s.points().elementAt(3).x());
		// The path spans x 10 to 70, which is 60 wide, so centring it gives -30 to 30. The path
		// shape itself is moved as well, so its centre is now near 0.
		assertEquals(-30f, s.minX());
		assertEquals(30f, s.maxX());
		assertEquals(0.0, ps.bounds().getCenterX(), 0.5);

		// groups: copies placed at the point, turned (rotate - 90), scaled or fitted
		LXSymbol boom = lib.symbolForID("boom");
		assertEquals(new Rectangle(-14, -8, 28, 16), boom.group(l).bounds());
		assertEquals(-14f, boom.minX());
		assertEquals(8f, boom.maxY());
		Point2D.Float pt = new Point2D.Float(200, 100);
		// 180 less 90 is a quarter turn, so the 28 by 16 group stands 16 wide by 28 high, centred
		// on (200, 100).
		assertEquals(new Rectangle(192, 86, 16, 28), boom.group(pt, 180.0, l).bounds());
		assertEquals(new Rectangle(184, 72, 32, 56), boom.group(pt, 180.0, 2.0, l).bounds());
		// Fitting into 14 by 14 with a cap of 1 takes min(14/28, 14/16) = 0.5, so the copy is 14
		// by 8 and unturned.
		LXGroup g = boom.group(pt, new Dimension(14, 14), 1.0f, l);
		assertEquals(new Rectangle(193, 96, 14, 8), g.bounds());
		assertEquals(2, g.objects().size());
		// The copied shapes belong to the new group.
		assertSame(g, g.objects().elementAt(0).container());
		// Making copies leaves the symbol's own group unchanged.
		assertEquals(new Rectangle(-14, -8, 28, 16), boom.group(l).bounds());
		assertTrue(boom.xmlobject().queryOne("<symbol><group><shape><shape><class>") != null);
	}

	@Test
	void groupSymbolTurnsAsPointSymbolWithItsFaceInPlace() {
		LXLayer l = new LXDocument().layers().layers().elementAt(0);
		LXLineShape bar = new LXLineShape(l);
		bar.setStart(0, 0); bar.setEnd(20, 0);
		Vector<Point2D.Float> pts = new Vector<Point2D.Float>();
		pts.add(new Point2D.Float(18, -2)); pts.add(new Point2D.Float(22, -2)); pts.add(new Point2D.Float(22, 2)); pts.add(new Point2D.Float(18, 2));
		LXFaceShape face = new LXFaceShape(bar, pts);
		face.createPath();
		LXSymbol s = new LXSymbol();
		// The group is set through the field, not read from XML.
		s.group = new LXGroup(l, new Vector<LXShape>(java.util.List.of(bar, face)));
		Point2D.Float pt = new Point2D.Float(100, 100);
		LXGroup g = s.group(pt, 180.0, l);
		// the group's centre is (11, 0): the bar's end lies 9 along +x, as in this point symbol
		Point2D end = sym(new float[][] {{-11, 0, 0}, {9, 0, 1}}).pathAtPointWithRotation(pt, Math.PI / 2).getCurrentPoint();
		Point2D.Float gend = ((LXLineShape)g.objects().elementAt(0)).end();
		assertEquals(end.getX(), gend.x, 1e-3);
		assertEquals(end.getY(), gend.y, 1e-3);
		// The face shape follows its bar, staying within 1 unit of the bar's moved end.
		LXShape gface = g.objects().elementAt(1);
		assertEquals(gend.x, gface.centerX(), 1);
		assertEquals(gend.y, gface.centerY(), 1);
	}

	@Test
	void pointOpsFitScaleAndEmptySymbols() {
		// a line with nothing before it starts the path; 4 and 5 wait for 6
		LXSymbol s = sym(new float[][] {{0, 0, 1}, {10, 0, 1}, {10, 5, 4}, {5, 10, 5}, {0, 10, 6}});
		// The first line has no point before it, so it becomes a moveTo at (0,0). Then comes a
		// line to (10,0), and the 4, 5, 6 rows become one cubic, which makes three segments.
		assertEquals(3, segs(s.path()).size());
		float[] c = new float[6];
		PathIterator pit = s.path().getPathIterator(null);
		// Skip the move and the line to reach the cubic.
		pit.next(); pit.next();
		assertEquals(PathIterator.SEG_CUBICTO, pit.currentSegment(c));
		assertArrayEquals(new float[] {10, 5, 5, 10, 0, 10}, c);
		// Each point writes as a pt element with an op child; a new point writes no op child.
		XMLObject px = s.points().elementAt(2).xmlobject();
		assertEquals("pt", px.ident());
		assertEquals(4, px.oneChildWithIdent("op").getIntData());
		assertNull(new LXSymbolPoint().xmlobject().oneChildWithIdent("op"));

		// the smaller fit ratio, capped; a flat side keeps its ratio at 1
		LXSymbol r = sym(new float[][] {{0, 0, 0}, {20, 10, 1}});
		// A 20 by 10 box fits 29 by 29 at min(29/20, 29/10) = 1.45, which is under the cap of 5.
		// With a cap of 0.5, the cap wins.
		assertEquals(1.45f, r.scaleToFitSize(new Dimension(29, 29), 5f), 1e-5);
		assertEquals(0.5f, r.scaleToFitSize(new Dimension(29, 29), 0.5f));
		// The flat side's ratio of 1 is below 29/20 = 1.45, so the result is 1.
		assertEquals(1.0f, sym(new float[][] {{0, 0, 0}, {20, 0, 1}}).scaleToFitSize(new Dimension(29, 29), 5f));
		assertEquals(new Rectangle(-10, -10, 20, 20), LXSymbol.defaultSymbol().path().getBounds());

		// empty: no points, a zero box at the origin, an empty path, no group
		LXSymbol e = new LXSymbol(XMLObject.readXML(new java.io.ByteArrayInputStream("<symbol><id>e</id></symbol>".getBytes()), null));
		assertEquals(0, e.points().size());
		// With no points, the enclosing box is zero sized at the origin, and the path at (5, 5)
		// has no segments.
		assertEquals(new Rectangle2D.Float(0, 0, 0, 0), e.rectangleEnclosingPoints(null));
		assertEquals(0, segs(e.pathAtPointWithSize(new Point2D.Float(5, 5), new Dimension(29, 29), 1f)).size());
		assertEquals(0f, e.maxY());
		// A symbol without a group gives null, even when no layer is passed.
		assertNull(e.group(new Point2D.Float(5, 5), 0.0, null));
		assertEquals(0, e.xmlobject().queryOne("<symbol><points>").allChildrenWithIdent("pt").size());
	}
}
