// Save and Open and Export PDF of a document through the main window's own calls.
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lxgl.LXObj2FacesImporter;

/**
 * Each test gets a new visible JLXFrame with its own document. The fields f, doc and l point at
 * that frame, its document and its current layer. Frames opened by reopen are closed along with
 * the first frame in close.
 */
class LXDocumentTest {
	@TempDir File dir;
	JLXFrame f;
	LXDocument doc;
	LXLayer l;

	@BeforeEach
	void open() throws Exception {
		// The frame is built and shown on the event thread. invokeAndWait returns only after that,
		// so document() sees a finished frame.
		SwingUtilities.invokeAndWait(() -> { f = new JLXFrame(new LXDocument()); f.setVisible(true); });
		doc = f.document();
		l = doc.currentLayer();
	}

	@AfterEach
	void close() throws Exception {
		// Disposes every window, including the frames that openDocumentFile created.
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/**
	 * The path is created before the oval is added, so drawing and export have one to use.
	 */
	LXOvalShape oval(LXLayer ly, float x, float y, Color c) {
		LXOvalShape o = new LXOvalShape(ly);
		o.setLocation(x, y);
		o.setSize(30, 40);
		o.setFillColor(c);
		o.createPath();
		ly.addObject(o);
		return o;
	}

	/**
	 * When xml is null, the frame's own save writes the current document. Otherwise the given text
	 * is written as the file. The file is then opened on the event thread. The result is null when
	 * no frame was returned, which the tests expect for a non-document root and for text that is
	 * not XML.
	 */
	LXDocument reopen(String xml) throws Exception {
		File xf = new File(dir, "d.jlx");
		if (xml == null) f.saveDocumentToFile(xf);
		else Files.writeString(xf.toPath(), xml);
		// The one-element array carries the new frame out of the lambda.
		JLXFrame[] g = new JLXFrame[1];
		SwingUtilities.invokeAndWait(() -> g[0] = f.openDocumentFile(xf));
		return g[0] == null ? null : g[0].document();
	}

	@Test
	void saveAndOpenKeepShapesLayersAndData() throws Exception {
		oval(l, 10, 20, Color.red);
		LXCurveShape c = new LXCurveShape(l);
		c.setStart(100, 100);
		c.setEnd(200, 150);
		c.setControlOne(120, 60);
		c.setControlTwo(180, 190);
		c.setLineStyle(LXShape.LXLineStyleArrowEnd);
		l.addObject(c);
		LXLine3d ln = new LXLine3d(l);
		ln.setStart(10, 300);
		ln.setEnd(90, 310);
		ln.setStartZ(12);
		ln.setEndZ(48);
		ln.setDoubleSided(true);
		l.addObject(ln);
		BufferedImage bi = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		LXImage im = new LXImage(l, bi);
		im.setValueForKey("crop_l", "5");
		l.addObject(im);
		// One triangle with three vertices. The import adds a second layer, named "imported obj
		// file", that holds a group of faces.
		File obj = new File(dir, "t.obj");
		Files.writeString(obj.toPath(), "v 0 0 0\nv 10 0 0\nv 0 10 2\nf 1 2 3\n");
		LXObj2FacesImporter oi = new LXObj2FacesImporter(doc);
		oi.objfile = obj;
		oi.importFaces();
		LXFaceShape face = (LXFaceShape)((LXGroup)doc.layers().layers().elementAt(1).objects().elementAt(0)).objects().elementAt(0);
		// The imported layer is dimmed so that the saved dim flag can be checked.
		doc.layers().layers().elementAt(1).setDim(true);

		LXDocument d = reopen(null);
		Vector<LXLayer> ls = d.layers().layers();
		assertEquals(2, ls.size());
		assertEquals("imported obj file", ls.elementAt(1).name());
		assertTrue(ls.elementAt(1).dim() && ls.elementAt(1).show() && !ls.elementAt(0).dim());
		Vector<LXShape> os = ls.elementAt(0).objects();
		assertEquals(new java.awt.Rectangle(10, 20, 30, 40), new java.awt.Rectangle((int)os.elementAt(0).getX(), (int)os.elementAt(0).getY(), (int)os.elementAt(0).width(), (int)os.elementAt(0).height()));
		assertEquals(Color.red, os.elementAt(0).fillColor());
		LXCurveShape c2 = (LXCurveShape)os.elementAt(1);
		assertEquals(new Point2D.Float(120, 60), c2.controlOne());
		assertEquals(new Point2D.Float(180, 190), c2.controlTwo());
		assertEquals(new Point2D.Float(200, 150), c2.end());
		assertEquals(LXShape.LXLineStyleArrowEnd, c2.lineStyle());
		LXLine3d l2 = (LXLine3d)os.elementAt(2);
		assertEquals(12, l2.startZ(), 0.001);
		assertEquals(48, l2.endZ(), 0.001);
		assertTrue(l2.doubleSided());
		LXImage i2 = (LXImage)os.elementAt(3);
		assertEquals(im.getValueForKey("crop_l"), i2.getValueForKey("crop_l"));
		assertEquals(im.width(), i2.width(), 0.01);
		assertEquals(40, i2.image().getWidth(null));
		LXFaceShape f2 = (LXFaceShape)((LXGroup)ls.elementAt(1).objects().elementAt(0)).objects().elementAt(0);
		// The face is compared through its vertex key strings, which also cover the z value from
		// the OBJ file.
		for (String k : new String[] { "vertex 1 x", "vertex 1 y", "vertex 1 z", "vertex 3 x" })
			assertEquals(face.getValueForKey(k), f2.getValueForKey(k));
	}

	@Test
	void openTakesLockedFlippedUnknownAndMissingChildren() throws Exception {
		LXOvalShape o = oval(l, 10, 20, Color.blue);
		o.setLocked(true);
		l.setFlip(true);
		LXDocument d = reopen(null);
		LXShape o2 = d.layers().layers().elementAt(0).objects().elementAt(0);
		assertTrue(o2.locked() && d.layers().layers().elementAt(0).flip());
		assertEquals(20, o2.getY(), 0.01);
		// The saved file holds 772, that is 792 minus the shape's y of 20, while the reopened
		// shape is back at y 20.
		assertTrue(Files.readString(new File(dir, "d.jlx").toPath()).contains(">772"));

		// The shape of unknown class is dropped. The missing show, dim and flip children default
		// to shown, not dimmed and not flipped. With no size given, the world is 1224 wide.
		d = reopen("<lxdocument><layer><shape><class>LXNoSuchShape</class></shape>"
			+ "<shape><class>LXOvalShape</class><x>5</x><y>6</y><w>7</w><h>8</h></shape></layer></lxdocument>");
		LXLayer dl = d.layers().layers().elementAt(0);
		assertEquals(1, dl.objects().size());
		assertTrue(dl.show() && !dl.dim() && !dl.flip());
		assertEquals(6, dl.objects().elementAt(0).getY(), 0.01);
		assertEquals(1224, d.world().size().width);
		assertNull(reopen("<other/>"));
		assertNull(reopen("not xml"));
	}

	@Test
	void imageFormatFollowsSetting() throws Exception {
		// The settings file is chosen by the jlx.settings property. The finally block clears the
		// property and reloads, so later tests see the default settings again.
		File s = new File(dir, "s.properties");
		l.addObject(new LXImage(l, new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB)));
		try {
			System.setProperty("jlx.settings", s.getPath());
			Files.writeString(s.toPath(), "lxxPNGImageFormat=y\n");
			JLXFrame.loadSettings();
			// The setting is read when the XML is built, so the same image yields png and then
			// jpeg.
			assertEquals("png", doc.xmlobject().queryOne("<lxdocument><layer><shape><img_data_type>").getData());
			Files.writeString(s.toPath(), "lxxPNGImageFormat=n\n");
			JLXFrame.loadSettings();
			assertEquals("jpeg", doc.xmlobject().queryOne("<lxdocument><layer><shape><img_data_type>").getData());
		} finally {
			System.clearProperty("jlx.settings");
			JLXFrame.loadSettings();
		}
	}

	@Test
	void exportPdfOnePageShownLayersDimmedLighter() throws Exception {
		oval(l, 100, 100, Color.black);
		LXLayer dim = new LXLayer(doc.layers());
		doc.layers().addLayer(dim);
		dim.setDim(true);
		oval(dim, 300, 100, Color.black);
		LXLayer hid = new LXLayer(doc.layers());
		doc.layers().addLayer(hid);
		hid.setShow(false);
		oval(hid, 500, 100, Color.black);
		BufferedImage bi = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		// The left half of the image is filled white and the rest stays black. A crop_l of 20
		// removes exactly the white half.
		bi.createGraphics().fillRect(0, 0, 20, 40);
		LXImage im = new LXImage(l, bi);
		im.setLocation(100, 300);
		im.setValueForKey("crop_l", "20");
		l.addObject(im);
		File pf = new File(dir, "p.pdf");
		// The directory does not exist, so the write fails and export returns false.
		assertFalse(f.exportPDFFile(new File(dir, "missing/p.pdf")), "a file that cannot be written is reported");
		assertTrue(f.exportPDFFile(pf));
		PDDocument pd = Loader.loadPDF(pf);
		assertEquals(1, pd.getNumberOfPages());
		assertEquals(1224, pd.getPage(0).getMediaBox().getWidth(), 0.01);
		assertEquals(792, pd.getPage(0).getMediaBox().getHeight(), 0.01);
		// At 72 dpi one pixel is one page unit. Each sample point is 15 right and 20 down from an
		// oval's corner, inside its 30 by 40 size. The blue channel is the value compared.
		BufferedImage r = new PDFRenderer(pd).renderImageWithDPI(0, 72);
		pd.close();
		int shown = r.getRGB(115, 120) & 0xff, dimmed = r.getRGB(315, 120) & 0xff, hidden = r.getRGB(515, 120) & 0xff;
		assertTrue(shown < 40, "shown " + shown);
		assertTrue(dimmed > shown + 60 && dimmed < 250, "dimmed " + dimmed);
		assertEquals(255, hidden);
		assertTrue((r.getRGB(105, 320) & 0xff) < 40, "an opaque image is exported cropped: its white left half is cut off");
	}
}
