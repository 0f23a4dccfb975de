// XMLObjectTest: the XML rules the documents and libraries rest on.
package LXXML;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLObjectTest {

	/**
	 * A new directory for each test, so files written by one test never meet another.
	 */
	@TempDir
	Path tmp;

	@Test
	void roundTripKeepsAttributeChildrenTextAndOddIdents() throws Exception {
		XMLObject root = new XMLObject("dchans");
		// Markup characters, quotes and a float go in as attribute children. The reads below
		// expect the same text and number back, unescaped.
		root.addAttributeChild("name", "Spot <A> & \"B\"");
		root.addAttributeChild("width", 2.5f);
		XMLObject ch = new XMLObject("devicechan");
		ch.addChild("os", 3);
		// 540f is read back as the text "540", so a whole float is written without a fractional
		// part.
		ch.addChild("max", 540f);
		ch.addChild("fine", true);
		// XML names may not begin with a digit, yet this ident still has to survive writing and
		// reading.
		ch.addChild("2sides", false);
		// A newline and an ampersand inside element text must also come back unchanged.
		ch.addChild("key", "a&b\nc");
		root.adoptChild(ch);
		File f = tmp.resolve("t.xml").toFile();
		root.writeToFile(f);
		// The written file must begin with an XML declaration.
		assertTrue(Files.readString(f.toPath()).startsWith("<?xml"));

		XMLObject r = XMLObject.readXML(f, null);
		assertEquals("dchans", r.ident());
		assertEquals("Spot <A> & \"B\"", r.oneChildWithIdent("name").getData());
		assertEquals(2.5f, r.oneChildWithIdent("width").getFloatData());
		XMLObject rc = r.oneChildWithIdent("devicechan");
		assertEquals(3, rc.oneChildWithIdent("os").getIntData());
		assertEquals("540", rc.oneChildWithIdent("max").getData());
		assertTrue(rc.oneChildWithIdent("fine").getBooleanData());
		assertFalse(rc.oneChildWithIdent("2sides").getBooleanData());
		assertEquals("a&b\nc", rc.oneChildWithIdent("key").getData());
	}

	@Test
	void queryPathStartsAtTheObjectItself() {
		String xml = "<shape><conex>1</conex><other/><conex>2</conex><g><conex>3</conex></g></shape>";
		XMLObject r = XMLObject.readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null);
		// The query's first step matches r itself. "<shape><conex>" therefore finds only the two
		// direct conex children, not the one nested in g, and the other element between them is
		// skipped.
		assertEquals(2, r.query("<shape><conex>").size());
		// queryOne returns the first match in document order, here the one with text "1".
		assertEquals("1", r.queryOne("<shape><conex>").getData());
		assertEquals("3", r.queryOne("<shape><g><conex>").getData());
		// A first step that does not name the root matches nothing. The result is an empty
		// collection, not null.
		assertTrue(r.query("<symbols><conex>").isEmpty());
		assertNull(r.queryOne("<shape><none>"));
	}

	@Test
	void unreadableInputGivesNull() throws Exception {
		File bad = tmp.resolve("bad.xml").toFile();
		// Mismatched tags, a missing file and a null stream must each make readXML return null
		// rather than throw.
		Files.writeString(bad.toPath(), "<a><b></a>");
		assertNull(XMLObject.readXML(bad, null));
		assertNull(XMLObject.readXML(tmp.resolve("missing.xml").toFile(), null));
		assertNull(XMLObject.readXML((java.io.InputStream)null, null));
	}

	@Test
	void safeParseGivesZeroForNonNumbers() {
		// Text that is not a number, and null, parse to 0 instead of throwing.
		assertEquals(0, XMLObject.safeParseInt("abc"));
		assertEquals(0, XMLObject.safeParseInt(null));
		// "12px" gives 0, not 12, so a trailing unit makes the whole string unreadable.
		assertEquals(0f, XMLObject.safeParseFloat("12px"));
		assertEquals(0.0, XMLObject.safeParseDouble(""));
		// Spaces around the number are allowed: " -4 " gives -4.
		assertEquals(-4, XMLObject.safeParseInt(" -4 "));
		assertEquals(1.5f, XMLObject.safeParseFloat("1.5"));
	}
}
