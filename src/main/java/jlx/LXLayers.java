// LXLayers: the ordered layers of a document, drawn first to last.
package jlx;

import java.util.Vector;

/**
 * Keeps layers in the order they are added; layers() returns the live vector, so changes made
 * through it change the document.
 */
public class LXLayers {
	LXDocument _document;
	Vector<LXLayer> _layers;

	public LXLayers(LXDocument doc) {
		_document = doc;
		_layers = new Vector<LXLayer>();
	}

	public LXDocument document() {
		return _document;
	}

	public Vector<LXLayer> layers() {
		return _layers;
	}

	public void addLayer(LXLayer l) {
		_layers.addElement(l);
	}
}
