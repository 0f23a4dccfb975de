// LXTextField: one line of text in a font. The box is sized to the text; rotation turns it about
// the box centre; the text stands on drawPoint, the bottom-left corner of the box.
package jlx;

import LXXML.XMLObject;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class LXTextField extends LXShape
{
	// while set, scaling the bounds (a symbol group fitted to a size) scales the font too
	static boolean _resizeOnScaleBounds = false;

	/**
	 * One shared context with an identity transform, antialiasing and fractional metrics, so
	 * measured sizes do not depend on any screen.
	 */
	static final FontRenderContext frc = new FontRenderContext(null, true, true);

	String _text = "";
	Font _font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

	public LXTextField(LXShapeContainer c) {
		super(c);
		_drawFill = false;
		_drawStroke = false;
		// When this is an LXTextArea, its own sizeToText runs here, giving the box every line.
		sizeToText();
	}

	public LXTextField(XMLObject r, LXShapeContainer c) {
		super(r, c);
		// no box is drawn round the text unless asked to
		if (r.queryOne("<shape><drawFl>") == null) _drawFill = false;
		if (r.queryOne("<shape><drawSt>") == null) _drawStroke = false;
		XMLObject x = r.queryOne("<shape><text>");
		if (x != null) _text = x.getData();
		String fname = _font.getName();
		int fstyle = Font.PLAIN;
		float fsize = 12;
		x = r.queryOne("<shape><font>");
		if (x != null) fname = x.getData();
		x = r.queryOne("<shape><fstyle>");
		if (x != null) fstyle = x.getIntData();
		x = r.queryOne("<shape><fsize>");
		if (x != null) fsize = x.getFloatData();
		// Builds the font at size 1 and then derives the float size, since the Font constructor
		// takes only an int; e.g. fsize 10.5 stays 10.5.
		_font = new Font(fname, fstyle, 1).deriveFont(fsize);
		sizeToText();
	}

	public XMLObject xmlobject() {
		XMLObject root = super.xmlobject();
		root.addChild("text", text());
		root.addChild("font", font().getName());
		root.addChild("fstyle", font().getStyle());
		root.addChild("fsize", font().getSize2D());
		return root;
	}

	public void setWithShape(LXShape s) {
		super.setWithShape(s);
		if (s instanceof LXTextField) {
			_text = ((LXTextField)s).text();
			_font = ((LXTextField)s).font();
		}
		sizeToText();
	}

	public static void setResizeOnScaleBounds(boolean b) { _resizeOnScaleBounds = b; }

	public String text() { return _text; }
	/**
	 * A null text is stored as empty so that measuring and splitting never see null; the box is
	 * resized to the new text between the two repaints.
	 */
	public void setText(String s) { repaint(); _text = (s == null) ? "" : s; sizeToText(); repaint(); }
	public Font font() { return _font; }
	public void setFont(Font f) { repaint(); _font = f; sizeToText(); repaint(); }

	float lineHeight() {
		LineMetrics lm = _font.getLineMetrics("Xg", frc);
		// Measured on a fixed sample so every line, even an empty one, gets the same height
		// whatever its letters.
		return lm.getAscent() + lm.getDescent();
	}

	float descent() { return _font.getLineMetrics("Xg", frc).getDescent(); }

	// the box takes the text's width and one line's height
	void sizeToText() {
		if (_text == null || _font == null) return;
		_width = (float)_font.getStringBounds(_text, frc).getWidth();
		_height = lineHeight();
		createPath();
	}

	public Point2D.Float drawPoint() {
		// The bottom-left corner of the unrotated box; with a rotation it is turned about the box
		// centre by -rotation(), and draw then rotates the text about that point.
		Point2D.Float p = new Point2D.Float(getX(), getY() + height());
		if (rotation() == 0.0f) return p;
		return GraphicUtil.rotatePointAboutPointByDegrees(p, new Point2D.Float(centerX(), centerY()), -rotation());
	}

	// a text box is resized through its font: the height sets the size
	public void setSize(float w, float h) {
		// The width is ignored: the font scales by h over the current height, e.g. size 12, height
		// 14, asked for 28 gives size 24, and setFont then resizes both sides; zero heights are
		// skipped so there is no division by zero.
		if (locked() || height() <= 0 || h <= 0) return;
		setFont(_font.deriveFont(_font.getSize2D() * h / height()));
	}

	public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
		// Only the centre is carried to its place in the new rectangle; the text keeps its size
		// unless _resizeOnScaleBounds is set, when the font scales by the height ratio before the
		// box is centred again.
		Point2D.Float c = scalePointFromRectToRect(new Point2D.Float(centerX(), centerY()), obr, nbr);
		if (_resizeOnScaleBounds && obr.height > 0 && nbr.height > 0) {
			setFont(_font.deriveFont(_font.getSize2D() * nbr.height / obr.height));
		}
		centerOnPoint(c);
	}

	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
		// The font is scaled before the superclass moves the coordinates, and sizeToText
		// afterwards sets the box from the scaled font.
		_font = _font.deriveFont(_font.getSize2D() * sc);
		super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
		sizeToText();
	}

	public void draw(Graphics g) {
		super.draw(g);
		Graphics2D g2 = (Graphics2D)g;
		// The transform is saved and put back at the end so the translate and rotate do not carry
		// over into later drawing.
		AffineTransform savt = g2.getTransform();
		Point2D.Float dp = drawPoint();
		g2.translate(dp.x, dp.y);
		if (rotation() != 0.0f) g2.rotate(Math.toRadians(rotation()));
		g2.setFont(font());
		// The text is drawn in the stroke colour, even when the box stroke itself is off.
		g2.setColor(strokeColor());
		drawText(g2);
		g2.setTransform(savt);
	}

	// the text with its baseline above the descent, drawn at the origin
	void drawText(Graphics2D g2) {
		g2.drawString(text(), 0.0f, -descent());
	}

	public void drawToPDF(LXPDFBoxExporter ex) {
		ex.beginAddLXShape();
		ex.addLXTextFieldToPDF(this, path(), drawStroke(), strokeWidth());
		ex.endAddLXShape();
	}

	public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
		super.addToInspectableProperties(sps, multiple);
		// Text is offered only when a single shape is inspected.
		if (!multiple) sps.addSelectionProperty(new LXSelectionProperty("text", text()));
	}

	public String getValueForKey(String key) {
		// Only the "text" key is handled here; any other key, or null, goes to the superclass.
		if (key != null && key.equals("text")) return text();
		return super.getValueForKey(key);
	}

	public boolean setValueForKey(String key, String value) {
		if (key != null && key.equals("text")) {
			setText(value);
			return true;
		}
		return super.setValueForKey(key, value);
	}
}
