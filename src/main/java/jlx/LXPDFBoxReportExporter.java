/*
 * Renders a tabular report into a multi-page PDF using PDFBox. exportPDF creates the document and
 * its first page, then passes itself to the table's draw2PDF, which calls back into addNewPage and
 * the two string methods. The document, the current page and that page's content stream are shared
 * fields, and all three are replaced each time a page is added. drawString converts report
 * coordinates into PDF space, flipping y to count up from the page bottom and scaling by
 * printing_scale. drawBorderString uses coordinates that are already in PDF page units.
 */
package jlx;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Hashtable;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.Matrix;

public class LXPDFBoxReportExporter {
	public PDDocument pdfdoc;
	public PDPageContentStream pdfcontent = null;
	public PDPage pdfpage;
	public Hashtable<String, PDFont> loadedFonts;
	public LXTable rtable;
	public LXReport report;
	public int pagewidth, pageheight;
	/**
	 * Added to every scaled y in drawString, so text sits this far below the top edge.
	 */
	public int topmargin = 72;
	public int bottommargin = 54;
	public int leftmargin = 36;
	public float page_height_for_rows;
	public int pages;

	public LXPDFBoxReportExporter(LXReport lxr, PageFormat pf) {
		loadedFonts = new Hashtable<>();

		report = lxr;

		pagewidth = (int) pf.getWidth();
		pageheight = (int) pf.getHeight();
		// Overwrites the initialiser value: the page's imageable X plus the report's left margin
		// scaled by printing_scale.
		leftmargin = (int)(pf.getImageableX() + report.leftMargin() * report.printing_scale);
		// One extra row height is added to the report's height per page.
		page_height_for_rows = report.heightPerPage() +
				(report.rowHeight());
    }

	/**
	 * False, with the error printed, when the report could not be drawn or saved.
	 */
	public boolean exportPDF(File outfile, LXTable table) {
		try {
			pdfdoc = new PDDocument();
			// rtable must be set before addNewPage, because addNewPage draws the table's border
			// items.
			rtable = table;

			pages = 0;
			// pages is reset first so the first page is counted as 1.
			addNewPage();

			table.draw2PDF(this, report);

			// addPage only closes the previous stream when a new page starts, so the last page's
			// stream is still open here and must be closed before saving.
			pdfcontent.close();
			pdfdoc.save(outfile);
			pdfdoc.close();
			return true;
		} catch (Exception e) {
			System.out.println("Exception export report pdf " + e);
			IOUtils.closeQuietly(pdfdoc);
			return false;
		}
	}
	
	/**
	 * A plain page from addPage, followed by the table's border items drawn onto it.
	 */
	public void addNewPage() {
		addPage();
		rtable.drawBorderItems(this, report);
	}

	public void addPage() {
		try {
			// Closes the previous page's stream before a new page and stream replace the shared
			// fields.
			if (pdfcontent != null) {
				pdfcontent.close();
			}
			PDRectangle br = new PDRectangle(0f,0f,pagewidth, pageheight);
			pdfpage = new PDPage(br);
			pdfdoc.addPage(pdfpage);
			pdfcontent = new PDPageContentStream(pdfdoc, pdfpage);
			pages++;
		} catch (Exception e) {
			System.out.println("Exception adding page to pdf " + e);
		}
	}

	public void drawString(String str, float x, float y, Font f) {
		// Flips y: with pageheight 792, y 100, scale 0.5 and topmargin 72, dy = 792 - (50 + 72) =
		// 670.
		float dy = (float)(pageheight - (y * report.printing_scale + topmargin));
		float dx = (float)(x * report.printing_scale);

		// These flags record which steps succeeded, so the second try block undoes only those,
		// keeping save/restore and begin/end paired even if showText throws.
		boolean saved_state = false;
		boolean began_text = false;
		try {
		    pdfcontent.saveGraphicsState();
		    saved_state = true;
			PDFont font = LXPDFBoxExporter.pdfontForFont(f,loadedFonts,pdfdoc);
			pdfcontent.beginText();
			began_text = true;
			pdfcontent.setFont(font,f.getSize2D());
	    	// Baseline is placed at the scaled x plus leftmargin, and 2 units above the flipped y.
	    	Matrix m = Matrix.getTranslateInstance(dx + leftmargin,dy + 2.0f);
	    	// Glyphs are scaled by the same printing_scale as the positions, so text size stays in
	    	// proportion to the layout.
	    	m.concatenate(Matrix.getScaleInstance((float)report.printing_scale,(float)report.printing_scale));
	    	pdfcontent.setTextMatrix(m);
			pdfcontent.newLineAtOffset(0.0f,0f);
			pdfcontent.showText(str);
		} catch (Exception e) {
			System.out.println("Exception report pdf draw string" + e );
		}
		try {
			if (began_text) pdfcontent.endText();
			if (saved_state) pdfcontent.restoreGraphicsState();
		} catch (Exception e) {
			System.out.println("Exception restoring graphics state" + e );
		}
	}
	
	/**
	 * Like drawString, but x and y are used exactly as given, with no flip, margin or scaling of
	 * the position; only the glyphs are scaled.
	 */
	public void drawBorderString(String str, float x, float y, Font f) {
		boolean saved_state = false;
		boolean began_text = false;
		try {
		    pdfcontent.saveGraphicsState();
		    saved_state = true;
			PDFont font = LXPDFBoxExporter.pdfontForFont(f,loadedFonts,pdfdoc);
			pdfcontent.beginText();
			began_text = true;
			pdfcontent.setFont(font,f.getSize2D());
	    	Matrix m = Matrix.getTranslateInstance(x,y);
	    	m.concatenate(Matrix.getScaleInstance((float)report.printing_scale,(float)report.printing_scale));
	    	pdfcontent.setTextMatrix(m);
			pdfcontent.newLineAtOffset(0,0);
			pdfcontent.showText(str);
		} catch (Exception e) {
			System.out.println("Exception report pdf draw string" + e );
		}
		try {
			if (began_text) pdfcontent.endText();
			if (saved_state) pdfcontent.restoreGraphicsState();
		} catch (Exception e) {
			System.out.println("Exception restoring graphics state" + e );
		}
	}
}
