// The main window, run under Xvfb through the view's listeners and the menus.
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lxgl.LXGLTriangleFace;
import LXXML.XMLObject;

/**
 * Drives a real JLXFrame on the Swing event thread. It sends made-up mouse and key events straight
 * to the view and clicks menu items by their titles. Each test then checks the document's first
 * layer, the selection, the toolbar and the inspector. Every test starts from a fresh window
 * holding an empty LXDocument and ends with all windows disposed.
 */
class JLXFrameTest {
	@TempDir File dir;
	/**
	 * Both are set on the event thread in open(). v is the frame's view and receives every made-up
	 * event.
	 */
	JLXFrame f;
	LXView v;

	// MouseEvent's class set-up takes the AWT lock, which the X event thread holds while it waits for
	// that set-up: it is done here, before a window of this class can get X events.
	static { new MouseEvent(new JButton(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false); }

	/**
	 * Lets a test step throw checked exceptions, which Runnable cannot.
	 */
	interface Step { void run() throws Exception; }

	static void edt(Step s) throws Exception {
		// Runs s on the event thread and waits for it to finish. A checked exception is wrapped,
		// and invokeAndWait hands any throwable, including a failed assertion, back to the test as
		// InvocationTargetException, which fails the test.
		SwingUtilities.invokeAndWait(() -> { try { s.run(); } catch (Exception e) { throw new RuntimeException(e); } });
	}

	@BeforeEach
	void open() throws Exception {
		// The frame is built and shown on the event thread, as Swing requires.
		edt(() -> { f = new JLXFrame(new LXDocument()); f.setVisible(true); v = f.view(); });
	}

	@AfterEach
	void close() throws Exception {
		// Disposes every window, including the one main() opens and any dialogs, so no window
		// carries over into the next test.
		edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	void mouse(int id, int x, int y, int mods) {
		// dispatchEvent delivers the event at once, skipping the system queue, so the view's
		// listeners have run by the time edt() returns. Every event is for button 1 with a click
		// count of 1.
		v.dispatchEvent(new MouseEvent(v, id, 0, mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	void drag(int x0, int y0, int x1, int y1, int mods) throws Exception {
		edt(() -> {
			mouse(MouseEvent.MOUSE_PRESSED, x0, y0, mods);
			// Sends a midpoint drag before the end point, so listeners see movement before the
			// release. For (100,100) to (150,130), the midpoint is (125,115). All four events
			// carry the same modifiers, such as shift.
			mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, mods);
			mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, mods);
			mouse(MouseEvent.MOUSE_RELEASED, x1, y1, mods);
		});
	}

	void click(int x, int y) throws Exception {
		// A press and release at the same point with no drag between them, which the view handles
		// as a click.
		edt(() -> { mouse(MouseEvent.MOUSE_PRESSED, x, y, 0); mouse(MouseEvent.MOUSE_RELEASED, x, y, 0); });
	}

	void key(int code, char ch, int mods) throws Exception {
		// Sends only KEY_PRESSED, with no KEY_TYPED or KEY_RELEASED, so these tests depend on the
		// view acting on presses.
		edt(() -> v.dispatchEvent(new KeyEvent(v, KeyEvent.KEY_PRESSED, 0, mods, code, ch)));
	}

	void menu(String title) throws Exception {
		// find returns null when no item has the title, and doClick then throws
		// NullPointerException, which fails the test.
		edt(() -> find(f.getJMenuBar(), title).doClick());
	}

	static JMenuItem find(java.awt.Container c, String title) {
		// A JMenu keeps its items in its popup, not among its components, so getMenuComponents is
		// needed to reach nested items.
		Component[] cs = (c instanceof javax.swing.JMenu) ? ((javax.swing.JMenu)c).getMenuComponents() : c.getComponents();
		for (Component k : cs) {
			// A depth-first search in which the first item with the exact title wins.
			if (k instanceof JMenuItem && ((JMenuItem)k).getText().equals(title)) return (JMenuItem)k;
			if (k instanceof java.awt.Container) { JMenuItem r = find((java.awt.Container)k, title); if (r != null) return r; }
		}
		return null;
	}

	void type(String key, String value) throws Exception {
		// postActionEvent fires the field's action as Enter would, which is how the inspector
		// takes in a typed value.
		edt(() -> { JTextField tf = f.inspector().fieldForKey(key); tf.setText(value); tf.postActionEvent(); });
	}

	/**
	 * The shapes of the document's first layer, where the drawing tools put new shapes in these
	 * tests.
	 */
	Vector<LXShape> objs() { return f.document().layers().layers().elementAt(0).objects(); }
	Vector<LXShape> sel() { return v.selectionManager().selection(); }

	@Test
	void startOpensWindowWithSettingsColoursAndOSC() throws Exception {
		File s = new File(dir, "s.properties");
		// The settings file asks for PNG images and gives an OSC host and port with dimmer sending
		// turned on.
		Files.writeString(s.toPath(), "lxxPNGImageFormat=y\noscHost=127.0.0.1\noscPort=9999\noscSendDimmers=y\n");
		// Points main at that file through the jlx.settings system property.
		System.setProperty("jlx.settings", s.getPath());
		try {
			JLXFrame.main(new String[0]);
			// An empty step waits until everything main queued on the event thread has run.
			edt(() -> {});
			JLXFrame m = null;
			// main opens its own window. The last visible JLXFrame other than f is taken as it,
			// and m stays null if there is none, so the next line fails.
			for (Frame fr : Frame.getFrames()) if (fr instanceof JLXFrame && fr != f && fr.isVisible()) m = (JLXFrame)fr;
			assertEquals("y", m.getProperty("lxxPNGImageFormat"));
			// The OSC settings from the file must have made the shared interface with dimmer
			// sending on, and the colour library must be loaded.
			assertTrue(LXOSCInterface.hasSharedInterface() && LXOSCInterface.getSendDimmers());
			assertTrue(LXColorLibrary.sharedColorLibrary().numberOfEntries() > 0);
			assertFalse(JLXFrame.hasFeatures());
			assertEquals(1, m.document().layers().layers().size());
			// The new window has one layer, four menus, and a view, toolbar, inspector and palette
			// that are all showing.
			assertEquals(4, m.getJMenuBar().getMenuCount());
			assertTrue(m.view().isShowing() && m.toolbar().isShowing() && m.inspector().isShowing() && m.palette().isShowing());
		} finally {
			// Clears the property and reloads settings so later tests get defaults. It then closes
			// the OSC socket and drops the shared interface so no test inherits them.
			System.clearProperty("jlx.settings");
			JLXFrame.loadSettings();
			LXOSCInterface._shared._socket.close();
			LXOSCInterface._shared = null;
		}
	}

	@Test
	void toolsCreateShapesSelectedAndInspected() throws Exception {
		// Key "2" selects tool index 1, so the number keys count from 1 while toolbar indices
		// count from 0.
		key(KeyEvent.VK_2, '2', 0);
		assertEquals(1, f.toolbar().selectedTool());
		// Dragging from (100,100) to (150,130) makes an oval 50 wide and 30 high. The oval is
		// selected, the inspector shows its width as "50.00", and the toolbar returns to tool 0
		// after one shape.
		drag(100, 100, 150, 130, 0);
		LXOvalShape o = (LXOvalShape)objs().elementAt(0);
		assertEquals(50, o.width(), 0.01);
		assertEquals(30, o.height(), 0.01);
		assertEquals(o, sel().elementAt(0));
		assertEquals("50.00", f.inspector().fieldForKey("width").getText());
		assertEquals(0, f.toolbar().selectedTool());

		// Clicks the toolbar's third component directly instead of pressing a key, and the drag
		// that follows makes a curve.
		edt(() -> ((AbstractButton)f.toolbar().getComponent(2)).doClick());
		drag(300, 200, 400, 150, 0);
		LXCurveShape c = (LXCurveShape)objs().elementAt(1);
		// When the drag ends, the curve's end and second control point both sit at the release
		// point, and the curve is no longer being created.
		assertEquals(new Point2D.Float(400, 150), c.end());
		assertEquals(new Point2D.Float(400, 150), c.controlTwo());
		assertFalse(c.isCreating());

		key(KeyEvent.VK_4, '4', 0);
		drag(10, 10, 60, 20, 0);
		// Key "4" makes a 3D line, and its inspector has a start_z field.
		LXLine3d l = (LXLine3d)objs().elementAt(2);
		assertEquals(new Point2D.Float(60, 20), l.end());
		assertNotNull(f.inspector().fieldForKey("start_z"));
	}

	@Test
	void toolKeysWithoutToolAndPressWithoutDragAndEscape() throws Exception {
		key(KeyEvent.VK_2, '2', 0);
		// Key "8" selects no tool, so tool 1 stays selected. The click that follows, with no drag,
		// adds no shape.
		key(KeyEvent.VK_8, '8', 0);
		assertEquals(1, f.toolbar().selectedTool());
		click(50, 50);
		assertEquals(0, objs().size());
		key(KeyEvent.VK_3, '3', 0);
		// After key "3", Escape clears the pending click count and puts the toolbar back to tool
		// 0.
		key(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0);
		assertEquals(0, v.nextClickSets());
		assertEquals(0, f.toolbar().selectedTool());
	}

	@Test
	void selectDragNudgeDeleteWithUndo() throws Exception {
		key(KeyEvent.VK_2, '2', 0);
		// Makes an oval at (100,100) that is 60 by 40.
		drag(100, 100, 160, 140, 0);
		LXShape o = objs().elementAt(0);
		// A click on empty space clears the selection, and a click inside the oval selects it
		// again.
		click(500, 500);
		assertEquals(0, sel().size());
		click(130, 120);
		assertEquals(o, sel().elementAt(0));
		// The drag moves the oval by (10,5) to (110,105), and shift+right nudges it 1 further, to
		// (111,105). The two undos reverse the nudge and the drag separately, and one redo
		// restores only the drag, giving x 110.
		drag(130, 120, 140, 125, 0);
		key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, KeyEvent.SHIFT_DOWN_MASK);
		assertEquals(111, o.getX(), 0.01);
		assertEquals(105, o.getY(), 0.01);
		menu("Undo");
		menu("Undo");
		assertEquals(100, o.getX(), 0.01);
		assertEquals(100, o.getY(), 0.01);
		menu("Redo");
		assertEquals(110, o.getX(), 0.01);
		// Shift keeps the aspect while the right handle widens the oval
		drag(170, 125, 230, 125, KeyEvent.SHIFT_DOWN_MASK);
		assertEquals(120, o.width(), 0.01);
		assertEquals(80, o.height(), 0.01);
		// Delete empties the layer. The first undo brings back the same object, and the second
		// undo reverses the resize, leaving a width of 60.
		key(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, 0);
		assertEquals(0, objs().size());
		menu("Undo");
		assertEquals(o, objs().elementAt(0));
		menu("Undo");
		assertEquals(60, o.width(), 0.01);
	}

	@Test
	void inspectorSetsValuesUndoablyAndKeysFocusOrHideFields() throws Exception {
		key(KeyEvent.VK_4, '4', 0);
		// A horizontal 3D line from (10,10) to (60,10).
		drag(10, 10, 60, 10, 0);
		LXLine3d l = (LXLine3d)objs().elementAt(0);
		// Typing "24" sets start_z, the field shows it again as "24.00", and one undo puts 0 back.
		type("start_z", "24");
		assertEquals(24, l.startZ(), 0.01);
		assertEquals("24.00", f.inspector().fieldForKey("start_z").getText());
		menu("Undo");
		assertEquals(0, l.startZ(), 0.01);
		// The first toggle removes the n_sides field and the second brings it back. editInfoForKey
		// then selects the field's whole text, "1".
		edt(() -> f.inspector().toggleTextFieldForKey("n_sides"));
		assertNull(f.inspector().fieldForKey("n_sides"));
		edt(() -> f.inspector().toggleTextFieldForKey("n_sides"));
		edt(() -> f.inspector().editInfoForKey("n_sides"));
		assertEquals("1", f.inspector().fieldForKey("n_sides").getSelectedText());
		// Once the k and shift-C presses reach the view, the chan field must be hidden.
		key(KeyEvent.VK_K, 'k', 0);
		key(KeyEvent.VK_C, 'C', KeyEvent.SHIFT_DOWN_MASK);
		assertTrue(f.inspector().isTextFieldHiddenForKey("chan"));

		// a face: the shown vertex value is the one typed (document coordinates both ways)
		LXLayer ly = f.document().currentLayer();
		// A grey triangle at (10,10), (50,10) and (10,40) with a normal along z. An image 40 by 30
		// is added beside it on the same layer.
		LXFaceShape fs = new LXFaceShape(LXGLTriangleFace.triangleFaceWithPoints(new LXPoint3d(10, 10, 0),
			new LXPoint3d(50, 10, 0), new LXPoint3d(10, 40, 0), new LXPoint3d(0, 0, 1)), java.awt.Color.gray, ly);
		LXImage im = new LXImage(ly, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
		edt(() -> { ly.addObject(fs); ly.addObject(im); v.selectionManager().selectOnly(fs); v.selectionManager().selectionChange(); });
		// The value shown for "vertex 1 y", written back unchanged, must leave vertexAt(2) at y
		// 40. This checks that showing and setting use the same coordinates.
		String shown = fs.getValueForKey("vertex 1 y");
		fs.setValueForKey("vertex 1 y", shown);
		assertEquals(40, fs.glface.vertexAt(2).y(), 0.001);
		// Typing 100 into the field must show back as "100.00". The face's inspector also has a
		// field for the normal's z.
		type("vertex 1 y", "100");
		assertEquals("100.00", fs.getValueForKey("vertex 1 y"));
		assertNotNull(f.inspector().fieldForKey("normal z"));
		// Selecting the image changes the inspector to image fields such as crop_l.
		edt(() -> { v.selectionManager().selectOnly(im); v.selectionManager().selectionChange(); });
		assertNotNull(f.inspector().fieldForKey("crop_l"));
		// A scale_w of 50 halves the image's 40-pixel width to 20.
		type("scale_w", "50");
		assertEquals(20, im.width(), 0.01);
	}

	@Test
	void shapeCommandsAndReshapeMode() throws Exception {
		// A curve from (100,100) to (200,150). After Reverse Path its start is (200,150).
		key(KeyEvent.VK_3, '3', 0);
		drag(100, 100, 200, 150, 0);
		LXCurveShape c = (LXCurveShape)objs().elementAt(0);
		menu("Reverse Path");
		assertEquals(new Point2D.Float(200, 150), c.start());
		key(KeyEvent.VK_4, '4', 0);
		drag(10, 300, 90, 300, 0);
		// Convert to 3D turns the selected 3D line into a plain LXLineShape at the same index and
		// selects it. Undo puts back an LXLine3d.
		menu("Convert to 3D");
		assertEquals(LXLineShape.class, objs().elementAt(1).getClass());
		assertEquals(objs().elementAt(1), sel().elementAt(0));
		menu("Undo");
		assertTrue(objs().elementAt(1) instanceof LXLine3d);
		edt(() -> v.selectionManager().selectOnly(c));
		// With only the curve selected, Convert to Position replaces it at index 0 with an
		// LXPathPosition. Reshape Mode then turns on the document's reshape mode.
		menu("Convert to Position");
		assertTrue(objs().elementAt(0) instanceof LXPathPosition);
		menu("Reshape Mode");
		assertTrue(f.document().reshapePathsMode());
	}

	/**
	 * The import goes through invokeLater, not edt(), because it opens the options dialog and
	 * would block invokeAndWait. The loop checks every 50 ms, up to 100 times (about 5 seconds),
	 * for the visible dialog and the named button.
	 */
	void importOBJ(File obj, String button) throws Exception {
		SwingUtilities.invokeLater(() -> f.importOBJFile(obj));
		JButton b = null;
		for (int i = 0; i < 100 && b == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof lxgl.LXOBJImportOptionsDialog && w.isVisible()) b = (JButton)find1(w, button);
			}
		}
		JButton fb = b;
		// If no dialog appeared, fb is null and doClick throws, which fails the test.
		edt(() -> fb.doClick());
		// Waits for anything the dialog queued on the event thread after it closed.
		edt(() -> {});
	}

	/**
	 * Searches any container's components depth-first for a JButton with the exact text.
	 */
	static Component find1(java.awt.Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && ((JButton)k).getText().equals(text)) return k;
			if (k instanceof java.awt.Container) { Component r = find1((java.awt.Container)k, text); if (r != null) return r; }
		}
		return null;
	}

	@Test
	void importOBJAddsLayerOnOKOnly() throws Exception {
		File obj = new File(dir, "t.obj");
		// A minimal OBJ file with three vertices and one triangle face.
		Files.writeString(obj.toPath(), "v 0 0 0\nv 10 0 0\nv 0 10 0\nf 1 2 3\n");
		importOBJ(obj, "OK");
		Vector<LXLayer> ls = f.document().layers().layers();
		// OK adds a second layer named "imported obj file" holding a group with one shape. Cancel
		// adds no layer, and neither does OK for a file with a vertex but no face, so the count
		// stays 2.
		assertEquals(2, ls.size());
		assertEquals("imported obj file", ls.elementAt(1).name());
		assertEquals(1, ((LXGroup)ls.elementAt(1).objects().elementAt(0)).objects().size());
		importOBJ(obj, "Cancel");
		Files.writeString(obj.toPath(), "v 0 0 0\n");
		importOBJ(obj, "OK");
		assertEquals(2, ls.size());
	}

	@Test
	void importImagePdfAndUnreadable() throws Exception {
		File png = new File(dir, "a.png");
		// Makes a 40 by 30 PNG, a PDF with one page 200 by 100 points, and a text file named as a
		// PNG.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", png);
		File pdf = new File(dir, "a.pdf");
		PDDocument pd = new PDDocument();
		pd.addPage(new PDPage(new PDRectangle(200, 100)));
		pd.save(pdf);
		pd.close();
		File bad = new File(dir, "b.png");
		Files.writeString(bad.toPath(), "not an image");
		// The imports run on the event thread and report success. The unreadable file returns
		// false and adds nothing, leaving two objects.
		edt(() -> {
			assertTrue(f.importImageFile(png));
			assertTrue(f.importImageFile(pdf));
			assertFalse(f.importImageFile(bad));
		});
		assertEquals(2, objs().size());
		LXImage a = (LXImage)objs().elementAt(0), b = (LXImage)objs().elementAt(1);
		assertEquals(40, a.width(), 0.01);
		assertEquals(30, a.height(), 0.01);
		// A raster image has no PDF. The PDF import takes its size from the page in points and
		// keeps the file's bytes as Base64, which must decode back to exactly what is on disk.
		assertNull(a.encodedPDF());
		assertEquals(200, b.width(), 0.01);
		assertEquals(100, b.height(), 0.01);
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), CTBase64Codec.decodeStringFromBase64(b.encodedPDF()));
		// The image imported last is the one selected.
		assertEquals(b, sel().elementAt(0));
	}

	@Test
	void symbolPaletteTooltipsAndCellSize() throws Exception {
		// Reads the symbols.xml resource so its first symbol can be compared with the palette's
		// tooltip.
		LXSymbolLibrary lib = new LXSymbolLibrary(XMLObject.readXML(JLXFrame.class.getResourceAsStream("/jlx/symbols.xml"), null));
		LXSymbolPalettePanel p = f.palette();
		// A move to (20,20) falls in the first cell, whose tooltip must be that symbol's ident.
		MouseEvent e = new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 20, 20, 0, false);
		assertEquals(lib.symbolAtIndex(0).ident(), p.getToolTipText(e));
		// The Large menu item sets the palette's cell space to 60.
		menu("Large");
		assertEquals(60, p.space());
		LXSymbolPalettePanel np = new LXSymbolPalettePanel();
		np.setColumns(2);
		np.setLXSymbolProvider(lib);
		// A new palette with its columns set before it gets a provider must already have the width
		// for two columns, 72.
		assertEquals(72, np.getWidth(), "columns set before the provider");
	}
}
