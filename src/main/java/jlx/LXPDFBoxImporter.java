/*
 * Rasterizes the first page of a PDF, given as a file path, bytes or base64 text, into a
 * BufferedImage through PDFBox. Load or render failures are swallowed and give null, and a loaded
 * document is closed before returning.
 */
package jlx;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class LXPDFBoxImporter {

    public static BufferedImage importPDF(String filePath) {

        BufferedImage image = null;

        //load pdf into PDDocument class
        PDDocument document = null;
        boolean parseError = false;
        try {
            document = Loader.loadPDF( new File(filePath) );
        } catch(Exception ex) {
            parseError = true;
        }

        if(parseError == false && document != null) {
            try {
                //renders an image from the pdf (in RGB)
                PDFRenderer renderer = new PDFRenderer(document);
                // Page index 0 at 72 dpi gives one pixel per PDF unit.
                image = renderer.renderImageWithDPI(0, 72);
            } catch (Exception e) {
            }

            try {
                document.close();
            } catch(Exception e) {
            }
        }
        return image;
    }

    public static BufferedImage importPDFData(String base64Data, int dpi) {
        // Decodes the base64 text with CTBase64Codec, then renders through the byte overload.
        return importPDFData(CTBase64Codec.decodeStringFromBase64(base64Data),dpi);
    }

    public static BufferedImage importPDFData(byte[] pdfbytes, int dpi) {

        BufferedImage image = null;

        //load pdf into PDDocument class
        PDDocument document = null;
        boolean parseError = false;
        try {
            document = Loader.loadPDF( pdfbytes );
        } catch(Exception ex) {
            parseError = true;
        }

        if(parseError == false && document != null) {
            try {
                //renders an image from the pdf (in RGB)
                PDFRenderer renderer = new PDFRenderer(document);
                // Image size grows with dpi: a page 72 units wide rendered at 300 dpi is 300
                // pixels wide.
                image = renderer.renderImageWithDPI(0, dpi);
            } catch (Exception e) {
            }

            try {
                document.close();
            } catch(Exception e) {
            }
        }
        return image;
    }
}
