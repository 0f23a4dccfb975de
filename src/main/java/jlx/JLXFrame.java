// JLXFrame: the main window (plan, toolbar, inspector, symbol palette, menus) and the start of the program.
package jlx;

import CJT.StdMainFrame;

import LXXML.XMLObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import lxgl.LXObj2FacesImporter;

/**
 * One window per document. The settings are a plain properties file: jlx.properties in the home
 * folder, or the file named by the system property jlx.settings.
 */
public class JLXFrame extends StdMainFrame implements ActionListener {
	/**
	 * Shared by every window. It is null until loadSettings runs, which settings() does on first
	 * use.
	 */
	static Properties _settings = null;

	LXDocument _document;
	LXView _view;
	LXToolbar _toolbar;
	LXInspectorPanel _inspector;
	LXSymbolPalettePanel _palette;
	/**
	 * Kept as a field so actionPerformed can read its checked state for Reshape Mode.
	 */
	JCheckBoxMenuItem _reshapeItem;

	public static void main(String[] args) {
		// Settings are loaded first because the OSC host and port below come from them.
		loadSettings();
		initColorLibrary();
		String host = settings().getProperty("oscHost");
		int port = XMLObject.safeParseInt(settings().getProperty("oscPort"));
		// OSC is set up only with a host and a port above 0; a missing or non-numeric port reads
		// as 0 and skips it. Dimmers are sent only for the exact value "y".
		if (host != null && port > 0) {
			LXOSCInterface.setupSharedInterface(host, port, "y".equals(settings().getProperty("oscSendDimmers")));
		}
		// The first window is built on the Swing event thread, after the colour library is ready.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { new JLXFrame(new LXDocument()).setVisible(true); }
		});
	}

	//settings//
	public static File settingsFile() {
		String sp = System.getProperty("jlx.settings");
		// When set, the system property wins over the file in the home folder.
		if (sp != null) return new File(sp);
		return new File(System.getProperty("user.home"), "jlx.properties");
	}

	/**
	 * A missing or unreadable file gives no settings.
	 */
	public static void loadSettings() {
		// Each call starts from a fresh Properties, so a reload drops keys that are no longer in
		// the file.
		_settings = new Properties();
		File f = settingsFile();
		// isFile is false for a missing path or a folder, and then nothing is read.
		if (f.isFile()) {
			try {
				InputStream in = new FileInputStream(f);
				try {
					_settings.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				System.out.println("Settings not read: " + e);
			}
		}
	}

	static Properties settings() {
		if (_settings == null) loadSettings();
		return _settings;
	}

	public String getProperty(String key) {
		return settings().getProperty(key);
	}

	/**
	 * The colour library shipped in the program, then the *.lxcolors files in ~/.jlx/colors.
	 */
	public static void initColorLibrary() {
		File cdir = new File(new File(System.getProperty("user.home"), ".jlx"), "colors");
		Vector<String> ud = new Vector<String>();
		// list gives null when the folder is missing or unreadable, and then only the shipped
		// resource is used. Its order is not defined, so the custom files come in no set order.
		String[] names = cdir.list();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].endsWith(".lxcolors")) ud.addElement(new File(cdir, names[i]).getPath());
			}
		}
		LXColorLibrary.initSharedLXColorLibraryWithResourceAndCustomDirectory(new String[] { "/jlx/colors.lxcolors" }, ud.toArray(new String[0]));
	}

	/**
	 * The licensed features: no registration exists in this program.
	 */
	public static boolean hasFeatures() {
		return false;
	}

	//window//
	public JLXFrame(LXDocument doc) {
		super("JLX");
		_document = doc;
		// The document is linked to this frame and its view before the toolbar and inspector are
		// made from this frame.
		doc.setFrame(this);
		_view = new LXView(doc);
		doc.setView(_view);
		_toolbar = new LXToolbar(this);
		_inspector = new LXInspectorPanel(this);

		_palette = new LXSymbolPalettePanel();
		// A missing resource gives a null stream, readXML then gives null, and the palette falls
		// back to the no-argument LXSymbolLibrary.
		XMLObject sx = XMLObject.readXML(JLXFrame.class.getResourceAsStream("/jlx/symbols.xml"), null);
		_palette.setLXSymbolProvider(sx != null ? new LXSymbolLibrary(sx) : new LXSymbolLibrary());

		JScrollPane vs = new JScrollPane(_view);
		// 16 pixels per arrow click or wheel step.
		vs.getVerticalScrollBar().setUnitIncrement(16);
		vs.getHorizontalScrollBar().setUnitIncrement(16);
		JScrollPane ps = new JScrollPane(_palette, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ps.setBorder(BorderFactory.createTitledBorder("Symbols"));
		JPanel insp = new JPanel(new BorderLayout());
		insp.add(new JScrollPane(_inspector), BorderLayout.CENTER);
		insp.setBorder(BorderFactory.createTitledBorder("Inspector"));
		// The east column's width comes from this preferred size; the plan in the centre takes the
		// space that is left.
		insp.setPreferredSize(new Dimension(230, 400));

		getContentPane().add(_toolbar, BorderLayout.NORTH);
		getContentPane().add(ps, BorderLayout.WEST);
		getContentPane().add(vs, BorderLayout.CENTER);
		getContentPane().add(insp, BorderLayout.EAST);
		setJMenuBar(createMenuBar());
		updateTitle();
		// Closing disposes only this window; other document windows stay open.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(1100, 760);
	}

	public LXDocument document() { return _document; }
	public LXView view() { return _view; }
	public LXToolbar toolbar() { return _toolbar; }
	public LXInspectorPanel inspector() { return _inspector; }
	public LXSymbolPalettePanel palette() { return _palette; }

	void updateTitle() {
		File f = _document.file();
		// Reads the file from the document each time, so saving calls it again.
		setTitle("JLX - " + (f != null ? f.getName() : "Untitled"));
	}

	JMenuBar createMenuBar() {
		// Command on macOS, Ctrl elsewhere.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		JMenuBar mb = new JMenuBar();
		JMenu m = new JMenu("File");
		// Item titles are also the action commands, which actionPerformed matches exactly. A
		// renamed item needs its branch renamed too.
		addItem(m, "Open...", KeyStroke.getKeyStroke(KeyEvent.VK_O, mask));
		addItem(m, "Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, mask));
		m.addSeparator();
		addItem(m, "Import OBJ...", null);
		addItem(m, "Import Image...", null);
		addItem(m, "Export PDF...", null);
		mb.add(m);

		m = new JMenu("Edit");
		addItem(m, "Undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask));
		// Shift with the same key tells Redo apart from Undo.
		addItem(m, "Redo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | KeyEvent.SHIFT_DOWN_MASK));
		addItem(m, "Delete", null);
		m.addSeparator();
		_reshapeItem = new JCheckBoxMenuItem("Reshape Mode");
		_reshapeItem.addActionListener(this);
		m.add(_reshapeItem);
		mb.add(m);

		m = new JMenu("Shape");
		addItem(m, "Reverse Path", null);
		addItem(m, "Convert to 3D", null);
		addItem(m, "Convert to Position", null);
		mb.add(m);

		m = new JMenu("View");
		addItem(m, "Section", null);
		JMenu sm = new JMenu("Symbol Size");
		ButtonGroup bg = new ButtonGroup();
		String[] sizes = { "Small", "Medium", "Large" };
		for (int i = 0; i < sizes.length; i++) {
			JRadioButtonMenuItem ri = new JRadioButtonMenuItem(sizes[i], i == 0);
			// The command carries the index 0..2, which actionPerformed passes to the palette.
			// Small starts selected, and the ButtonGroup keeps exactly one checked.
			ri.setActionCommand("Symbol Size " + i);
			ri.addActionListener(this);
			bg.add(ri);
			sm.add(ri);
		}
		m.add(sm);
		mb.add(m);
		return mb;
	}

	void addItem(JMenu m, String title, KeyStroke ks) {
		JMenuItem mi = new JMenuItem(title);
		if (ks != null) mi.setAccelerator(ks);
		mi.addActionListener(this);
		m.add(mi);
	}

	public void actionPerformed(ActionEvent e) {
		String c = e.getActionCommand();
		if (c.equals("Open...")) {
			File f = chooseFile(false, null);
			// Open makes a new window and leaves this one as it is.
			if (f != null && openDocumentFile(f) == null) showMessage("Not a JLX document: " + f.getName());
		}
		else if (c.equals("Save")) save(_document.file());
		else if (c.equals("Import OBJ...")) {
			File f = chooseFile(false, null);
			if (f != null) importOBJFile(f);
		}
		else if (c.equals("Import Image...")) {
			File f = chooseFile(false, null);
			if (f != null && !importImageFile(f)) showMessage("Not an image or PDF: " + f.getName());
		}
		else if (c.equals("Export PDF...")) {
			File f = chooseFile(true, "plot.pdf");
			if (f != null && !exportPDFFile(f)) showMessage("Not exported in full: " + f.getName());
		}
		else if (c.equals("Undo")) _view.selectionManager().undo();
		else if (c.equals("Redo")) _view.selectionManager().redo();
		else if (c.equals("Delete")) performDelete();
		else if (c.equals("Reshape Mode")) _document.setReshapePathsMode(_reshapeItem.isSelected());
		else if (c.equals("Reverse Path")) reversePath();
		else if (c.equals("Convert to 3D")) convertTo3D();
		else if (c.equals("Convert to Position")) convertToPosition();
		else if (c.equals("Section")) new LXSectionController(_document).showSectionWindow();
		else if (c.startsWith("Symbol Size ")) _palette.setPalleteCellSize(XMLObject.safeParseInt(c.substring(12)));
	}

	File chooseFile(boolean save, String name) {
		JFileChooser fc = new JFileChooser();
		// Preselects the suggested name in the chooser's starting folder.
		if (name != null) fc.setSelectedFile(new File(name));
		int r = save ? fc.showSaveDialog(this) : fc.showOpenDialog(this);
		// Cancel, close or an error gives null, which every caller treats as doing nothing.
		if (r == JFileChooser.APPROVE_OPTION) return fc.getSelectedFile();
		return null;
	}

	void showMessage(String s) {
		JOptionPane.showMessageDialog(this, s);
	}

	//files//
	void save(File f) {
		// An untitled document asks for a file, suggesting plot.jlx; cancelling ends without
		// saving.
		if (f == null) f = chooseFile(true, "plot.jlx");
		if (f == null) return;
		try {
			saveDocumentToFile(f);
		} catch (IOException e) {
			showMessage("Not saved: " + e.getMessage());
		}
	}

	/**
	 * Writes the document as XML; images follow the setting lxxPNGImageFormat.
	 */
	public void saveDocumentToFile(File f) throws IOException {
		_document.writeToFile(f);
		updateTitle();
	}

	/**
	 * Opens the file in a new window; null when it is not a document.
	 */
	public JLXFrame openDocumentFile(File f) {
		LXDocument doc = LXDocument.documentWithFile(f);
		if (doc == null) return null;
		JLXFrame nf = new JLXFrame(doc);
		nf.setVisible(true);
		return nf;
	}

	/**
	 * The importer asks for its options and adds the faces in a new layer.
	 */
	public void importOBJFile(File f) {
		new LXObj2FacesImporter(_document).importFaces(f);
		_view.selectionManager().selectionChange();
	}

	/**
	 * A PNG or JPEG at its pixel size, or the first page of a PDF (whose bytes are kept), put at
	 * the top left of the visible plan and selected. False when the file is neither.
	 */
	public boolean importImageFile(File f) {
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			// An unreadable file also gives false, so the caller's message calls it not an image
			// or PDF.
			return false;
		}
		// A PDF is recognised by its first five bytes; the length check makes sure those five
		// exist.
		boolean pdf = bytes.length > 4 && new String(bytes, 0, 5).equals("%PDF-");
		Image img;
		if (pdf) img = LXPDFBoxImporter.importPDFData(bytes, 72);
		else img = LXImage.imageWithInputStream(new ByteArrayInputStream(bytes));
		// Null means the bytes could not be turned into an image.
		if (img == null) return false;
		LXLayer l = _document.currentLayer();
		LXImage im = new LXImage(l, img);
		if (pdf) im.setEncodedPDF(bytes);
		Rectangle vr = _view.getVisibleRect();
		// The visible rectangle is in the plan view's coordinates, so the image lands at the top
		// left of what is on screen.
		im.setLocation(new Point2D.Float(vr.x, vr.y));
		LXSelectionManager sm = _view.selectionManager();
		sm.addShapeToLayer(im, l);
		sm.selectOnly(im);
		sm.selectionChange();
		return true;
	}

	public boolean exportPDFFile(File f) {
		return new LXPDFBoxExporter(_document).exportPDF(f);
	}

	//edit//
	/**
	 * Deletes the plan's selection as one undoable edit.
	 */
	public void performDelete() {
		_view.selectionManager().deleteSelection();
	}

	//shape commands//
	public void reversePath() {
		Enumeration<LXShape> en = _view.selectionManager().selection().elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			// Shapes in the selection that are not curves are skipped.
			if (s instanceof LXCurveShape) ((LXCurveShape)s).reversePath(_view);
		}
		_view.selectionManager().selectionChange();
	}

	/**
	 * 3D lines become lines and faces paths, in the same place; the results are selected.
	 */
	public void convertTo3D() {
		LXSelectionManager sm = _view.selectionManager();
		// A copy is needed because the loop changes the selection while walking it.
		Vector<LXShape> sel = new Vector<LXShape>(sm.selection());
		// The replacements are recorded between beginGroupEdit and endGroupEdit, which stay paired
		// even when nothing is converted.
		sm.beginGroupEdit();
		Enumeration<LXShape> en = sel.elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			LXShapeContainer c = s.container();
			// The index is taken before the replacement, because the edit needs to know where the
			// old shape sat.
			int index = c.indexOfShape(s);
			LXShape ns = null;
			if (s instanceof LXLine3d) ns = ((LXLine3d)s).convertTo3D();
			else if (s instanceof LXFaceShape) ns = ((LXFaceShape)s).convertTo3D();
			// Other shape kinds, or a conversion that returns null, leave the shape as it is and
			// still selected.
			if (ns != null) {
				sm.addEdit(new LXSelectionManager.LXReplaceShapeEdit("Convert to 3D", c, index, s, ns));
				sm.removeFromSelection(s);
				sm.addToSelection(ns);
			}
		}
		sm.endGroupEdit();
		sm.selectionChange();
	}

	/**
	 * Curves become positions in the same place; the results are selected.
	 */
	public void convertToPosition() {
		LXSelectionManager sm = _view.selectionManager();
		Vector<LXShape> sel = new Vector<LXShape>(sm.selection());
		sm.beginGroupEdit();
		Enumeration<LXShape> en = sel.elements();
		while (en.hasMoreElements()) {
			LXShape s = en.nextElement();
			// Only curves that sit directly in a layer are converted; curves in any other
			// container are passed over.
			if (s instanceof LXCurveShape && s.container() instanceof LXLayer) {
				LXLayer l = (LXLayer)s.container();
				int index = l.indexOfShape(s);
				((LXCurveShape)s).convertToPosition();
				// When the curve is still in the layer, no edit is recorded and the selection
				// stays as it was.
				if (index >= 0 && l.indexOfShape(s) < 0) {
					LXShape ns = l.objects().elementAt(index);
					sm.addEdit(new LXSelectionManager.LXReplaceShapeEdit("Convert to Position", l, index, s, ns));
					sm.removeFromSelection(s);
					sm.addToSelection(ns);
				}
			}
		}
		sm.endGroupEdit();
		sm.selectionChange();
	}
}
