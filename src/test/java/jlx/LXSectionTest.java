/*
 * The section view is built from 3D lines and a face placed on the first layer, and its
 * coordinates and draw order are checked. The exporters write it, and the test renders the PDF to
 * look for drawn pixels. The basic section layer and a reversed one are compared. Page y flipping
 * and Standard 14 font fallback are checked directly on LXPDFBoxExporter. The helpers line and
 * sorted add a line to the shared layer and return the layer's section shapes in the comparator's
 * order.
 */
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lxgl.LXGLQuadFace;

/**
 * View > Section (section geometry, order and PDF), and the rules it rests on: order of a
 * reversed section, crosses for level lines, page coordinates, fonts falling back to the Standard 14.
 */
public class LXSectionTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts with its own document and
	 * first layer.
	 */
	LXDocument doc = new LXDocument();
	LXLayer layer = doc.layers().layers().elementAt(0);

	/**
	 * The line runs along x at plan y, and its height goes from z1 to z2.
	 */
	LXLine3d line(float x1, float x2, float y, float z1, float z2) {
		LXLine3d l = new LXLine3d(layer);
		l.setStart(x1, y);
		l.setEnd(x2, y);
		l.setStartZ(z1);
		l.setEndZ(z2);
		layer.addObject(l);
		return l;
	}

	/**
	 * Collects the shapes that the layer draws in a section and sorts them with the basic z-order
	 * comparator for the given section layer.
	 */
	Vector<LXShape> sorted(LXSectionLayer sl) {
		Vector<LXShape> sv = new Vector<LXShape>();
		layer.addShapesToBeDrawnInSectionToVector(sv);
		Collections.sort(sv, new LXBasicSectionZOrderSortComparator(sl));
		return sv;
	}

	@Test
	void sectionWindowShapesAndPDF(@TempDir Path dir) throws Exception {
		LXLine3d wall = line(100, 300, 200, 0, 120);	// different z: a rectangle
		LXLine3d pipe = line(150, 250, 100, 50, 50);	// same z: a line with crosses
		LXDocumentWorldSpace w = doc.world();
		LXPoint3d n = new LXPoint3d(0, -1, 0);
		// The face is given in lxgl units: x from 1 to 3 and z from 0 to 2. It is expected at x f
		// + originX, 2f wide and 2f tall, measured up from the base line.
		LXFaceShape face = new LXFaceShape(LXGLQuadFace.quadFaceWithPoints(new LXPoint3d(1, 1, 0),
				new LXPoint3d(3, 1, 0), new LXPoint3d(3, 1, 2), new LXPoint3d(1, 1, 2), n), Color.blue, layer);
		layer.addObject(face);

		LXSectionController sc = new LXSectionController(doc);
		LXSectionLayer sl = sc.sectionLayer();
		assertTrue(sl.isFront());
		assertEquals(w.size().width, sl.sectionSize().width);
		int h = sl.sectionSize().height;
		// z = 0 sits on a base line near the bottom; z grows upward
		float base = sl.convertPoint(new Point2D.Float(0, 0)).y;
		assertTrue(base > h / 2 && base < h);
		assertEquals(new Point2D.Float(100, base - 120), sl.convertPoint(new Point2D.Float(100, 120)));

		// The wall changes height along its length, so it covers x 100 to 300 and z 0 to 120,
		// which is 120 above the base line.
		assertEquals(new Rectangle2D.Float(100, base - 120, 200, 120), wall.pathForSectionDrawing(sl).getBounds2D());
		float f = w.lxglScaleConversionFactor();
		Rectangle2D fb = face.pathForSectionDrawing(sl).getBounds2D();
		assertEquals(f + w.originX(), fb.getX(), 0.01);
		assertEquals(2 * f, fb.getWidth(), 0.01);
		assertEquals(base - 2 * f, fb.getY(), 0.01);
		assertEquals(2 * f, fb.getHeight(), 0.01);

		// front section: the viewer is on the small-y side, so the far (larger y) wall comes first
		Vector<LXShape> sv = sorted(sl);
		assertEquals(3, sv.size());
		assertTrue(sv.indexOf(wall) < sv.indexOf(pipe));
		for (int i = 1; i < 3; i++)
			assertTrue(sv.elementAt(i - 1).z2DForSectionLayer(sl) >= sv.elementAt(i).z2DForSectionLayer(sl));

		File out = dir.resolve("section.pdf").toFile();
		// A file in a missing directory cannot be written, and export reports false.
		assertFalse(new LXPDFBoxSectionExporter(doc).exportPDF(dir.resolve("missing/section.pdf").toFile(), sc));
		assertTrue(new LXPDFBoxSectionExporter(doc).exportPDF(out, sc));
		try (PDDocument pd = Loader.loadPDF(out)) {
			assertEquals(1, pd.getNumberOfPages());
			PDRectangle mb = pd.getPage(0).getMediaBox();
			assertEquals(sl.sectionSize().width, mb.getWidth(), 0.01);
			assertEquals(h, mb.getHeight(), 0.01);
			// at 72 dpi one pixel is one unit, y from the top as in the section
			BufferedImage img = new PDFRenderer(pd).renderImage(0, 1f);
			// Row base - 60 is the wall's mid-height. Row base - 50 is the pipe's z, where a cross
			// is drawn at x 150.
			assertTrue(dark(img, 98, 102, (int) base - 60), "left edge of the wall");
			assertTrue(dark(img, 148, 152, (int) base - 50), "cross at the pipe start");
			assertFalse(dark(img, 400, 420, (int) base - 60), "empty part of the page");
		}
	}

	/**
	 * Scans x1 to x2 inclusive on row y. A blue value under 200 counts as a mark.
	 */
	static boolean dark(BufferedImage img, int x1, int x2, int y) {
		for (int x = x1; x <= x2; x++)
			if ((img.getRGB(x, y) & 0xff) < 200) return true;
		return false;
	}

	@Test
	void reversedSectionsAndLevelLines() {
		LXLine3d far = line(100, 300, 200, 0, 120);
		LXLine3d near = line(150, 250, 100, 50, 50);
		// The reversed layer mirrors x to width - x. The line at plan y 200 has a 2D z of 200 and
		// sorts after the one at y 100.
		LXSectionLayer rev = new LXSectionLayer(doc.layers(), true, true);
		// seen from the other side: mirrored across, and the small-y line is now the far one
		assertEquals(rev.sectionSize().width - 100, rev.convertPoint(new Point2D.Float(100, 0)).x, 0.001);
		assertEquals(200, far.z2DForSectionLayer(rev), 0.001);
		Vector<LXShape> sv = sorted(rev);
		assertEquals(near, sv.elementAt(0));
		assertEquals(far, sv.elementAt(1));

		// a level line is drawn with a cross at each end, which widens it by the cross arm
		LXSectionLayer sl = new LXSectionController(doc).sectionLayer();
		// The arm of each cross is the larger of 2 and the stroke width. The bounds grow by one
		// arm at each end of the line and by one arm above and below it.
		float ll = Math.max(2, near.strokeWidth());
		Rectangle2D b = near.pathForSectionDrawing(sl).getBounds2D();
		assertEquals(150 - ll, b.getX(), 0.001);
		assertEquals(100 + 2 * ll, b.getWidth(), 0.001);
		assertEquals(2 * ll, b.getHeight(), 0.001);
		Rectangle r = far.boundsInSection(sl);
		// The wall's height of 120 grows by the stroke width at the top and at the bottom.
		assertEquals(120 + 2 * (int) far.strokeWidth(), r.height);
	}

	@Test
	void pageCoordinatesAndFontFallback() throws Exception {
		LXPDFBoxExporter ex = new LXPDFBoxExporter(doc);
		ex.docheight = 800;
		// PDF y counts up from the bottom, so 800 - 100 = 700.
		assertEquals(700, ex.pdfy(100), 0.001);

		try (PDDocument pd = new PDDocument()) {
			Hashtable<String, PDFont> cache = new Hashtable<String, PDFont>();
			// unknown faces fall back to a Standard 14 font of the same kind and style, cached
			PDFont f = LXPDFBoxExporter.fontForName("NoSuchFaceQx", Font.BOLD, cache, pd);
			assertEquals("Helvetica-Bold", f.getName());
			// The second lookup returns the cached font object itself.
			assertSame(f, LXPDFBoxExporter.fontForName("NoSuchFaceQx", Font.BOLD, cache, pd));
			// The test expects a name containing Serif to fall back to Times and one containing
			// Mono to fall back to Courier. The style picks Bold, Italic or the plain face.
			assertEquals("Times-Italic", LXPDFBoxExporter.fontForName("NoSuchSerifQx", Font.ITALIC, cache, pd).getName());
			assertEquals("Courier", LXPDFBoxExporter.fontForName("NoSuchMonoQx", Font.PLAIN, cache, pd).getName());
			assertEquals("Times-Italic", LXPDFBoxExporter.pdfontForFont(new Font("Serif", Font.ITALIC, 10), cache, pd).getName());
		}
	}
}
