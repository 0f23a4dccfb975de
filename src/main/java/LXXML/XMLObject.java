// XMLObject: a small XML tree (ident, text data, ordered children, attribute children) read with
// the JDK's DOM parser and written out as UTF-8 XML.
package LXXML;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One node type serves as both element and attribute: attribute children sit in the same ordered
 * list as element children, so the lookup methods find either kind by ident.
 */
public class XMLObject {

	/**
	 * Held decoded; encodeName adds the underscore prefix only when writing.
	 */
	String _ident;
	/**
	 * Never null, because setData turns null into "". The writer uses the empty string to choose a
	 * self-closing tag.
	 */
	String _data;
	boolean _attribute;		// written as an XML attribute of the parent
	Vector<XMLObject> _children;

	public XMLObject(String ident) {
		_ident = ident;
		_data = "";
		_attribute = false;
		_children = new Vector<XMLObject>();
	}

	XMLObject(String ident, String data) {
		this(ident);
		setData(data);
	}

	public String ident() {
		return _ident;
	}

	boolean isAttribute() {
		return _attribute;
	}

	//data//
	public String getData() {
		return _data;
	}

	void setData(String d) {
		_data = (d == null) ? "" : d;
	}

	/**
	 * Text like "2.9" gives 2, its whole part, and anything unreadable gives 0.
	 */
	public int getIntData() {
		return safeParseInt(_data);
	}

	public float getFloatData() {
		return safeParseFloat(_data);
	}

	// reads what addChild(String,boolean) writes ("true"/"false"); "yes" or a non-zero number also count
	public boolean getBooleanData() {
		String d = _data.trim();
		if (d.equalsIgnoreCase("true") || d.equalsIgnoreCase("yes")) return true;
		// A fractional value counts by its whole part: "0.5" gives false and "1.5" gives true.
		return safeParseInt(d) != 0;
	}

	//adding children//
	public void adoptChild(XMLObject c) {
		_children.addElement(c);
	}

	public XMLObject addChild(String ident) {
		XMLObject c = new XMLObject(ident);
		adoptChild(c);
		return c;
	}

	public XMLObject addChild(String ident, String data) {
		XMLObject c = new XMLObject(ident, data);
		adoptChild(c);
		return c;
	}

	public XMLObject addChild(String ident, int i) {
		return addChild(ident, Integer.toString(i));
	}

	public XMLObject addChild(String ident, float f) {
		// Goes through plainNumber, so the file never holds exponent forms like 1.0E-4.
		return addChild(ident, plainNumber(f));
	}

	public XMLObject addChild(String ident, boolean b) {
		return addChild(ident, b ? "true" : "false");
	}

	public void addAttributeChild(String ident, String data) {
		XMLObject c = new XMLObject(ident, data);
		c._attribute = true;
		adoptChild(c);
	}

	public void addAttributeChild(String ident, float f) {
		addAttributeChild(ident, plainNumber(f));
	}

	// a float as plain decimal text (no exponent), e.g. 1.5 or 0.0001
	static String plainNumber(float f) {
		// NaN and the infinities have no BigDecimal form, so they are written as "NaN" or
		// "Infinity".
		if (Float.isNaN(f) || Float.isInfinite(f)) return Float.toString(f);
		// Float.toString gives the shortest decimal that reads back as the same float, so 0.1f
		// stays "0.1" rather than its long binary expansion. 100f gives "100.0", which
		// stripTrailingZeros turns into 1E+2 and toPlainString into "100".
		return new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString();
	}

	//finding children//
	public XMLObject oneChildWithIdent(String ident) {
		Enumeration<XMLObject> en = _children.elements();
		while (en.hasMoreElements()) {
			XMLObject c = en.nextElement();
			// Attribute children match too, so oneChildWithIdent(name).getData() reads an
			// attribute.
			if (c.ident().equals(ident)) return c;
		}
		return null;
	}

	public Vector<XMLObject> allChildrenWithIdent(String ident) {
		Vector<XMLObject> v = new Vector<XMLObject>();
		Enumeration<XMLObject> en = _children.elements();
		while (en.hasMoreElements()) {
			XMLObject c = en.nextElement();
			if (c.ident().equals(ident)) v.addElement(c);
		}
		return v;
	}

	/**
	 * A path like "<shape><conex>" starts at this object: the first ident must be this object's,
	 * each next one names children of the ones found so far. Returns every match, in order.
	 */
	public Vector<XMLObject> query(String path) {
		Vector<String> idents = identsInPath(path);
		Vector<XMLObject> found = new Vector<XMLObject>();
		// An empty path, or a first ident other than this object's, gives an empty Vector, never
		// null.
		if (idents.size() == 0 || !idents.elementAt(0).equals(ident())) return found;
		found.addElement(this);
		for (int i = 1; i < idents.size(); i++) {
			Vector<XMLObject> next = new Vector<XMLObject>();
			Enumeration<XMLObject> en = found.elements();
			while (en.hasMoreElements()) {
				// Each level gathers the matching children of every object found so far, in order.
				// A level with no match empties the result for all later levels.
				next.addAll(en.nextElement().allChildrenWithIdent(idents.elementAt(i)));
			}
			found = next;
		}
		return found;
	}

	// the first match of query(path), or null
	public XMLObject queryOne(String path) {
		Vector<XMLObject> v = query(path);
		if (v.size() > 0) return v.elementAt(0);
		return null;
	}

	/**
	 * Only the trimmed text inside each <...> counts. Text between brackets is ignored and an
	 * unclosed "<" ends the list, so "<a> x <b" gives just "a".
	 */
	static Vector<String> identsInPath(String path) {
		Vector<String> v = new Vector<String>();
		if (path == null) return v;
		int i = path.indexOf('<');
		while (i >= 0) {
			int e = path.indexOf('>', i);
			if (e < 0) break;
			v.addElement(path.substring(i + 1, e).trim());
			i = path.indexOf('<', e);
		}
		return v;
	}

	//number parsing: 0 for anything that is not a number//
	public static int safeParseInt(String s) {
		if (s == null) return 0;
		s = s.trim();
		// Overflow also falls through to the double path: "3000000000" fails parseInt, and the
		// double-to-int cast clamps it to Integer.MAX_VALUE.
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		// "2.0" and the like give their whole part
		return (int)safeParseDouble(s);
	}

	public static float safeParseFloat(String s) {
		return (float)safeParseDouble(s);
	}

	public static double safeParseDouble(String s) {
		if (s == null) return 0;
		try {
			// parseDouble also accepts forms like "1e3" and "Infinity". Infinity is returned as it
			// is; only NaN becomes 0.
			double d = Double.parseDouble(s.trim());
			if (Double.isNaN(d)) return 0;
			return d;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	//reading//
	/**
	 * Returns the root element, or null when the stream is null or cannot be read as XML. The
	 * stream is closed. The second argument is not used.
	 */
	public static XMLObject readXML(InputStream in, Object unused) {
		if (in == null) return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Tag and attribute names are kept as written, colon and prefix included, because
			// objectWithElement takes them as whole strings.
			f.setNamespaceAware(false);
			f.setValidating(false);
			// never fetch a DTD named by a DOCTYPE
			try {
				// A parser that does not know one of these features throws. That is ignored, and
				// parsing goes on with the parser's defaults.
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				f.setFeature("http://xml.org/sax/features/external-general-entities", false);
				f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());	// errors throw, nothing is printed
			// Any read or parse failure lands in the catch below and gives null. The finally
			// closes the stream on every path.
			Document doc = b.parse(in);
			Element root = doc.getDocumentElement();
			if (root == null) return null;
			return objectWithElement(root);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static XMLObject readXML(File f, Object unused) {
		if (f == null) return null;
		try {
			// The inner readXML closes the stream. A missing file throws FileNotFoundException,
			// which is caught here and gives null.
			return readXML(new BufferedInputStream(new FileInputStream(f)), unused);
		} catch (IOException e) {
			return null;
		}
	}

	static XMLObject objectWithElement(Element el) {
		// Attributes are added before element children, so in the rebuilt child list all attribute
		// children come first.
		XMLObject xo = new XMLObject(decodeName(el.getTagName()));
		NamedNodeMap atts = el.getAttributes();
		for (int i = 0; i < atts.getLength(); i++) {
			Node a = atts.item(i);
			xo.addAttributeChild(decodeName(a.getNodeName()), a.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		boolean hasElements = false;
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			short t = n.getNodeType();
			if (t == Node.ELEMENT_NODE) {
				hasElements = true;
				xo.adoptChild(objectWithElement((Element)n));
			} else if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		// between child elements the text is only the writer's indentation
		String d = text.toString();
		if (hasElements) d = d.trim();
		// A leaf keeps its text untrimmed, so data with leading or trailing spaces survives a
		// write and a read.
		xo.setData(d);
		return xo;
	}

	//writing//
	public void writeToFile(File f) throws IOException {
		// FileOutputStream replaces any existing file. The UTF-8 declared in the header matches
		// the writer's charset.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
		try {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			writeTo(w, 0);
		} finally {
			w.close();
		}
	}

	void writeTo(Writer w, int depth) throws IOException {
		// One tab per depth level; element children recurse with depth + 1.
		for (int i = 0; i < depth; i++) w.write('\t');
		String name = encodeName(ident());
		w.write('<');
		w.write(name);
		Vector<XMLObject> elements = new Vector<XMLObject>();
		Enumeration<XMLObject> en = _children.elements();
		while (en.hasMoreElements()) {
			XMLObject c = en.nextElement();
			// Attribute children go into the start tag wherever they sit in the list. Only element
			// children are kept for the body.
			if (c.isAttribute()) {
				w.write(' ');
				w.write(encodeName(c.ident()));
				w.write("=\"");
				w.write(escape(c.getData(), true));
				w.write('"');
			} else {
				elements.addElement(c);
			}
		}
		// Without element children, empty data gives <name/> and other data gives
		// <name>data</name> on one line.
		if (elements.size() == 0) {
			if (_data.length() == 0) {
				w.write("/>\n");
			} else {
				w.write('>');
				w.write(escape(_data, false));
				w.write("</" + name + ">\n");
			}
			return;
		}
		w.write('>');
		// The data of an element that has children goes right after the start tag, followed by a
		// newline; objectWithElement trims it off again when reading.
		w.write(escape(_data, false));
		w.write('\n');
		en = elements.elements();
		while (en.hasMoreElements()) en.nextElement().writeTo(w, depth + 1);
		for (int i = 0; i < depth; i++) w.write('\t');
		w.write("</" + name + ">\n");
	}

	/**
	 * A quote needs escaping only inside a double-quoted attribute value, so text content keeps it
	 * literal.
	 */
	static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			// CR is always written as a character reference, because a parser turns a literal CR
			// or CRLF into LF.
			case '\r': sb.append("&#13;"); break;
			// Inside an attribute a literal newline or tab would be read back as a space, so those
			// are written as references.
			case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
			case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
			default:
				// characters XML 1.0 cannot hold are left out
				if (c >= 0x20) sb.append(c);
			}
		}
		return sb.toString();
	}

	// Idents that are not XML names at their start (like "2sides") are written with a "_" before
	// them and read back without it.
	static boolean needsPrefix(String s) {
		// An empty ident also gets the prefix: it is written as "_", and decodeName turns "_" back
		// into "".
		if (s.length() == 0) return true;
		char c = s.charAt(0);
		if (!(Character.isLetter(c) || c == '_' || c == ':')) return true;
		// Leading underscores are looked through. "_2x" is written as "__2x", while "_a" needs no
		// prefix and is written unchanged, so decodeName can tell an added underscore from one
		// that belongs to the ident.
		return c == '_' && needsPrefix(s.substring(1));
	}

	static String encodeName(String s) {
		return needsPrefix(s) ? "_" + s : s;
	}

	static String decodeName(String s) {
		// Strips exactly one underscore, and only when the rest needs the prefix. This undoes
		// encodeName: "__2x" becomes "_2x", and "_a" stays "_a".
		if (s.startsWith("_") && needsPrefix(s.substring(1))) return s.substring(1);
		return s;
	}
}
