/*
 * A shape that shows a bitmap, optionally with the base64 text of a PDF, through a crop rectangle
 * given in source pixels, where four zeros mean the whole image is shown. The XMLObject
 * constructor and xmlobject() save and reload the bitmap as base64 JPEG or PNG. On load, the crop
 * is rescaled if the decoded bitmap's size differs from the size that was recorded. Drawing goes
 * through _image2draw, which createImage2Draw rebuilds whenever the image or the fill alpha
 * changes. Crop edits come from mouse drags (replaceSource, mouseDragged) and from inspector keys
 * (setValueForKey). Both kinds of edit keep the shape's size in step with the crop's size.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Formatter;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JOptionPane;

/**
 * Fill alpha acts as image opacity here: it is baked into _image2draw, written as SVG opacity and
 * applied in image4pdf.
 */
public class LXImage extends LXShape {
    /**
     * The bitmap as loaded; the crop fields index into its pixels, and most methods call image()
     * without a null check.
     */
    Image _image;
    /**
     * Either the same object as _image (fill alpha 255) or an ARGB copy at the shape's integer
     * size with the alpha applied; draw() always renders this one.
     */
    Image _image2draw;
    /**
     * Base64 text of a PDF, kept and written to XML unchanged; when no bitmap is decoded on load
     * it is turned into the image.
     */
    String _pdfdata;

    // The following are in src image coordinates, but the image data itself is not transformed.
    // Images are views of a portion of other images.
    float _srcx;
    /**
     * _srcy counts up from the bitmap's bottom edge, so drawing maps the crop to pixel rows
     * height-(_srcy+_srch) through height-_srcy.
     */
    float _srcy;
    float _srcw;
    float _srch;
    
    public LXImage(LXShapeContainer c) {
        super(c);
        _pdfdata = null;
        _srcx = 0;
        _srcy = 0;
        _srcw = 0;
        _srch = 0;
    }

    public LXImage(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
        _pdfdata = null;
        _srcx = 0;
        _srcy = 0;
        _srcw = 0;
        _srch = 0;
    }

    /**
     * setImage must come first because setSizeFromImage reads image() to make the shape match the
     * bitmap's pixel size.
     */
    public LXImage(LXShapeContainer c, Image image) {
        super(c);
        _pdfdata = null;
        _srcx = 0;
        _srcy = 0;
        _srcw = 0;
        _srch = 0;
        setImage(image);
        setSizeFromImage();
    }

    /**
     * Rebuilds a shape from saved XML; a missing or unreadable img_data leaves image() null, and
     * then only a pdf child can supply a bitmap.
     */
    public LXImage(XMLObject r, LXShapeContainer c) {
        super(r, c);
        _pdfdata = null;
        _srcx = 0;
        _srcy = 0;
        _srcw = 0;
        _srch = 0;

        XMLObject xo = null;

        xo = r.queryOne("<shape><img_data>");
        if (xo != null) {
            // Base64 text back to the PNG or JPEG bytes written by xmlobject(); a decode or read
            // error is only logged.
            byte [] imgbytes=CTBase64Codec.decodeStringFromBase64(xo.getData());
            if(imgbytes != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(imgbytes);
                    Image img = LXImage.imageWithInputStream(bais);
                    setImage(img);
                }
                catch(Exception ex) {
                    System.out.println("Image Error " + ex.toString());
                }
            }
        }

        
        // pw and ph are the decoded pixel size divided by the saved img_size, so a crop stored in
        // old pixels fits the new bitmap. For example, saved width 200 and decoded width 100 give
        // pw 0.5, so srect_x 40 becomes 20. Without size tags both stay 1.
        float pw = 1.0f;
        float ph = 1.0f;
        if(image() != null) {
            int iw=image().getWidth(null);
            if(iw>0) {
                int ih=image().getHeight(null);
                if(ih>0) {
                    xo = r.queryOne("<shape><img_size_w>");
                    if(xo != null) {
                        float originalWidth = xo.getFloatData();
                        pw = ( iw )/originalWidth;
                    }
                    xo = r.queryOne("<shape><img_size_h>");
                    if(xo != null) {
                        float originalHeight = xo.getFloatData();
                        ph = ( ih )/originalHeight;
                    }
                 }
            }
        }

        // Any crop tag that is absent stays 0, so a file with none of them loads uncropped.
        _srcx=0.0f;
        xo = r.queryOne("<shape><srect_x>");
        if(xo!=null) {
            _srcx = xo.getFloatData() * pw;
        }
        _srcy=0.0f;
        xo = r.queryOne("<shape><srect_y>");
        if(xo!=null) {
            _srcy = xo.getFloatData() * ph;
        }
        _srcw=0.0f;
        xo = r.queryOne("<shape><srect_w>");
        if(xo!=null) {
            _srcw = xo.getFloatData() * pw;
        }
        _srch=0.0f;
        xo = r.queryOne("<shape><srect_h>");
        if(xo!=null) {
            _srch = xo.getFloatData() * ph;
        }
        
        // The PDF text is always kept, but it is only rasterized through LXPDFBoxImporter when no
        // bitmap was decoded from img_data.
        xo=r.queryOne("<shape><pdf>");
        if(xo!=null) {
            _pdfdata = xo.getData();
            if(image() == null) {
                BufferedImage pdfimg = LXPDFBoxImporter.importPDFData(_pdfdata, 72);
                if(pdfimg != null) {
                    if(layer() != null) System.out.println("Image in layer " + layer().name() + " is using pdf data.");
                    else System.out.println("Image is using pdf data.");
                    setImage(pdfimg);
                }
            }
        }
    }
    
    public XMLObject xmlobject() {
        XMLObject root=super.xmlobject();

        // The frame property lxxPNGImageFormat set to "y" chooses PNG, which keeps transparency;
        // any other value, or none, chooses JPEG.
        String fmtstr = document().frame().getProperty("lxxPNGImageFormat");
        boolean pngformat = (fmtstr != null && fmtstr.equals("y"))? true:false;

        if(image() != null) {
            byte [] bytes = imageData(pngformat);
            if(bytes != null) {
                root.addChild("img_data",CTBase64Codec.encodeBytesToBase64(bytes));

                if(pngformat)
                    root.addChild("img_data_type","png");
                else
                    root.addChild("img_data_type","jpeg");
            }
        }

        // The crop is written even when it is all zeros, in the pixels of the bitmap saved above.
        root.addChild("srect_x",_srcx);
        root.addChild("srect_y",_srcy);
        root.addChild("srect_w",_srcw);
        root.addChild("srect_h",_srch);

        // img_size is what the loading constructor divides by to get pw and ph, so it is written
        // only for real positive dimensions.
        if(image() != null) {
            int iw=image().getWidth(null);
            if(iw>0) {
                int ih=image().getHeight(null);
                if(ih>0) {
                    root.addChild("img_size_w",iw);
                    root.addChild("img_size_h",ih);
                }
            }
        }

        if(_pdfdata != null)
            root.addChild("pdf",_pdfdata);

        return root;
    }
    
    /**
     * Requires a non-null image(). Redraws it into a fresh BufferedImage of its own pixel size:
     * RGB for JPEG, which has no alpha channel, and ARGB for PNG.
     */
    public byte[] imageData(boolean pngformat) {
        Image imgToWrite = null;
        
        if(!pngformat) {
            int biwidth = image().getWidth(null);
            int biheight = image().getHeight(null);

            BufferedImage  buffimg = new BufferedImage(biwidth, biheight, BufferedImage.TYPE_INT_RGB);
            Graphics2D rg = buffimg.createGraphics();
            // make sure the image is opaque
            rg.drawImage(image(), 0, 0, biwidth, biheight, null);
            rg.dispose();
            imgToWrite = buffimg;
        } else {
            int biwidth = image().getWidth(null);
            int biheight = image().getHeight(null);
            
            BufferedImage  buffimg = new BufferedImage(biwidth, biheight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D rg = buffimg.createGraphics();
            rg.drawImage(image(), 0, 0, biwidth, biheight, null);
            rg.dispose();
            imgToWrite = buffimg;
        }
        
        // The encoded file is collected in memory; ImageIO.write below writes straight into baos.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ImageIO.createImageOutputStream(baos).close();
            if(imgToWrite instanceof RenderedImage) {
                if(pngformat)
                    ImageIO.write((RenderedImage)imgToWrite,"png",baos);
                else
                    ImageIO.write((RenderedImage)imgToWrite,"jpeg",baos);
            } else {
                System.out.println("no image to write");
                return null;
            }
        }
        catch(IOException ex) {
            System.out.println("io exception image output stream");
            return null;
        }
        catch(ClassCastException cex) {
            System.out.println("class cast image exception");
            cex.printStackTrace(System.out);
            return null;
        }
        
        // ImageIO.write returns false without writing when no writer exists for the format, so an
        // empty buffer is reported as null, the same as an IO error.
        byte[] bytes = baos.toByteArray();
        if(bytes.length > 0) {
            return bytes;
        }
        return null;
    }
    
    public XMLObject svgXML() {
        return svgXMLBase(false);
    }

    public XMLObject svgXMLOutline(boolean standardStyle) {
        return null;
    }

    /**
     * Produces an SVG image element only when the fill is drawn and a bitmap exists; otherwise it
     * returns null.
     */
    public XMLObject svgXMLBase(boolean standardStyle) {
        if(drawFill()) {
            if(image() != null) {
                XMLObject root;
                XMLObject imgx = new XMLObject("image");
                root = imgx;

                float r = rotation();

                if(r != 0.0f) {
                    root = new XMLObject("g");
                    root.adoptChild(imgx);
                }

                float biwidth = (float)image().getWidth(null);
                float biheight = (float)image().getHeight(null);

                // Multiplying by size/pixels cancels out, so w and h end up equal to the shape's
                // width and height.
                float lxscale = (float)(size().getWidth()/biwidth);
                float w = biwidth * lxscale;
                lxscale = (float)(size().getHeight()/biheight);
                float h = biheight * lxscale;
                
                float wx = w/2.0f;
                float hy = h/2.0f;
                
                // Top-left corner of the shape, derived from its center, used as the translate
                // offset.
                float wtx = centerX()-wx;
                float hty = centerY()-hy;
                
                imgx.addAttributeChild("width",w);
                imgx.addAttributeChild("height",h);

                // Fill alpha becomes CSS opacity with three decimals, e.g. alpha 128 gives 128/255
                // = 0.502. Fully opaque images get no style attribute.
                float alpha = (float)fillColor().getAlpha() / 255.0f;
                if(alpha < 1.0f) {
                    Formatter formatter = new Formatter();
                    imgx.addAttributeChild("style","opacity:" + formatter.format("%1.3f" , alpha));
                    formatter.close();
                }
                // With rotation, the image rotates by the angle in degrees about its own center
                // (wx, hy), and a wrapping g element carries the translate. Without rotation, the
                // translate sits on the image itself.
                if(r != 0.0f) {
                    Formatter formatter = new Formatter();
                    String tstr = "rotate(" + formatter.format("%f, %f, %f",rotation(),wx,hy)+")";
                    imgx.addAttributeChild("transform",tstr);
                    formatter.close();

                    formatter = new Formatter();
                    tstr = "translate(" + formatter.format("%f, %f",wtx,hty)+")";
                    root.addAttributeChild("transform",tstr);
                    formatter.close();
                } else {
                    Formatter formatter = new Formatter();
                    String tstr = "translate(" + formatter.format("%f, %f",wtx,hty)+")";
                    formatter.close();
                    root.addAttributeChild("transform", tstr);
                }
                // The bitmap is always embedded as a PNG data URI, whatever format the document
                // saves in.
                String xlink_str = new String("data:image/png;base64,") + CTBase64Codec.encodeBytesToBase64(imageData(true));
                imgx.addAttributeChild("xlink:href",xlink_str);
                return root;
            }
        }
        return null;
    }

    /**
     * Accepts whatever ImageIO.createImageInputStream accepts, such as an InputStream. Returns
     * null after an IO error or when ImageIO.read finds no reader for the data.
     */
    public static Image imageWithInputStream(Object object) {
        Image img = null;
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(object);
            img = ImageIO.read(iis);
            // img isn't always valid
        }
        catch(IOException ex) {
            System.out.println("io exception image input stream");
        }
        
        return img;
    }
    
    public static BufferedImage bufferedImageWithInputStream(Object object) {
        return LXImage.toBufferedImage(imageWithInputStream(object));
    }

    /**
     * A BufferedImage is returned as the same instance; any other Image is copied into an ARGB
     * buffer of its pixel size.
     */
    public static BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage)img;
        }
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();
        return bimage;
    }

    /**
     * sw and sh are passed as the second source corner, not as sizes, and all four source values
     * and the canvas are multiplied by scalar. For example, a 100x50 image with scalar 2 gives a
     * 200x100 canvas filled from corners (2sx,2sy) to (2sw,2sh).
     */
    public static BufferedImage toBufferedImage(Image img, int sx, int sy, int sw, int sh, float scalar) {
        int w = (int) (img.getWidth(null) * scalar);
        int h = (int) (img.getHeight(null) * scalar);
        BufferedImage bimage = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, w, h, (int)(sx * scalar), (int)(sy * scalar), (int)(sw * scalar), (int)(sh * scalar), null);
        bGr.dispose();
        return bimage;
    }
    /**
     * Copies the image and paints white at 75% alpha over it, giving a faded version at the same
     * size.
     */
    public static BufferedImage toDimBufferedImage(Image img) {
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        BufferedImage bimage = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.setColor(new Color(1.0f,1.0f,1.0f,0.75f));
        bGr.fillRect(0, 0, w, h);
        bGr.dispose();
        return bimage;
    }
        
    /**
     * A PDF export needs a separate bitmap even at full alpha, so the copy is forced;
     * doneDrawingToPDF goes back to sharing _image when alpha is 255.
     */
    public void prepareToDrawToPDF() {
        createImage2Draw(true);
    }

  public void doneDrawingToPDF() {
        createImage2Draw(false);
    }

    public String encodedPDF() {
        return _pdfdata;
    }

    /**
     * Takes raw PDF bytes and stores their base64 form; setEncodedPDFData takes text that is
     * already encoded.
     */
    public void setEncodedPDF(byte []pdfbytes) {
        _pdfdata = CTBase64Codec.encodeBytesToBase64(pdfbytes);
    }

    public void setEncodedPDFData(String pstr) {
        _pdfdata = pstr;
    }

    public void addClassToXML(XMLObject r) {
        r.addChild("class","LXImage");
    }
    
    public void setWithShape(LXShape s) {
        super.setWithShape(s);
        // The cast requires s to be an LXImage, and its image must be non-null.
        LXImage si = (LXImage)s;
        
        Image sii=si.image();
        // create a new image, so the shape is safe.
        setImage(sii.getScaledInstance(sii.getWidth(null), sii.getHeight(null), Image.SCALE_DEFAULT));
        setEncodedPDFData(si.encodedPDF());
    }
   
    public static void displayIOReaders() {
        // Shows in a dialog the MIME types ImageIO can read, one per line.
        String[] readers = ImageIO.getReaderMIMETypes();
        String list = "";
        for (int i = 0; i < readers.length; i++) {
            list += readers[i] + "\n";
        }
        JOptionPane.showMessageDialog(null, list);
    }

    public void setFillColor(Color c) {
        // The call below reads the alpha just set, so it has to come after super.setFillColor.
        super.setFillColor(c);
        // if the alpha is < 1.0 then image2draw needs
        // to be created, otherwise just set
        // it to _image to cut down on bitmap juggling
        createImage2Draw(false);
    }
    
    public Image image() {
        return _image;
    }

    public Image image2draw() {
        return _image2draw;
    }

    /**
     * Without force, a fill alpha of 255 just shares _image. Otherwise the image is scaled to the
     * shape's current integer size and drawn with AlphaComposite.SRC at alpha af, so an opaque
     * pixel at af 0.5 ends up half transparent. Later size changes do not rebuild this copy.
     */
    public void createImage2Draw(boolean force) {
        Image img = image();
        float af = (float)fillColor().getAlpha() / 255.0f;
        
        if(force || af < 1.0) {
            BufferedImage bimage2draw = new BufferedImage((int)width(),(int)height(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D rg = bimage2draw.createGraphics();
            AlphaComposite acomp = AlphaComposite.getInstance(AlphaComposite.SRC, af);
            rg.setComposite(acomp);
            // draw scaled to the shape size
            rg.drawImage(img, 0, 0, (int)width(),(int)height(), null);
            rg.dispose();
            _image2draw = bimage2draw;
        } else {
            _image2draw = img;
        }
    }

    // used for pdf export
    public Image image4pdf() {
        // Returns the bitmap unchanged when it is opaque and uncropped. Otherwise it returns a new
        // ARGB bitmap at the image's own pixel size, with the alpha applied and the crop area
        // stretched to fill it. For example, a 100x80 image cropped at x 10, y 20, w 50, h 40
        // takes columns 10 to 60 and rows 80-60=20 to 60.
        Image img = image();
        float af = fillColor().getAlpha() / 255.0f;
        
        if(af < 1.0 || isCropped()) {
            int w = img.getWidth(null);
            int h = img.getHeight(null);
            BufferedImage bimage2draw = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D rg = bimage2draw.createGraphics();
            AlphaComposite acomp = AlphaComposite.getInstance(AlphaComposite.SRC, af);
            rg.setComposite(acomp);
            if(!isCropped()) {
                rg.drawImage(img, 0, 0, w, h, null);
            } else {
                rg.drawImage(img, 0, 0, w, h, (int)_srcx, (int)(h-(_srcy+_srch)), (int)(_srcx+_srcw), (int)(h-_srcy), null);
            }
            rg.dispose();
            return bimage2draw;
        }
        return img;
    }
    
    public void setImage(Image img) {
        _image = img;
        // Rebuilds the draw copy right away, so replacing the image always refreshes what draw()
        // shows.
        createImage2Draw(false);
    }

    public void setSizeFromImage() {
        // Bitmaps whose size is not yet known report -1, so the shape keeps its size until both
        // dimensions are positive.
        int iw = image().getWidth(null);
        if(iw>0) {
            int ih = image().getHeight(null);
            if(ih>0) {
                setSize(iw,ih);
            }
        }
    }
    
    public boolean isCropped() {
        // Any non-zero sum of the four crop values counts as cropped; all zeros means the full
        // bitmap.
        if(_srcx+_srcy+_srcw+_srch != 0) return true;
        return false;
    }

    public boolean isScaled() {
        // Exact float comparison of the shape's size with the bitmap's pixel size; any difference
        // counts as scaled.
        if(image().getWidth(null)==width() && image().getHeight(null)==height()) return false;
        return true;
    }

    /**
     * A crop covering the whole bitmap, which shows the same pixels but makes isCropped true for
     * any non-empty image.
     */
    public void setSourceToImageSize() {
        _srcx = 0.0f;
        _srcy = 0.0f;
        _srcw = image().getWidth(null);
        _srch = image().getHeight(null);
    }

    /**
     * Clears the crop and sets the shape back to the bitmap's pixel size, skipping a dimension
     * that is not known yet.
     */
    public void endCropping() {
        _srcx = 0.0f;
        _srcy = 0.0f;
        _srcw = 0.0f;
        _srch = 0.0f;
        repaint();
        int t = image().getWidth(null);
        if(t>0)
            setWidth(t);
        t = image().getHeight(null);
        if(t>0)
            setHeight(t);
    }
    
    /**
     * Moves one side of the crop by a drag delta, where how is the drag state, and changes the
     * shape's size by the amount actually applied. For how 2 the left side moves: srcx 10, srcw 50
     * and dx 5 give srcx 15, srcw 45, width -5 and x +5, so the right edge stays put. If srcx is
     * clamped to 0, size and location stay unchanged.
     */
    public void replaceSource(float dx, float dy, int how) {
        float oldv=0.0f;
        repaint();
        if(how==2) {
            beginCropping();
            oldv = _srcx;
            _srcx += dx;
            int iw=image().getWidth(null);
            if(_srcx+_srcw-dx > iw) _srcx=iw-_srcw;
            if(_srcx<0) _srcx=0;
            else {
                _srcw -= dx;
                setWidth(width() - dx);
                Point2D.Float loc = location();
                loc.x += dx;
                setLocation(loc);
            }
        } else if(how==7) {
            beginCropping();
            oldv = _srcw;
            _srcw += dx;
            int iw=image().getWidth(null);
            if(_srcx+_srcw > iw) _srcw=iw-_srcx;
            if(_srcw<0) _srcw=0;
            dx = _srcw - oldv;
            setWidth(width() + dx);
        } else if(how==4) {
            beginCropping();
            oldv=_srch;

            _srch -= dy;
            if(_srch<0) _srch=0;
            
            int ih=image().getHeight(null);
            if(_srch+_srcy > ih) _srch=ih-_srcy;
            
            dy = _srch - oldv;
            setHeight(height() + dy);

            Point2D.Float loc = location();
            loc.y -= dy;
            setLocation(loc);
        } else if(how==5) {
            beginCropping();
            oldv=_srcy;
            _srcy -= dy;
            dy = _srcy - oldv;
            
            int ih=image().getHeight(null);
            // A move that would push the crop past the image height is undone, and dy becomes 0
            // so the size stays as it is.
            if(_srcy + _srch - dy > ih) {
                _srcy=oldv;
                dy = 0;
            }
            // When srcy is clamped to 0, srch and the height are left as they were.
            if(_srcy<0) {
                _srcy=0;
            } else {
                _srch -= dy;
                setHeight(height() - dy);
            }
        }
        repaint();
    }

    public void beginCropping() {
        // The first crop edit on an uncropped image starts from the full-image rectangle, so the
        // deltas apply to real pixel edges instead of to zeros.
        if (!isCropped()) setSourceToImageSize();
    }
    
    public void draw(Graphics g) {
        if(image() != null) {
            // Skips drawing when the shape's bounds miss the clip, or when there is no clip at
            // all.
            Rectangle cr = g.getClipBounds();
            if((cr == null || cr.intersects(drawBounds())) && drawFill()) {
                if(rotation() == 0.0f) {
                    if(!isCropped()) {
                        g.drawImage(image2draw(), (int)getX(),(int)getY(), (int)width(), (int)height(), null);
                    } else {
                        // The destination corners are the shape's rectangle. The source corners
                        // use the bottom-up srcy, flipped to rows counted from the top of image().
                        g.drawImage(image2draw(), (int)getX(),(int)getY(),(int)(getX()+width()),(int)(getY()+height()), (int)_srcx, (int)(image().getHeight(null)-(_srcy+_srch)), (int)(_srcx+_srcw), (int)(image().getHeight(null)-_srcy), null);
                    }
                } else {
                    // rotate about the center of the shape
                    float rx = width()/2.0f;
                    float ry = height()/2.0f;

                    // Translates to the shape's center and rotates by rotation() degrees, so the
                    // image is drawn centered on the origin; the saved transform is put back
                    // afterwards so later shapes are unaffected.
                    AffineTransform savt = ((Graphics2D)g).getTransform();
                    AffineTransform at = AffineTransform.getTranslateInstance(getX() + rx, getY() + ry);
                    AffineTransform att = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
                    at.concatenate(att);
                    ((Graphics2D)g).transform(at);

                    if(!isCropped()) {
                        g.drawImage(image2draw(), (int)-rx,(int)-ry,(int)(width()),(int)(height()), null);
                    } else {
                        g.drawImage(image2draw(), (int)-rx,(int)-ry,(int)(width()-rx),(int)(height()-ry), (int)_srcx, (int)(image().getHeight(null)-(_srcy+_srch)), (int)(_srcx+_srcw), (int)(image().getHeight(null)-_srcy), null);
                    }

                    ((Graphics2D)g).setTransform(savt);
                }
            }
        }
    }
    
    public void draw(Graphics g, float ltf) {
        // Draws the image, then lays white at alpha ltf over its path to lighten it; ltf must be
        // between 0 and 1 for the Color constructor.
        draw(g);
        g.setColor(new Color(1.0f, 1.0f, 1.0f, ltf));
        ((Graphics2D)g).fill(path());
    }

    public void drawToPDF(LXPDFBoxExporter ex) {
        // The exporter's begin and end calls bracket the image, and it reads this shape through
        // addLXImageToPDF, which can use image4pdf.
        ex.beginAddLXShape();
        ex.addLXImageToPDF(this);
        ex.endAddLXShape();
    }
    
    public boolean addToPath(GeneralPath p) {
        // An image adds no geometry to a combined path.
        return (false);
    }
    
    public void convertPathToShapes() {
    }
    
    public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
    }

    public Rectangle2D constrainRectangle(float x, float y, float w, float h, boolean c, int how) {
        // When c is true and a bitmap exists, one side is recomputed to keep the aspect ratio of
        // the crop, or of the whole bitmap when uncropped.
        float aspect;
        float rw = w;
        float rh = h;
        
        if(c && image()!=null) {
            if(!isCropped()) {
                float iw=(float)image().getWidth(null);
                float ih=(float)image().getHeight(null);
                
                aspect = iw/ih;
            } else
                aspect = _srcw/_srch;

            // how 0 derives the height from the width, how 1 the width from the height. Any other
            // value recomputes the larger side: aspect 2 with w 100 and h 80 gives width 160.
            if(how == 0)
                rh = rw/aspect;
            else if(how == 1)
                rw = rh*aspect;
            else {
                if(rw>rh)
                    rw = rh*aspect;
                else
                    rh = rw/aspect;
            }
        }
        return new Rectangle2D.Float(x,y,rw,rh);
    }

    public void mouseDragged(float x, float y, boolean constrain, LXView v) {
        float dx, dy;

        // The drag anchor is reset to the snapped pointer each time, so dx and dy are increments
        // since the last event, not totals.
        LXView.setMouseWasDragged(true);

        if(LXView.dragState() == 0) {
            float npx = v.snapX(x);
            float npy = v.snapY(y);

            // In drag state 0 the center is snapped too, and dx and dy become the center's offset
            // to that snapped position, so a move lands the shape's center on the grid.
            dx = npx - (float)LXView.dragAnchor().getX();
            dy = npy - (float)LXView.dragAnchor().getY();

            // Because the anchor was snapped,
            // the drawing needs to be translated
            // so it stays where it is visually
            // in relation to the anchor which was
            // snapped for its dragging correspondence.

            float scpx = v.snapX(centerX() + dx);
            float scpy = v.snapY(centerY() + dy);

            dx = scpx - centerX();
            dy = scpy - centerY();

            LXView.setDragAnchor(npx, npy);
        } else {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float)LXView.dragAnchor().getX();
            dy = npy - (float)LXView.dragAnchor().getY();

            LXView.setDragAnchor(npx, npy);
        }
                
        // Edits happen only when the event's view is this shape's layer view; the anchor is
        // updated in either case.
        if(v==layer().view()) {
            int ds = LXView.dragState();
            
            if(ds==0) {
                // With constrain and no rotation, a move pans the crop window inside the bitmap
                // instead of moving the shape. srcx shifts against dx and srcy with dy (it counts
                // from the bottom), and both are clamped to the image.
                if(constrain && rotation() == 0.0f) {
                    _srcx -= dx;
                    if(_srcx<0) _srcx=0;
                    int iw=image().getWidth(null);
                    if(_srcx+_srcw > iw) _srcx=iw-_srcw;
                    _srcy += dy;
                    if(_srcy<0) _srcy=0;
                    int ih=image().getHeight(null);
                    if(_srcy+_srch > ih) _srcy=ih-_srch;
                    repaint();
                } else
                    v.selectionManager().offsetSelection(dx,dy);
            } else {
                // Other drag states edit the crop through replaceSource in reshape-paths mode;
                // otherwise a location change is applied and registered with the selection
                // manager.
                if(document().reshapePathsMode() && rotation() == 0.0f) { // only for images with no rotation.
                    replaceSource(dx,dy,ds);
                } else {
                    LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc",dx,dy,ds,constrain);
                    LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this,slp);
                    setWithSelectionProperty(slp);
                    v.selectionManager().addEdit(spe);
                }
            }
        }
    }

    public boolean setValueForKey(String key, String value) {
        if(key==null) return false;
        
        // scale_w sets the width to a percentage of the crop width, or of the pixel width when
        // uncropped, then shifts the shape back to its old center x. For example, "50" with srcw
        // 200 gives width 100.
        if(key.equals("scale_w")) {
            float wp = LXDocumentWorldSpace.floatWithAnnotatedString(value, false)/100.0f;
            float ctx, iw;
            ctx=centerX();

            if(isCropped()) {
                iw = _srcw;
                if(iw>0)
                    setSize(wp*iw,height());
            } else {
                iw=image().getWidth(null);
                if(iw>0)
                    setSize(wp*iw,height());
            }
            offsetLocation(ctx-centerX(),0);
           return true;
        } else if(key.equals("scale_h")) {
            float hp = LXDocumentWorldSpace.floatWithAnnotatedString(value, false)/100.0f;
            float ih, cty;
            cty = centerY();
            if(isCropped()) {
                ih = _srch;
                if(ih>0)
                    setSize(width(),hp*ih);
            } else {
                ih = image().getHeight(null);
                if(ih>0)
                    setSize(width(),hp*ih);
            }
            offsetLocation(0,cty-centerY());
           return true;
        } else if(key.equals("crop_l")) {
            beginCropping();
                float d = XMLObject.safeParseFloat(value) - _srcx;
                _srcx += d;
                _srcw -= d;
                
                setWidth(width() - d);
        }
        // crop_r and crop_t take absolute positions of the right edge and the top edge
        // (srcy+srch). crop_b takes srcy directly. Each changes the shape size by the same delta.
        if(key.equals("crop_r")) {
            beginCropping();
                float d = XMLObject.safeParseFloat(value) - (_srcx + _srcw);
                _srcw += d;
                setWidth(width() + d);
        }
        if(key.equals("crop_t")) {
            beginCropping();
                float d = XMLObject.safeParseFloat(value) - (_srcy + _srch);
                _srch += d;
                setHeight(height() + d);
        }
        if(key.equals("crop_b")) {
            beginCropping();
                float d = XMLObject.safeParseFloat(value) - _srcy;
                _srcy += d;
                _srch -= d;
                setHeight(height() - d);
        }
        // The scale keys return true without reaching the superclass, while the crop keys fall
        // through and return the superclass's result.
        return super.setValueForKey(key,  value);
    }

    public String stringFromPercent(float p) {
        // Two decimals and a percent sign, e.g. 50 gives "50.00%".
        return String.format("%3.2f%%",p);
    }
    
    /**
     * Shape width as a percentage of the crop width, or of the bitmap width when uncropped; width
     * 150 on a 100-pixel image gives 150.
     */
    public float widthPercent() {
        float percent;
            if (isCropped())
            percent = (width()/_srcw) * 100.0f;
        else
            percent = (width()/(float)image().getWidth(null)) * 100.0f;
        return percent;
    }
    
    public String widthPercentString() {
        return stringFromPercent(widthPercent());
    }

    public float heightPercent() {
        float percent;
            if(isCropped())
            percent = (height()/_srch)*100.0f;
        else
            percent = (height()/(float)image().getHeight(null))*100.0f;
        return percent;
    }
    
    public String heightPercentString() {
        return stringFromPercent(heightPercent());
    }
    
    /**
     * Reports the same crop edge values that setValueForKey accepts, with crop_t as srcy+srch
     * measured from the bottom.
     */
    public String getValueForKey(String key) {
        if(key!=null) {
            if(key.equals("scale_w"))
                return widthPercentString();
            if(key.equals("scale_h"))
                return heightPercentString();
            if(key.equals("crop_l"))
                return Float.toString(_srcx);
            if(key.equals("crop_r"))
                return Float.toString(_srcx+_srcw);
            if(key.equals("crop_t"))
                return Float.toString(_srcy+_srch);
            if(key.equals("crop_b"))
                return Float.toString(_srcy);
        }

        return super.getValueForKey(key);
    }
    
    public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
            // The six image properties are added before the superclass's.
            sps.addSelectionProperty(new LXSelectionProperty("scale_w", getValueForKey("scale_w")));
            sps.addSelectionProperty(new LXSelectionProperty("scale_h", getValueForKey("scale_h")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_l", getValueForKey("crop_l")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_r", getValueForKey("crop_r")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_t", getValueForKey("crop_t")));
        sps.addSelectionProperty(new LXSelectionProperty("crop_b", getValueForKey("crop_b")));
        super.addToInspectableProperties(sps,  multiple);
    }
}
