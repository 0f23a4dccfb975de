/*
 * Checks the 3D geometry behind GL output. It covers LXPoint3d vector math, the LXGLFace kinds
 * with their comma-separated string forms, normals, reversal and cube-space bounds, and how
 * LXLine3d and LXFaceShape add their faces to a Vector. Points are compared through near, which
 * checks all three coordinates to 1e-4 and shows the point's string on failure.
 */
package lxgl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jlx.*;

// 3D geometry of lines and faces, and the string forms of the GL faces.
class LXGLGeometryTest {

	static void near(double x, double y, double z, LXPoint3d p) {
		assertArrayEquals(new double[] {x, y, z}, new double[] {p.x(), p.y(), p.z()}, 1e-4, p.string());
	}

	@Test
	void pointMath() {
		LXPoint3d p = new LXPoint3d(3, 0, 4);
		p.normalize();
		near(0.6, 0, 0.8, p);
		near(0, 0, 1, new LXPoint3d(1, 0, 0).crossProduct(new LXPoint3d(0, 1, 0)));
		assertEquals(11.0, new LXPoint3d(1, 2, 3).dotProduct(new LXPoint3d(3, 1, 2)), 1e-6);
		// On the segment from z 10 down to z 0, height 5 lies halfway, at (2, 0, 5). Height 11
		// lies beyond both ends whichever end comes first, so the result is null.
		near(2, 0, 5, LXPoint3d.interpolatePoint(new LXPoint3d(0, 0, 10), new LXPoint3d(4, 0, 0), 5));
		assertNull(LXPoint3d.interpolatePoint(new LXPoint3d(0, 0, 10), new LXPoint3d(4, 0, 0), 11));
		assertNull(LXPoint3d.interpolatePoint(new LXPoint3d(4, 0, 0), new LXPoint3d(0, 0, 10), 11), "above the upper end");
		// The offset (1, 0) from the centre (1, 0) turns 90 degrees into (0, -1), and z stays 7.
		near(1, -1, 7, LXPoint3d.rotatePointAround2DPoint(new LXPoint3d(2, 0, 7), new Point2D.Float(1, 0), 90));
		assertEquals(Math.PI / 2, LXPoint3d.radiansPointToOriginToNormalizedPoint(
				new LXPoint3d(2, 0, 0), new LXPoint3d(0, 0, 0), new LXPoint3d(0, 1, 0)), 1e-6);
	}

	@Test
	void triangleFromStringFormatsAndReverses() {
		// The six triples alternate vertex and normal for each corner, and every normal is +z.
		LXGLTriangle t = new LXGLTriangle("0,0,0, 0,0,1, 1,0,0, 0,0,1, 0,1,0, 0,0,1");
		assertTrue(t._valid);
		StringBuffer sb = new StringBuffer();
		t.appendToStringBuffer(sb);
		// The written text is split on commas and read by the list constructor.
		LXGLTriangle back = new LXGLTriangle(CTStringUtil.substringsUsingSeperator(sb.toString(), ","));
		assertTrue(back._valid);
		near(1, 0, 0, back.vertexAt(1));
		// Reversing lists the corners last first and negates each normal.
		LXGLFace r = t.reversedFace();
		near(0, 1, 0, r.vertexAt(0));
		near(0, 0, -1, r.normalAt(2));
		// Three numbers are too few for a triangle, so the face is invalid and has no vertices.
		LXGLTriangle bad = new LXGLTriangle("1, 2, 3");
		assertFalse(bad._valid);
		assertNull(bad.vertexAt(0));
	}

	@Test
	void everyFaceKindRoundTripsThroughItsString() {
		LXPoint3d a = new LXPoint3d(0, 0, 0), b = new LXPoint3d(2, 0, 0), c = new LXPoint3d(2, 3, 0);
		LXPoint3d d = new LXPoint3d(0, 3, 0.5f), n = new LXPoint3d(0, 0, 1);
		LXGLFace[] faces = {
			LXGLTriangle.triangleWithPoints(a, b, c),
			LXGLTriangleFace.triangleFaceWithPoints(a, b, c, n),
			LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n),
			LXGLVectorLine.vectorLineWithPoints(a, d),
			new LXGLFaceColor(new Color(10, 20, 30, 40)) };
		// Each string starts with the simple class name, which faceWithString uses to choose the
		// class. Writing the parsed face again must give the same text.
		for (LXGLFace f : faces) {
			String s = f.stringValue();
			assertTrue(s.startsWith(f.getClass().getSimpleName() + ", "), s);
			LXGLFace g = LXGLFace.faceWithString(s);
			assertSame(f.getClass(), g.getClass());
			assertEquals(s, g.stringValue());
		}
		// A known kind with too few numbers, or an unknown kind, gives null.
		assertNull(LXGLFace.faceWithString("LXGLQuadFace, 1, 2, 3"));
		assertNull(LXGLFace.faceWithString("LXGLCircle, 1, 2, 3"));
	}

	@Test
	void findNormalReverseAndCubeSpace() {
		LXGLFace q = LXGLQuadFace.quadFaceWithPoints(new LXPoint3d(0, 0, 0), new LXPoint3d(2, 0, 0),
				new LXPoint3d(2, 2, 0), new LXPoint3d(0, 2, -1), new LXPoint3d(1, 1, 1));
		// The given normal (1, 1, 1) is replaced from the corner order. The first three corners go
		// anticlockwise in the z = 0 plane, so the normal is +z.
		q.findNormal();
		near(0, 0, 1, q.normalAt(0));
		LXGLFace r = q.reversedFace();
		near(0, 2, -1, r.vertexAt(0));
		near(0, 0, 0, r.vertexAt(3));
		near(0, 0, -1, r.normalAt(0));
		LXGLCubeSpace cs = new LXGLCubeSpace();
		// The cube space grows over vertices: x -1 and z 4 come from the line, z -1 from the
		// quad's fourth corner, and x 2, y 2 from the quad.
		q.addToCubeSpace(cs);
		LXGLVectorLine.vectorLineWithPoints(new LXPoint3d(-1, 1, 4), new LXPoint3d(1, 1, 1)).addToCubeSpace(cs);
		near(-1, 0, -1, cs.minimumCorner());
		near(2, 2, 4, cs.maximumCorner());
	}

	static LXLayer layer() {
		return new LXDocument().layers().layers().elementAt(0);
	}

	@Test
	void line3dWritesQuadsWithOpposedLevelNormalsOrAVector() {
		LXLine3d l = new LXLine3d(layer());
		l.setStart(10, 20);
		l.setEnd(40, 60);
		l.setStartZ(100);
		l.setEndZ(0);
		Vector<LXGLFace> faces = new Vector<LXGLFace>();
		l.writeToGLFaces(faces, new LXPoint3d(0, 0, 0));
		// A single-sided line gives a colour entry, then one quad.
		assertEquals(2, faces.size());
		assertTrue(faces.elementAt(0) instanceof LXGLFaceColor);
		l.setDoubleSided(true);
		faces.clear();
		l.writeToGLFaces(faces, new LXPoint3d(0, 0, 0));
		// A double-sided line adds a second quad that runs back over the same corners.
		assertEquals(3, faces.size());
		LXGLFace f = faces.elementAt(1), g = faces.elementAt(2);
		LXPoint3d n = f.normalAt(0), m = g.normalAt(0);
		// run is the difference of the quad's first two vertices. The normal must be level, of
		// unit length and square to that edge.
		LXPoint3d run = LXPoint3d.translatePointTo(f.vertexAt(1), f.vertexAt(0));
		assertEquals(0, n.z(), 1e-6);
		assertEquals(1, Math.sqrt(n.dotProduct(n)), 1e-5);
		assertEquals(0, n.dotProduct(run), 1e-4);
		near(-n.x(), -n.y(), 0, m);
		near(f.vertexAt(0).x(), f.vertexAt(0).y(), f.vertexAt(0).z(), g.vertexAt(3));
		l.setIsVector(true);
		faces.clear();
		l.writeToGLFaces(faces, new LXPoint3d(0, 0, 0));
		assertEquals(1, faces.size());
		// A vector line gives one face that runs from the start end to the end end, so with a
		// start z of 100 its first vertex is the higher one.
		assertTrue(faces.elementAt(0).vertexAt(0).z() > faces.elementAt(0).vertexAt(1).z());
		l.setStartZ(0);
		l.setEndZ(100);
		faces.clear();
		l.writeToGLFaces(faces, new LXPoint3d(0, 0, 0));
		assertTrue(faces.elementAt(0).vertexAt(0).z() < faces.elementAt(0).vertexAt(1).z(), "a rising vector line rises");
	}

	@Test
	void faceShapeFromPointsConvertsSavesAndWrites() {
		LXLayer ly = layer();
		LXDocumentWorldSpace w = ly.document().world();
		Vector<Point2D.Float> pts = new Vector<Point2D.Float>();
		pts.add(new Point2D.Float(120, 70));
		pts.add(new Point2D.Float(200, 70));
		pts.add(new Point2D.Float(200, 150));
		// Three points give a triangle face, four give a quad, and five give no face.
		assertTrue(new LXFaceShape(new LXLine3d(ly), pts).glface instanceof LXGLTriangleFace);
		pts.add(new Point2D.Float(120, 150));
		LXFaceShape fs = new LXFaceShape(new LXLine3d(ly), pts);
		assertTrue(fs.glface instanceof LXGLQuadFace);
		for (int i = 0; i < 4; i++) {
			// Converting through the document's world space gives back the plan points to 1e-3.
			Point2D.Float p = LXFaceShape.lxpointFromFacePoint(fs.glface.vertexAt(i), w);
			assertEquals(pts.elementAt(i).x, p.x, 1e-3);
			assertEquals(pts.elementAt(i).y, p.y, 1e-3);
		}
		fs.doubleSided = true;
		// Reading the shape back from its XML keeps doubleSided and the face string.
		LXFaceShape back = new LXFaceShape(fs.xmlobject(), ly);
		assertTrue(back.doubleSided);
		assertEquals(fs.glface.stringValue(), back.glface.stringValue());
		Vector<LXGLFace> faces = new Vector<LXGLFace>();
		back.writeToGLFaces(faces, new LXPoint3d(0, 0, 0));
		assertEquals(3, faces.size());
		// Three entries are written, and the last face ends where the second begins, as a reversed
		// copy does.
		near(0, 0, 0, LXPoint3d.translatePointTo(faces.elementAt(2).vertexAt(3), faces.elementAt(1).vertexAt(0)));
		pts.add(new Point2D.Float(0, 0));
		assertNull(new LXFaceShape(new LXLine3d(ly), pts).glface);
	}
}
