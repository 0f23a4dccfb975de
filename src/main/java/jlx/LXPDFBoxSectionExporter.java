/*
 * Writes one section view of the document to a single-page PDF sized to the section layer. From
 * every visible layer, the shapes that belong in the section are collected and sorted with a
 * z-order comparator bound to the section layer. Each then draws itself through drawToSectionPDF,
 * and the section layer's own objects draw afterwards through drawToPDF. Shapes call back into
 * addLXShapeToPDF and addLXTextFieldPositionLabelToPDF, which write onto the content stream
 * inherited from LXPDFBoxExporter.
 */
package jlx;

import java.awt.Dimension;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.Matrix;

public class LXPDFBoxSectionExporter extends LXPDFBoxExporter {

	public LXPDFBoxSectionExporter(LXDocument doc) {
		super(doc);
	}
	
	public boolean exportPDF(File outfile, LXSectionController sc) {
		boolean drawn = true;
		try {
			LXSectionLayer slayer = sc.sectionLayer();

			pdfdoc = new PDDocument();

			Dimension ds = slayer.sectionSize();
			// docheight is stored in the inherited field before any shape draws.
			docheight = ds.height;
			PDRectangle br = new PDRectangle(0f,0f,ds.width, docheight);
			pdfpage = new PDPage(br);
			pdfdoc.addPage(pdfpage);
			pdfcontent = new PDPageContentStream(pdfdoc, pdfpage);

			// A drawing failure is printed and the result is false, but the file is still saved with
			// whatever was drawn before it.
			try {
				LXLayer cl = sc.sectionLayer();
				Vector<LXShape> sv = new Vector<LXShape>();
				Enumeration<LXLayer> enl = document.layers().layers().elements();
				while (enl.hasMoreElements()) {
					cl = enl.nextElement();
					// Hidden layers contribute nothing to the section.
					if (cl.show())
						cl.addShapesToBeDrawnInSectionToVector(sv);
				}

				// The comparator fixes the order, and shapes later in the vector are drawn later,
				// so they paint over earlier ones.
				Collections.sort(sv,new LXBasicSectionZOrderSortComparator(slayer));
				Enumeration<LXShape> ens = sv.elements();
				while (ens.hasMoreElements()) {
					LXShape cs = ens.nextElement();
					cs.drawToSectionPDF(this,slayer);
				}

				// The section layer's own objects are drawn last, so they appear above every
				// sectioned shape.
				cl = sc.sectionLayer();
				ens = cl.objects().elements();
				while (ens.hasMoreElements()) {
					LXShape cs = ens.nextElement();
					cs.drawToPDF(this);
				}
			} catch (Exception e) {
				System.out.println("Exception in pdf export loop " + e);
				drawn = false;
			}
			pdfcontent.close();
			pdfdoc.save(outfile);
			pdfdoc.close();
			return drawn;
		} catch (Exception e) {
			System.out.println("Exception export pdf " + e );
			IOUtils.closeQuietly(pdfdoc);
			return false;
		}
	}

	/**
	 * Filling comes before stroking, so the outline lies on top of the fill. The path is added
	 * twice because a PDF fill consumes the current path.
	 */
	public void addLXShapeToPDF(LXShape s,GeneralPath p,boolean drawFill) {
		try {
			if (p != null) {
				setExtendedGraphicsStateForLXShape(s);
				if (drawFill) {
					setFillColorForLXShape(s,s.fillColor());
					addPathToContent(p);
					pdfcontent.fill();
				}
				if (s.drawStroke()) {
					addLineStyleToContent(s.lineStyle());
					pdfcontent.setLineWidth(s.strokeWidth());
					setStrokeColorForLXShape(s);
					addPathToContent(p);
					pdfcontent.stroke();
				}
			} else {
				// A null path is only logged; nothing is drawn for that shape.
				System.out.println("addLXShapeToPDF path null " + s);
			}
		} catch (Exception e) {
			System.out.println("Exception addLXShapeToPDF " + e );
		}
	}
	
	public void addLXTextFieldPositionLabelToPDF(LXTextField tf,Point2D.Float sectstart) {
		try {
			PDFont font = LXPDFBoxExporter.pdfontForFont(tf.font(),loadedFonts,pdfdoc);
			pdfcontent.beginText();
			pdfcontent.setFont(font,tf.font().getSize2D());
	    	// The text matrix rotates 90 degrees about the start point, with y converted by pdfy,
	    	// so the label reads vertically upward.
	    	pdfcontent.setTextMatrix((Matrix.getRotateInstance(Math.toRadians(90), sectstart.x, pdfy(sectstart.y))));
			pdfcontent.newLineAtOffset(0.0f,0f);
			pdfcontent.showText(tf.text());
			pdfcontent.endText();
		} catch (Exception e) {
			System.out.println("Exception addLXTextFieldPositionLabelToPDF: " + e);
		}
	}

}
