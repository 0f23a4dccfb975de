// LXTextArea: text of several lines (split at line breaks) in a font; the box holds every line. It
// goes into a PDF as a picture of itself (bufferedImage4pdf).
package jlx;

import LXXML.XMLObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class LXTextArea extends LXTextField
{
	public LXTextArea(LXShapeContainer c) {
		super(c);
	}

	public LXTextArea(XMLObject r, LXShapeContainer c) {
		super(r, c);
	}

	public Vector<String> lines() {
		Vector<String> v = new Vector<String>();
		// A limit of -1 keeps trailing empty strings, so "a\n" gives two lines and the box is one
		// line taller than the visible text.
		String[] la = _text.split("\n", -1);
		for (int i = 0; i < la.length; i++) v.addElement(la[i]);
		return v;
	}

	// as wide as the widest line, one line height per line
	void sizeToText() {
		// Also runs from the LXTextField constructors, since the override is called from there.
		if (_text == null || _font == null) return;
		Vector<String> v = lines();
		float w = 0;
		for (int i = 0; i < v.size(); i++) w = Math.max(w, (float)_font.getStringBounds(v.elementAt(i), frc).getWidth());
		_width = w;
		_height = lineHeight() * v.size();
		createPath();
	}

	// the origin is the bottom-left corner: the first line goes at the top
	void drawText(Graphics2D g2) {
		Vector<String> v = lines();
		float lh = lineHeight();
		// Line i's baseline is i + 1 line heights below the top edge (-height in this frame), less
		// the descent; e.g. two lines of height 14 with descent 3 give a box 28 high and baselines
		// at -17 and -3.
		for (int i = 0; i < v.size(); i++) g2.drawString(v.elementAt(i), 0.0f, -height() + (i + 1) * lh - descent());
	}

	/**
	 * The text area drawn at four times its size on a clear image as big as its bounds.
	 */
	public BufferedImage bufferedImage4pdf() {
		int sc = 4;
		// Math.max keeps the image at least 1 by 1, as BufferedImage does not accept a zero width
		// or height.
		BufferedImage bi = new BufferedImage(Math.max(1, bounds().width * sc), Math.max(1, bounds().height * sc), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bi.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.scale(sc, sc);
		// Scaling first and then translating puts the bounds' corner at the image origin, each
		// document unit becoming four pixels.
		g2.translate(-bounds().x, -bounds().y);
		draw(g2);
		g2.dispose();
		return bi;
	}

	public void drawToPDF(LXPDFBoxExporter ex) {
		ex.beginAddLXShape();
		ex.addLXTextAreaToPDF(this);
		ex.endAddLXShape();
	}
}
