/*
 * Builds small setups of channel templates and turns a channel summary report into a table and
 * into a PDF. It checks the row count, cell wrapping, row heights, page breaks, and where header
 * and footer strings are placed. Rec logs every drawn string with its page and position, so layout
 * can be checked without reading the PDF back.
 */
package jlx;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import velvedex.LXChannelPart;
import velvedex.LXChannelTemplate;
import velvedex.VelveDexSetup;

// The channel summary report in a table and in a PDF.
class LXChannelSummaryReportTest {
	// One template per note, at channels 1, 2, ..., each with one intensity part.
	static VelveDexSetup setup(String... notes) {
		VelveDexSetup setup = new VelveDexSetup(new LXDatabaseManager());
		// Channel numbers start at 1, because VelveDexSetup stores channel n at index n-1.
		for (int i = 0; i < notes.length; i++) {
			LXChannelTemplate ct = new LXChannelTemplate();
			setup.setChannelTemplate(i+1, ct);
			LXChannelPart cp = ct.partForNumber(1, true);
			cp.addSubchannelWithSubindex(0, "intensity");
			cp.note = notes[i];
		}
		return setup;
	}

	static LXTable table(LXReport r) {
		LXTable t = new LXTable();
		// The report fills a new table with its rows and columns.
		r.setupTable(t);
		return t;
	}

	// Notes what is drawn: page, x, y and text; border strings marked B.
	static class Rec extends LXPDFBoxReportExporter {
		Vector<String> log = new Vector<String>();
		Rec(LXReport r) { super(r, new PageFormat()); }
		public void drawString(String s, float x, float y, Font f) {
			// Logs the page count so far, the y position cut to an int, and the text, such as "1
			// 14 one".
			log.add(pages+" "+(int)y+" "+s);
			super.drawString(s, x, y, f);
		}
		public void drawBorderString(String s, float x, float y, Font f) {
			// Border strings also log x, so left, centred and right placement can be checked.
			log.add(pages+" B "+(int)x+" "+(int)y+" "+s);
			super.drawBorderString(s, x, y, f);
		}
	}

	@Test
	void summaryReportToPDF(@TempDir File dir) throws Exception {
		VelveDexSetup setup = setup("R02", "L201");
		// Channel 2 gets a second part with an mpan subchannel, which makes three parts and so
		// three rows. Row 2, column 0, reads "2p2".
		setup.channelTemplateForNumber(2).partForNumber(2, true).addSubchannelWithSubindex(1, "mpan");
		LXChannelSummaryReport r = new LXChannelSummaryReport(setup);
		LXTable t = table(r);
		assertEquals(3, t.getRowCount());
		assertEquals("2p2", t.getValueAt(2, 0));
		File f = new File(dir, "summary.pdf");
		// Exporting into a directory that does not exist returns false instead of throwing.
		assertFalse(new LXPDFBoxReportExporter(r, new PageFormat()).exportPDF(new File(dir, "missing/summary.pdf"), t));
		assertTrue(new LXPDFBoxReportExporter(r, new PageFormat()).exportPDF(f, t));
		try (PDDocument d = Loader.loadPDF(f)) {
			assertEquals(1, d.getNumberOfPages());
			String text = new PDFTextStripper().getText(d);
			for (String s : new String[] {"Channel Summary", "2 channels, 3 parts", "Page: 1", "2p2", "L201", "Intensity"}) {
				assertTrue(text.contains(s), s);
			}
		}
	}

	@Test
	void multiLineCellsAndTallRows(@TempDir File dir) {
		// tall is a note of 45 lines, an x followed by 44 more. The last channel's note repeats
		// it, making 90 lines.
		String tall = "x" + "\nx".repeat(44);
		LXChannelSummaryReport r = new LXChannelSummaryReport(setup("one", "Lee 201 Full CT Blue",
			"x" + "\nx".repeat(24), tall, tall + "\n" + tall));
		LXTable t = table(r);
		// "Lee 201 Full CT Blue" wraps to fit the note column, splitting after "Full".
		assertEquals("Lee 201 Full\nCT Blue", t.getValueAt(1, 3));
		// Row 0 has the table's default height and row 1's two lines make it taller. Row 4's 90
		// lines make it taller than a whole page.
		assertEquals(t.getRowHeight(), t.getRowHeight(0));
		assertTrue(t.getRowHeight(1) > t.getRowHeight(0));
		assertTrue(t.getRowHeight(4) > r.heightPerPage());
		Rec ex = new Rec(r);
		ex.exportPDF(new File(dir, "tall.pdf"), t);
		// The tall row moves to page 2, the taller-than-a-page row has page 3 to itself.
		assertEquals(3, ex.pages);
		// "1 14 one" is row 0's first line at y 14 on page 1. Lines at y 14 and y 454 on page 2
		// come from the tall note. Channel number 5 sits at y 14 on page 3.
		assertTrue(ex.log.contains("1 14 one"));
		assertTrue(ex.log.contains("2 14 x"));
		assertTrue(ex.log.contains("2 454 x"));
		assertTrue(ex.log.contains("3 14 5"));
		// Left, right and centred header lines 0 and 2, footer line 4; %PAGE% counts pages.
		assertTrue(ex.log.contains("1 B 72 761 Channel Summary"));
		assertTrue(ex.log.contains("3 B 72 737 5 channels, 5 parts"));
		assertTrue(ex.log.contains("2 B 360 42 Page: 2"));
		String date = r.stringForBorderString("%DATE%");
		// The right-hand date is placed by assuming 5 points per character and a right edge 72
		// points inside the 612-point page width. A 10-character date gives x = 612 - (50 + 72) =
		// 490.
		assertTrue(ex.log.contains("1 B " + (612 - (date.length() * 5 + 72)) + " 761 " + date));
	}
}
