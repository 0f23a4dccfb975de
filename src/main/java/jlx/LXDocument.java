// LXDocument: a lighting plot: its world, its layers of shapes and its database manager; saved as XML.
package jlx;

import LXXML.XMLObject;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Works without a window: frame() and view() are then null.
 */
public class LXDocument {
	LXDocumentWorldSpace _world;
	LXLayers _layers;
	LXDatabaseManager _databaseManager;
	JLXFrame _frame;
	LXView _view;
	boolean _reshapePathsMode;
	/**
	 * The file last read or written. It is null for a new document until writeToFile or setFile
	 * sets it.
	 */
	File _file;

	/**
	 * A new document has one empty layer.
	 */
	public LXDocument() {
		_world = new LXDocumentWorldSpace();
		_layers = new LXLayers(this);
		// Both constructors leave at least one layer, so currentLayer's fallback to element 0 has
		// a layer to return.
		_layers.addLayer(new LXLayer(_layers));
		_databaseManager = new LXDatabaseManager();
		_reshapePathsMode = false;
	}

	/**
	 * Reads what xmlobject writes: the world first, as the shapes are placed in it, then the
	 * layers. A document without layers gets one empty layer.
	 */
	public LXDocument(XMLObject r) {
		XMLObject x = r.oneChildWithIdent("world");
		if (x != null) _world = new LXDocumentWorldSpace(x);
		else _world = new LXDocumentWorldSpace();
		_layers = new LXLayers(this);
		// The database manager always starts with only the standard fields. It is not read from
		// the XML, and xmlobject does not write it.
		_databaseManager = new LXDatabaseManager();
		Enumeration<XMLObject> en = r.allChildrenWithIdent("layer").elements();
		while (en.hasMoreElements()) {
			// Each layer is given the layers object as its container while it is read.
			_layers.addLayer(new LXLayer(en.nextElement(), _layers));
		}
		if (_layers.layers().size() == 0) _layers.addLayer(new LXLayer(_layers));
	}

	/**
	 * null when the file cannot be read as a document.
	 */
	public static LXDocument documentWithFile(File f) {
		XMLObject r = XMLObject.readXML(f, null);
		// A file that readXML cannot read, or whose root is not <lxdocument>, gives null.
		if (r == null || !r.ident().equals("lxdocument")) return null;
		LXDocument doc = new LXDocument(r);
		// Records the source, so file() reports it without a save.
		doc.setFile(f);
		return doc;
	}

	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("lxdocument");
		root.adoptChild(_world.xmlobject());
		Enumeration<LXLayer> en = _layers.layers().elements();
		while (en.hasMoreElements()) {
			root.adoptChild(en.nextElement().xmlobject());
		}
		return root;
	}

	public void writeToFile(File f) throws IOException {
		xmlobject().writeToFile(f);
		// Set only after writing succeeds. An IOException leaves the previous file.
		_file = f;
	}

	public File file() { return _file; }
	public void setFile(File f) { _file = f; }

	public LXDocumentWorldSpace world() { return _world; }
	public LXLayers layers() { return _layers; }
	public LXDatabaseManager databaseManager() { return _databaseManager; }

	public JLXFrame frame() { return _frame; }
	public void setFrame(JLXFrame f) { _frame = f; }

	public LXView view() { return _view; }
	public void setView(LXView v) { _view = v; }

	/**
	 * New shapes go into the first shown layer, or the first layer when all are hidden.
	 */
	public LXLayer currentLayer() {
		Enumeration<LXLayer> en = _layers.layers().elements();
		while (en.hasMoreElements()) {
			LXLayer l = en.nextElement();
			if (l.show()) return l;
		}
		// Hidden layers are skipped: with layers hidden, shown, shown, the second layer is
		// returned.
		return _layers.layers().elementAt(0);
	}

	/**
	 * In reshape mode, dragging an image's handle crops it instead of resizing it.
	 */
	public boolean reshapePathsMode() { return _reshapePathsMode; }
	public void setReshapePathsMode(boolean b) { _reshapePathsMode = b; }
}
