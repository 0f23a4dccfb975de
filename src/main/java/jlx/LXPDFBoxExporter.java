/*
 * Writes an LXDocument to a one-page PDF with PDFBox, and provides the drawing helpers that shapes
 * use while the page is written. exportPDF sizes the page from the document's world and opens one
 * content stream, held in pdfcontent. It then passes this exporter to drawToPDF for each shape of
 * every shown layer. Document y grows downward, so y values sent to PDFBox go through pdfy, which
 * needs docheight to be set first. The static font methods resolve fonts and share a name-keyed
 * cache, loadedFonts, so a font can be reused by later lookups.
 */
package jlx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

public class LXPDFBoxExporter {

    public LXDocument document;
    public PDDocument pdfdoc;
    /**
     * Open only while exportPDF runs its layer loop; the helper methods below all write into this
     * stream.
     */
    public PDPageContentStream pdfcontent;
    public PDPage pdfpage;

    /**
     * Maps a font key to a PDFont. A key is a plain font name, or the name plus "^" plus the
     * java.awt.Font style number, for example "Arial^1" for bold.
     */
    public Hashtable<String,PDFont> loadedFonts;
    /**
     * Page height in PDF units, copied from the world size in exportPDF; pdfy subtracts from it,
     * so it must be set before any drawing.
     */
    public float docheight;

    public LXPDFBoxExporter(LXDocument doc) {
        document = doc;
        loadedFonts = new Hashtable<String, PDFont>();
    }

    /**
     * Every failure is printed and the result is false. An exception inside the layer loop skips
     * the remaining shapes, but the stream is still closed and the file saved. The content stream
     * has to be closed before save so its operators reach the page.
     */
    public boolean exportPDF(File outfile) {
        boolean drawn = true;
        try {
            pdfdoc = new PDDocument();

            Dimension ds = document.world().size();
            docheight = ds.height;
            // The page box equals the world size, one document unit per PDF unit, with its origin
            // at the lower left.
            PDRectangle br = new PDRectangle(0, 0, ds.width, docheight);
            pdfpage = new PDPage(br);
            pdfdoc.addPage(pdfpage);
            // All shapes append to this single stream, which stays open until the loop has
            // finished.
            pdfcontent= new PDPageContentStream(pdfdoc,pdfpage);


            try {
                // Layers are visited in the order their collection enumerates them, so later
                // layers paint over earlier ones; layers whose show() is false are skipped
                // entirely.
                Enumeration<LXLayer> enl = document.layers().layers().elements();
                while(enl.hasMoreElements()) {
                    LXLayer cl = enl.nextElement();
                    if(cl.show()) {
                        Enumeration<LXShape> ens = cl.objects().elements();
                        while(ens.hasMoreElements()) {
                            LXShape cs = ens.nextElement();
                            // The shape gets this exporter as its target, so it can call back into
                            // the add and set helpers here.
                            cs.drawToPDF(this);
                        }
                    }
                }
            } catch(Exception e) {
                System.out.println("Exception in pdf export loop "+e);
                drawn = false;
            }
            pdfcontent.close();

            pdfdoc.save(outfile);

            pdfdoc.close();
            return drawn;
        } catch(Exception e) {
            System.out.println("Exception export pdf "+e);
            // Releases the document when creating the page, closing the stream or saving failed.
            IOUtils.closeQuietly(pdfdoc);
            return false;
        }
    }

    /**
     * Flips a y value from the document's downward axis to PDF's upward one: with docheight 800, y
     * 100 becomes 700 and y 0 becomes the top edge at 800.
     */
    public float pdfy(float y) {
        return docheight - y;
    }

    /**
     * Pushes the graphics state so that the colors, alpha, dash and line width set for one shape
     * can be undone; each call needs a matching endAddLXShape, because save and restore must
     * balance within the stream.
     */
    public void beginAddLXShape() {
        try {
            pdfcontent.saveGraphicsState();
        } catch(Exception e) {
            System.out.println("Exception beginAddLXShape: "+e);
        }
    }

    public void endAddLXShape() {
        try {
            pdfcontent.restoreGraphicsState();
        } catch(Exception e) {
            System.out.println("Exception endAddLXShape: "+e);
        }
    }


    /**
     * Replays a Java2D path into the content stream as the current path, flipping y; nothing is
     * painted until the caller calls fill or stroke.
     */
    public void addPathToContent(GeneralPath p) {
        // A flatness of 0.6 makes the iterator return curves as straight segments that stray at
        // most 0.6 units from the curve.
        PathIterator pit = p.getPathIterator(null,0.6f);
        // Six slots hold the largest segment; move and line segments fill only the first two.
        float[] coords = new float[6];
        try {
            while(pit.isDone() == false) {
                int seg = pit.currentSegment(coords);
                if(seg == PathIterator.SEG_MOVETO) {
                    pdfcontent.moveTo(coords[0],pdfy(coords[1]));
                } else if(seg == PathIterator.SEG_LINETO) {
                    pdfcontent.lineTo(coords[0],pdfy(coords[1]));
                } else if(seg == PathIterator.SEG_CUBICTO) {
                    pdfcontent.curveTo(coords[2],pdfy(coords[3]),coords[0],pdfy(coords[1]),coords[0],pdfy(coords[1]));
                } else if(seg == PathIterator.SEG_CLOSE) {
                    pdfcontent.closePath();
                } else {
                    System.out.println("other seg type "+seg);
                }
                pit.next();
            }
        } catch(Exception e) {

        }
    }

    /**
     * Sets a dash pattern with phase 0 for the matched style constants. Any other value leaves the
     * current pattern in place, which is one reason each shape is wrapped in a save and restore.
     */
    public void addLineStyleToContent(int ls) {
        try {
            if(ls == LXShape.LXLineStyleDashed) {
                pdfcontent.setLineDashPattern(LXShape.dash_array,0);
            } else if(ls == LXShape.LXLineStyleCenter){
                pdfcontent.setLineDashPattern(LXShape.cl_dash_array,0);
            } else if(ls == LXShape.LXLineStyleShortDashed){
                pdfcontent.setLineDashPattern(LXShape.hidden_dash_array,0);
            } else if(ls == LXShape.LXLineStyleHidden){
                pdfcontent.setLineDashPattern(LXShape.construct_dash_array,0);
            } else if(ls == LXShape.LXLineStyleSection){
                pdfcontent.setLineDashPattern(LXShape.phantom_dash_array,0);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Applies the shape's stroke and fill transparency as PDF alpha constants, through a new
     * ExtGState object on each call; PDF reads these as opacity, from 0 (clear) to 1 (opaque).
     */
    public void setExtendedGraphicsStateForLXShape(LXShape s) throws IOException {

        PDExtendedGraphicsState graphicsState = new PDExtendedGraphicsState();
        graphicsState.setStrokingAlphaConstant(s.strokeTransparency());
        graphicsState.setNonStrokingAlphaConstant(s.fillTransparency());

        pdfcontent.setGraphicsStateParameters(graphicsState);
    }

    /**
     * On a dimmed layer the stroke color is replaced by GraphicUtil.lighterColor with factor 0.75;
     * otherwise the shape's own color is used as is.
     */
    public void setStrokeColorForLXShape(LXShape s) throws IOException {
        if(s.layer().dim()) {
            pdfcontent.setStrokingColor(GraphicUtil.lighterColor(s.strokeColor(),0.75f));
        } else {
            pdfcontent.setStrokingColor(s.strokeColor());
        }
    }

    /**
     * Sets the non-stroking color, which PDF uses for fills and also for text glyphs, so text
     * fields pass their stroke color here; dimmed layers get the same 0.75 lightening as strokes.
     */
    public void setFillColorForLXShape(LXShape s, Color c) throws IOException {
        if(s.layer().dim()) {
            pdfcontent.setNonStrokingColor(GraphicUtil.lighterColor(c,0.75f));
        } else {
            pdfcontent.setNonStrokingColor(c);
        }

    }

    /**
     * Returns a new standard Type 1 font for the fixed names below, where "Times" and
     * "Times-Roman" both give Times Roman. Any other name gives whatever loadedFonts holds under
     * fname, or null. Keys with a "^style" suffix never match the fixed names, so they always go
     * to the cache.
     */
    public static PDFont preloadedFont(String fname,Hashtable<String,PDFont> loadedFonts) {
        PDFont font = null;

        if(fname.equals("Helvetica")) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        } else if(fname.equals("Helvetica-Oblique")) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE);
        } else if(fname.equals("Helvetica-Bold")) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        } else if(fname.equals("Helvetica-Bold-Oblique")) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD_OBLIQUE);
        } else if(fname.equals("Times-Roman")) {
            font  = new PDType1Font(Standard14Fonts.FontName.TIMES_ROMAN);
        } else if(fname.equals("Times")) {
            font  = new PDType1Font(Standard14Fonts.FontName.TIMES_ROMAN);
        } else if(fname.equals("Times-Bold")) {
            font  = new PDType1Font(Standard14Fonts.FontName.TIMES_BOLD);
        } else if(fname.equals("Times-Oblique")) {
            font  = new PDType1Font(Standard14Fonts.FontName.TIMES_ITALIC);
        } else if(fname.equals("Times-Bold-Oblique")) {
            font  = new PDType1Font(Standard14Fonts.FontName.TIMES_BOLD_ITALIC);
        } else if(fname.equals("Courier")) {
            font  = new PDType1Font(Standard14Fonts.FontName.COURIER);
        } else if(fname.equals("Courier-Bold")) {
            font  = new PDType1Font(Standard14Fonts.FontName.COURIER_BOLD);
        } else if(fname.equals("Courier-Oblique")) {
            font  = new PDType1Font(Standard14Fonts.FontName.COURIER_OBLIQUE);
        } else if(fname.equals("Courier-Bold-Oblique")) {
            font  = new PDType1Font(Standard14Fonts.FontName.COURIER_BOLD_OBLIQUE);
        } else if(fname.equals("Symbol")) {
            font  = new PDType1Font(Standard14Fonts.FontName.SYMBOL);
        } else if(fname.equals("Zapf-Dingbats")) {
            font  = new PDType1Font(Standard14Fonts.FontName.ZAPF_DINGBATS);
        } else {
            font = loadedFonts.get(fname);
        }
        return font;
    }

    /**
     * Picks the Helvetica face for a java.awt.Font style: BOLD 1, ITALIC 2, both 3, anything else
     * plain. It caches the face under fontname + "^" + 1, 2, 3 or 0, the same key fontForName
     * tries first, so the next request for that name and style hits the cache.
     */
    public static PDFont usePreloadedSans(String fontname, int fontstyle, Hashtable<String,PDFont> loadedFonts) {
        PDFont font;
        if(fontstyle == Font.BOLD) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            loadedFonts.put(fontname+"^1",font);
        } else if(fontstyle == Font.ITALIC) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_OBLIQUE);
            loadedFonts.put(fontname+"^2",font);
        } else if(fontstyle == (Font.BOLD | Font.ITALIC)) {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD_OBLIQUE);
            loadedFonts.put(fontname+"^3",font);
        } else {
            font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            loadedFonts.put(fontname+"^0",font);
        }
        return font;
    }

    /**
     * Same scheme as usePreloadedSans, with the Times faces.
     */
    public static PDFont usePreloadedSerif(String fontname,int fontstyle,Hashtable<String,PDFont> loadedFonts) {
        PDFont font;
        if(fontstyle == Font.BOLD) {
            font = new PDType1Font(Standard14Fonts.FontName.TIMES_BOLD);
            loadedFonts.put(fontname+"^1",font);
        } else if(fontstyle == Font.ITALIC) {
            font = new PDType1Font(Standard14Fonts.FontName.TIMES_ITALIC);
            loadedFonts.put(fontname+"^2",font);
        } else if(fontstyle == (Font.BOLD | Font.ITALIC)) {
            font = new PDType1Font(Standard14Fonts.FontName.TIMES_BOLD_ITALIC);
            loadedFonts.put(fontname+"^3",font);
        } else {
            font = new PDType1Font(Standard14Fonts.FontName.TIMES_ROMAN);
            loadedFonts.put(fontname+"^0",font);
        }
        return font;
    }

    /**
     * Same scheme as usePreloadedSans, with the Courier faces.
     */
    public static PDFont usePreloadedMono(String fontname,int fontstyle,Hashtable<String,PDFont> loadedFonts) {
        PDFont font;
        if(fontstyle == Font.BOLD) {
            font = new PDType1Font(Standard14Fonts.FontName.COURIER_BOLD);
            loadedFonts.put(fontname+"^1",font);
        } else if(fontstyle == Font.ITALIC) {
            font = new PDType1Font(Standard14Fonts.FontName.COURIER_OBLIQUE);
            loadedFonts.put(fontname+"^2",font);
        } else if(fontstyle == (Font.BOLD | Font.ITALIC)) {
            font = new PDType1Font(Standard14Fonts.FontName.COURIER_BOLD_OBLIQUE);
            loadedFonts.put(fontname+"^3",font);
        } else {
            font = new PDType1Font(Standard14Fonts.FontName.COURIER);
            loadedFonts.put(fontname+"^0",font);
        }
        return font;
    }

    /**
     * Chooses a standard family by name, ignoring case except for the exact name Monaco. A name
     * containing "serif" but not "sans" gets Times; one containing "mono", or equal to Monaco,
     * gets Courier; all others get Helvetica. "SansSerif" contains both words, so it falls through
     * to Helvetica.
     */
    public static PDFont usePreloadedFont(String fontname,int fontstyle,Hashtable<String,PDFont> loadedFonts) {
        int i = fontname.toLowerCase().indexOf("serif");
        if(i >= 0) {
            i = fontname.toLowerCase().indexOf("sans");
            if (i < 0)
                return usePreloadedSerif(fontname, fontstyle, loadedFonts);
        }
        i = fontname.toLowerCase().indexOf("mono");
        if(i >= 0) {
            return usePreloadedMono(fontname,fontstyle,loadedFonts);
        }
        if(fontname.equals("Monaco")) {
            return usePreloadedMono(fontname,fontstyle,loadedFonts);
        }
        return usePreloadedSans(fontname,fontstyle,loadedFonts);
    }

    /**
     * Embeds a face the mapper found by opening a .ttc collection in a fixed system font folder.
     * The file is named after the part of the font name before the hyphen, as split by
     * CTStringUtil, and the face is taken by its full name. Any failure, such as a missing file or
     * no face of that name, prints a message and returns null.
     */
    public static PDFont fontFromTrueTypeCollection(TrueTypeFont ttfont, PDDocument pdoc) {
        PDFont font = null;
        try {
            String fname = ttfont.getName();
            String syspath = "/System/Library/Fonts/";
            String filename = fname;
            if(fname.indexOf("-") >= 0) {
                // split up the font name
                filename = CTStringUtil.substringBeforeSeperator(fname,"-");
            }
            // This family's collection file name contains spaces that the font name lacks.
            if(filename.equals("AvenirNextCondensed")) {
                filename = "Avenir Next Condensed";
            }
            TrueTypeCollection ttc = new TrueTypeCollection(new File(syspath + filename + ".ttc"));
            if(ttc != null) {
                try {
                    font = PDType0Font.load(pdoc, ttc.getFontByName(fname).getOriginalData());
                } finally {
                    ttc.close();
                }
            }
        } catch(Exception e) {
            System.out.println("Tried to load ttc "+e);
        }

        return font;
    }

    /**
     * Resolves an AWT font by its face name and its style bits.
     */
    public static PDFont pdfontForFont(Font jfont, Hashtable<String, PDFont> loadedFonts, PDDocument pdoc) {
        int style = jfont.getStyle();
        return fontForName(jfont.getFontName(), style, loadedFonts, pdoc);
    }

    /**
     * Lookup order: first the cache under name^style, then the plain name (a fixed standard name
     * or the cache). Next comes a non-fallback TrueType match from PDFBox's FontMappers, embedded
     * as a Type 0 font, then the same face from a system .ttc collection. Last is a standard
     * family chosen by usePreloadedFont.
     */
    public static PDFont fontForName(String fontname, int fontstyle, Hashtable<String,PDFont>loadedFonts, PDDocument pdoc) {
        // check if already loaded, use loaded.
        String fname = fontname+"^"+fontstyle;
        PDFont font = preloadedFont(fname,loadedFonts);
        if(font != null) return font;

        // From here the plain name is the key, so a mapped TrueType font is cached without its
        // style, and later requests for that name in any style find it at this second lookup.
        fname = fontname;
        font = preloadedFont(fname,loadedFonts);
        if(font != null) return font;

        // A null descriptor makes the mapper match by name alone; fallback matches are rejected,
        // which leaves such names to the standard-family path below.
        FontMapping<TrueTypeFont> mapping = FontMappers.instance().getTrueTypeFont(fname, null);
        if (mapping != null) {
            TrueTypeFont ttfont = mapping.getFont();
            if( ttfont != null && mapping.isFallback() == false) {
                try {
                    System.out.println("mapper found this "+ttfont.getName());
                    // Embeds the font from its original data as a Type 0 font in pdoc.
                    font = PDType0Font.load(pdoc, ttfont.getOriginalData());
                    if(font != null) {
                        loadedFonts.put(fname, font);
                        System.out.println("Font "+fname+" was loaded to PDF.");
                    }
                } catch(Exception e){
                    System.out.println("Exception loading font "+fname+" "+fontstyle+": "+e);
                }
                // Reached when embedding threw; the collection result is returned without being
                // cached.
                if(font == null && ttfont != null) {
                    // check others
                    font = fontFromTrueTypeCollection(ttfont,pdoc);

                }
            }
        }
        // The standard-family fallback also stores its font in the cache under name^style.
        if(font == null) {
            font = usePreloadedFont(fontname,fontstyle,loadedFonts);
        }

        return font;
    }

    /**
     * Renders the first page of a base64 PDF at 300 dpi and wraps it as a lossless image. Null
     * data or any failure gives null, which addLXImageToPDF takes as the cue to rasterize the
     * image another way.
     */
    public PDImageXObject imageFromPDFBase64Data(String base64Data) {
        PDImageXObject pdImage = null;
        BufferedImage bimg;
        if(base64Data != null) {
            try{
            bimg = LXPDFBoxImporter.importPDFData(base64Data,300);
            pdImage = LosslessFactory.createFromImage(pdfdoc, bimg);
            } catch(Exception e){
            }
        }

        return pdImage;
    }

    public PDImageXObject imageFromPDFBase64Data(String base64Data, int sx, int sy, int sw, int sh) {
        PDImageXObject pdImage = null;
        BufferedImage bimg;
        if (base64Data != null) {
            try {
                bimg = LXPDFBoxImporter.importPDFData(base64Data, 300);
                // 25/6 equals 300/72, the ratio of this render's 300 dpi to the 72 dpi of PDF user
                // space.
                bimg = LXImage.toBufferedImage(bimg, sx, sy, sw, sh, 25f/6f);
                pdImage = LosslessFactory.createFromImage(pdfdoc, bimg);
            } catch (Exception e) {
            }
        }

        return pdImage;
    }

    /**
     * Paints one plain shape: alpha first, then the fill, then the stroke on top of it. The path
     * is added twice because fill() and stroke() each use up the current path. A null path only
     * prints a message.
     */
    public void addLXShapeToPDF(LXShape s) {
        try {
            GeneralPath p = s.path();
            if (p != null) {

                setExtendedGraphicsStateForLXShape(s);

                if (s.drawFill()) {
                    setFillColorForLXShape(s, s.fillColor());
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
                System.out.println("no path for "+s);
            }

        } catch(Exception e) {
            System.out.println("Exception addLXShapeToPDF "+e);
        }
    }

    /**
     * Draws a text field in three steps: an optional background fill of p, an optional outline of
     * p at the given width, then one line of text at tf.drawPoint() in the field's font.
     */
    public void addLXTextFieldToPDF(LXTextField tf, GeneralPath p, boolean stroke, float strokewidth) {
        boolean began_text = false;
        try {
            if(p != null) {

                setExtendedGraphicsStateForLXShape(tf);

                if(tf.drawFill()) {
                    // The background uses the fill color directly, without the dim-layer
                    // lightening applied below.
                    pdfcontent.setNonStrokingColor(tf.fillColor());
                    addPathToContent(p);
                    pdfcontent.fill();
                }

            }
            setStrokeColorForLXShape(tf);
            // Glyphs are painted with the non-stroking color, so the field's stroke color becomes
            // the fill color here.
            setFillColorForLXShape(tf, tf.strokeColor());

            if(stroke) {
                pdfcontent.setLineWidth(strokewidth);
                addPathToContent(p);
                pdfcontent.stroke();
            }

            PDFont font = pdfontForFont(tf.font(), loadedFonts, pdfdoc);
            Point2D.Float dpt = tf.drawPoint();

            pdfcontent.beginText();
            // Recorded so that endText runs only when beginText did, which keeps the text object
            // balanced even if showText throws.
            began_text = true;
            pdfcontent.setFont(font, tf.font().getSize2D());
            float tfr = tf.rotation();
            if(tfr != 0) {
                // The angle is mirrored because the y flip reverses the sense of rotation: a
                // rotation of 30 becomes 360 - 30 = 330, normalized by GraphicUtil.
                tfr = GraphicUtil.normalizeDegrees(360-tfr);
                // The text matrix both rotates and places the origin at the draw point, so the
                // line offset that follows is zero.
                pdfcontent.setTextMatrix(Matrix.getRotateInstance(Math.toRadians(tfr),dpt.x,pdfy(dpt.y)));
                pdfcontent.newLineAtOffset(0, 0);
                pdfcontent.showText(tf.text());
            } else {
                // Unrotated text is moved to the draw point with its baseline raised by 2 units.
                pdfcontent.newLineAtOffset(dpt.x, pdfy(dpt.y)+2);
                pdfcontent.showText(tf.text());
            }

        } catch(Exception e) {
            System.out.println("Exception addLXTextFieldToPDF: "+e);
        }
        try {
            if(began_text) {
                pdfcontent.endText();
            }
        } catch(Exception e) {
            System.out.println("Exception ending text"+e);
        }
    }

    /**
     * Prefers to re-render the image's embedded PDF data at 300 dpi, cropped when the image is
     * cropped. When that gives nothing, it rasterizes image4pdf instead, lightened through
     * toDimBufferedImage on dimmed layers.
     */
    public void addLXImageToPDF(LXImage image) {
        PDImageXObject pdImage = null;
        if(image.isCropped()) {
            // Converts the top-origin crop into bottom-origin pixel bounds whose third and fourth
            // values are far edges, not sizes: with h 200, _srcx 10, _srcy 20, _srcw 50 and _srch
            // 30 this gives 10, 150, 60, 180.
            int h = image.image().getHeight(null);
            int sx = (int)image._srcx;
            int sy = (int)(h - (image._srcy + image._srch));
            int sw = (int)(image._srcx + image._srcw);
            int sh = (int)(h - image._srcy);
            pdImage = imageFromPDFBase64Data(image.encodedPDF(),sx,sy,sw,sh);
        } else {
            pdImage = imageFromPDFBase64Data(image.encodedPDF());
        }
        if(pdImage == null) {
            try {
                if(image.layer().dim()) {
                    pdImage = LosslessFactory.createFromImage(pdfdoc, LXImage.toDimBufferedImage(image.image4pdf()));
                } else {
                    pdImage = LosslessFactory.createFromImage(pdfdoc, LXImage.toBufferedImage(image.image4pdf()));
                }
            } catch (Exception e) {
                System.out.println("Exception create pdimage: "+e);
            }
        }

        if(pdImage != null) {
            try {
                float ir = image.rotation();
                // The matrix acts on the unit square in reverse order of the calls: scale to width
                // by height, shift the center to the origin, rotate by the mirrored angle, then
                // move to the flipped center.
                if(ir != 0) {
                    ir = GraphicUtil.normalizeDegrees(360 - ir);
                    float width = image.width();
                    float height = image.height();
                    Matrix matrix = new Matrix();
                    matrix.translate(image.centerX(), pdfy(image.centerY()));
                    matrix.rotate(Math.toRadians(ir));
                    matrix.translate(-width / 2, -height / 2);
                    matrix.scale(width, height);
                    pdfcontent.drawImage(pdImage, matrix);
                } else {
                    // An unrotated image is placed by its lower-left corner, which is the flipped
                    // document y of its bottom edge, y + height.
                    pdfcontent.drawImage(pdImage, image.getX(), pdfy(image.getY()+image.height()), image.width(), image.height());
                }
            } catch (Exception e) {
                System.out.println("Exception addLXImageToPDF: " + e);
            }
        }
    }

    /**
     * Draws a text area as the raster from bufferedImage4pdf, stretched over its bounds and placed
     * by the same lower-left conversion as unrotated images; no rotation is applied.
     */
    public void addLXTextAreaToPDF(LXTextArea textarea) {
        BufferedImage tabi = textarea.bufferedImage4pdf();
        PDImageXObject pdImage = null;
        try {
            pdImage = LosslessFactory.createFromImage(pdfdoc, tabi);
        } catch(Exception e) {
            System.out.println("Exception pdimage for text area: "+e);
        }
        if(pdImage != null) {
            try {
                pdfcontent.drawImage(pdImage, textarea.getX(), pdfy(textarea.getY()+textarea.bounds().height), textarea.bounds().width, textarea.bounds().height);
            } catch (Exception e) {
                System.out.println("Exception addLXImageToPDF: " + e);
            }
        }
    }

}
