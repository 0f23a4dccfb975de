package jlx;

import LXXML.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

import lxgl.LXGLFace;
import lxgl.LXGLFaceColor;
import lxgl.LXGLQuadFace;
import lxgl.LXGLVectorLine;

/**
 * Wall-class line
 * Line with start and end z elevations
 *
*/

public class LXLine3d extends LXLineShape {

    // superclass LXLineShape has stored x, y points for 2D drawing and floor plane
    // here we add z elevation and set the instance method overrides

        float _startz;	// starting and end points z elevations 
        float _endz;

        boolean _doublesided;	// draw as wall-class - 1 or 2 faces
        boolean _vector;

        public LXLine3d(LXShapeContainer c) {
        super(c);
    }

    public LXLine3d(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
    }


    public LXLine3d(XMLObject r, LXShapeContainer c)
    {
        super(r, c);

			// The lock state is read before any field is set and is put back unchanged once the z,
			// sides and vector values are read.
			boolean savelocked = locked();
			setLocked(false);	// override lock for setting position

        // Any element missing from the record leaves its field at its default: zero elevation, one
        // side, not a vector.
        XMLObject x = r.queryOne("<shape><stz>");
        if (x != null) setStartZ(x.getFloatData());
        x = r.queryOne("<shape><edz>");
        if (x != null) setEndZ(x.getFloatData());
        x = r.queryOne("<shape><2sides>");
        if (x != null) setDoubleSided(x.getBooleanData());
			x = r.queryOne("<shape><vector>");
			if (x != null) setIsVector(x.getBooleanData());

			setLocked(savelocked);
	}

    public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();

        root.addChild("stz", startZ());
        root.addChild("edz", endZ());


        // These two flags are written only when true; on reading, an absent element leaves the
        // flag false, so saving and loading keeps the value.
        if (doubleSided()) root.addChild("2sides", true);
			if (isVector()) root.addChild("vector", true);
 
       return root;
    }

    public void addClassToXML(XMLObject r) { r.addChild("class", "LXLine3d"); }

    public void setWithShape(LXShape s) {
        super.setWithShape(s);
        // This cast throws ClassCastException unless s is an LXLine3d; setWithLXLineShape copies
        // from any shape through the superclass only.
        LXLine3d sl = (LXLine3d)s;
        setStartZ(sl.startZ());
        setEndZ(sl.endZ());
        setDoubleSided(sl.doubleSided());
			setIsVector(sl.isVector());
}
    public void setWithLXLineShape(LXShape s) {
        super.setWithShape(s);
    }

    //
    // Z Start and End Methods
    //

    public float startZ() { return _startz; }
    public void setStartZ(float z) { _startz = z; }
    public float endZ() { return _endz; }
    public void setEndZ(float z) { _endz = z; }

        /**
         * upperZ and lowerZ give the same result whichever end is higher, so callers need not know
         * which end rises.
         */
        public float upperZ() { return (_startz > _endz) ? _startz : _endz; }
        public float lowerZ() { return (_startz > _endz) ? _endz : _startz; }

    public void offsetZ(float dz) {
        setStartZ(startZ() + dz);
        setEndZ(endZ() + dz);
    }

    //
    //	Other Basic Settings
    //

    public boolean doubleSided() { return _doublesided; }
    public void setDoubleSided(boolean ds) { _doublesided = ds; }

	public boolean isVector() { return _vector; }
	public void setIsVector(boolean v) { _vector = v; }

    //
    // inspector keys for editing the z values and the number of sides
    //

public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple)
{
        super.addToInspectableProperties(sps, multiple);

        // we add these new keys for class LXLine3d
    sps.addSelectionProperty(new LXSelectionProperty("start_z", getValueForKey("start_z")));
    sps.addSelectionProperty(new LXSelectionProperty("end_z", getValueForKey("end_z")));

    sps.addSelectionProperty(new LXSelectionProperty("n_sides", getValueForKey("n_sides")));
}


    public String getValueForKey(String key)
    {
        if(key != null){
            if (key.equals("start_z")) {

                return (document().world().rulerStringFromFloat(startZ()));

            } else if (key.equals("end_z")) {

                return (document().world().rulerStringFromFloat(endZ()));

            } else if (key.equals("n_sides")) {

                // Sides are reported as "2" or "1" to match what setValueForKey accepts for
                // "n_sides".
                if (doubleSided())
                    return("2");
                else
                    return("1");

            }
        }
        return super.getValueForKey(key);
    }

    public boolean setValueForKey(String key, String value)
    {
        if(key != null){
            if (key.equals("start_z")) {

                setStartZ(document().world().floatFromDocUnitsString(value));
                return true;

            } else if (key.equals("end_z")) {

                setEndZ(document().world().floatFromDocUnitsString(value));
                return true;

            } else if (key.equals("n_sides")) {
                // Only a parsed value of exactly 2 makes the line double sided; any other value
                // makes it single sided.
                setDoubleSided((XMLObject.safeParseInt(value) == 2));
                return true;
            }
        }
        return super.setValueForKey(key, value);
    }

    //
    // Section View Drawing
    //
    // 	here we override the 2D line (in floor plan view) drawing
    //      with drawing a section view
    //
    // The section layer converts the points and it's up to the
    //	shape sub classes to map the 2d points and the z depth

public float z2DForSectionLayer(LXSectionLayer sl)
{
    // far or near side value depending on the section direction
    //
    if (sl.isFront()) {
            // Front sections measure depth along y and side sections along x; reversing the view
            // swaps the near edge between the minimum and the maximum.
            if (sl.isReversed())
                return((float) Math.max(start().getY(),end().getY()));
            else
		return((float) Math.min(start().getY(),end().getY()));
    } else {
            if (sl.isReversed())
                return((float) Math.min(start().getX(),end().getX()));
            else
		return((float) Math.max(start().getX(),end().getX()));
    }
}

// definitions of points in section terms and lines in z terms
public Point2D.Float startPointInSection(LXSectionLayer sl)
{
   // Front sections plot plan x against z, and side sections plot plan y, flipped by the layer
   // when it needs to be, against z.
   if (sl.isFront())
      return(sl.convertPoint(new Point2D.Float((float)start().getX(), startZ())));
   else
         return(sl.convertPoint(new Point2D.Float(layer().flipIfNeeded((float)start().getY()), startZ())));
}

public Point2D.Float endPointInSection(LXSectionLayer sl)
{
   if (sl.isFront())
      return(sl.convertPoint(new Point2D.Float((float)end().getX(), endZ())));
   else
      return(sl.convertPoint(new Point2D.Float(layer().flipIfNeeded((float)end().getY()), endZ())));
}

public java.awt.Rectangle boundsInSection(LXSectionLayer sl)
{
	java.awt.Rectangle r = GraphicUtil.rectangleFromTwoPoints(startPointInSection(sl), endPointInSection(sl));
	// The stroke width is cut to an int before growing, so a 2.5 width widens each side by 2.
	r.grow((int) strokeWidth(), (int) strokeWidth());
    return(r);
}

public java.awt.Rectangle drawBoundsInSection(LXSectionLayer sl)
{
    java.awt.Rectangle r = boundsInSection(sl);
    r.grow((int)handleSize(), (int)handleSize());
    return(r);
}

    public boolean canDrawInSection() { return(true); }
        /**
         * pathForSectionDrawing
         * 	make a GeneralPath suitable for section drawing,
         *	depending on the section layer and any z differentials
         */
public GeneralPath pathForSectionDrawing(LXSectionLayer sl)
{
    GeneralPath p = new GeneralPath();
    // The rectangle spans both section x positions and both z values. With a start at (0,0) and an
    // end at (10,8), the corners are (0,0), (0,8), (10,8) and (10,0).
    if (startZ() != endZ() && !isVector()) {
        // 	draw as rectangle - only if different z values
        Point2D.Float sectstart = startPointInSection(sl);    // convert to rotated section view
        Point2D.Float sectend = endPointInSection(sl);
        p.moveTo(sectstart.getX(), sectstart.getY());
        p.lineTo(sectstart.getX(), sectend.getY());
        p.lineTo(sectend.getX(), sectend.getY());
        p.lineTo(sectend.getX(), sectstart.getY());
        p.lineTo(sectstart.getX(), sectstart.getY());
    } else {
        // single z line or vector
        Point2D.Float sectstart = startPointInSection(sl);    // convert to rotated section view
        Point2D.Float sectend = endPointInSection(sl);
        p.moveTo(sectstart.getX(), sectstart.getY());
        p.lineTo(sectend.getX(), sectend.getY());

        if (!isVector()) {

            // mark both ends with a cross
            float ll = Math.max(2.0f, strokeWidth());
            p.moveTo(sectstart.getX() - ll, sectstart.getY());
            p.lineTo(sectstart.getX() + ll, sectstart.getY());
            p.moveTo(sectstart.getX(), sectstart.getY() - ll);
            p.lineTo(sectstart.getX(), sectstart.getY() + ll);

            p.moveTo(sectend.getX() - ll, sectend.getY());
            p.lineTo(sectend.getX() + ll, sectend.getY());
            p.moveTo(sectend.getX(), sectend.getY() - ll);
            p.lineTo(sectend.getX(), sectend.getY() + ll);
        }
    }
    return(p);
}

public void drawInSection(Graphics g, LXSectionLayer sl)
{
    Rectangle cr = g.getClipBounds();
    // A null clip means the whole surface is drawable, so the shape is drawn.
    if (cr == null || cr.intersects(drawBoundsInSection(sl))) {

        boolean enableDrawFill = true;
        // This matches the test in pathForSectionDrawing: only a rectangle path has an area to
        // fill.
        if (startZ() == endZ() || isVector()) {
            // single line or vector - nothing to fill
				enableDrawFill = false;
        }

        GeneralPath p = pathForSectionDrawing(sl);

        if (drawFill() && enableDrawFill) {
            g.setColor(fillColorForSection());	// use converted color for shape
            ((Graphics2D) g).fill(p);
        }

        if (drawStroke()) {
            g.setColor(strokeColor());
            Stroke sk;
            // Any line style not listed here falls through to a solid stroke. All styles use
            // square caps, miter joins and a miter limit of 10.
            if (lineStyle() == LXLineStyleCenter)
                sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
            else if (lineStyle() == LXLineStyleDashed)
                sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
            else if (lineStyle() == LXLineStyleShortDashed)
                sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
            else if (lineStyle() == LXLineStyleHidden)
                sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
            else if (lineStyle() == LXLineStyleSection)
                sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
            else
                sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER); // 0 - SOLID

            ((Graphics2D) g).setStroke(sk);
            ((Graphics2D) g).draw(p);
        }
    }
}


    //
    //	LXPDFBoxSectionExporter Section Layer PDF Export
    //

public void drawToSectionPDF(LXPDFBoxSectionExporter ex, LXSectionLayer sl)
{
	ex.beginAddLXShape();
        GeneralPath p = pathForSectionDrawing(sl);	// the path in section coordinates - may be rectangle for wall-class
        boolean enableDrawFill = true;
        if (startZ() == endZ() || isVector())
            enableDrawFill = false;

	// The fill color is swapped for the section color only while the exporter reads this shape,
	// then restored, so the shape's own fill is left unchanged afterwards.
	Color savColor = fillColor();
	if(enableDrawFill)
		setFillColor(fillColorForSection());
	ex.addLXShapeToPDF(this, p, enableDrawFill && drawFill());
	if(enableDrawFill)
		setFillColor(savColor);
	ex.endAddLXShape();
}



	//
	// Selected View Editing - handle coords must be translated to section coords
	//

	public int numberOfHandles(LXSectionLayer sl)
	{
		// This is always 8, whatever the section layer.
		return(8);
	}

    //
    //	Convert To position object
    //

    public void convertToPosition() { return; }

	//
	// Convert to LXLineShape
	//
	// This object coords are 2d x,y and extra z start and end
	// to be an LXLineShape, we discard the z values

	public LXShape convertTo3D()
	{
		LXShapeContainer container = container();
		// The line's index is kept so that the replacement takes the same place in the drawing
		// order. A shape not found in its container gives null and nothing is changed.
		int index = container.indexOfShape(this);
		if(index < 0)
			return(null);
			
		LXLineShape ns = new LXLineShape(container);
		ns.setWithShape(this);

		// The line is removed before the insert, so the index still refers to the slot the line
		// held.
		container.removeObject(this);
                container.addObject(ns, index);
		return(ns);
	}

        //
        // OpenGL Scene Rendering
        //

        public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt)
        {
                writeToGLFaces(faces, pt, 0);

        }

        public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt, int options)
        {
                // write the line as a vector line or as one or two quad faces
            
                if (!isVector()) {
                        
			// draw as mesh: add wall-class points to vector for z-range line
                        
			LXGLFaceColor fc = new LXGLFaceColor(fillColor());
                        faces.addElement(fc);
                }
        
			float dv = document().world().lxglScaleConversionFactor();
    
                // Coordinates are taken relative to pt and divided by dv, with y negated. For
                // example, with dv 12, a start x of 36 and a pt x of 12, sx is 2.
                double sx = (start().getX() - pt.x())/dv;
                double sy = (pt.y() - start().getY())/dv;
                double sz = (upperZ() - pt.z())/dv;

                double ex = (end().getX() - pt.x())/dv;
                double ey = (pt.y() - end().getY())/dv;
                double ez = (lowerZ() - pt.z())/dv;

                // a and b sit at the upper z and c and d at the lower z at both ends, so the face
                // spans the full z range instead of sloping from startZ to endZ.
                LXPoint3d a = new LXPoint3d(sx, sy, sz);
                LXPoint3d b = new LXPoint3d(ex, ey, sz);
                LXPoint3d c = new LXPoint3d(ex, ey, ez);
                LXPoint3d d = new LXPoint3d(sx, sy, ez);
                        
                if (isVector()) {
                        // The vector line runs from the start at startZ to the end at endZ: from the
                        // upper start corner to the lower end corner, or from the lower start corner
                        // to the upper end corner when the line rises.
                        LXGLVectorLine vl = (startZ() < endZ()) ? LXGLVectorLine.vectorLineWithPoints(d, b) : LXGLVectorLine.vectorLineWithPoints(a, c);
                     faces.add(vl);
                } else {
                        LXPoint3d n = normalForVeritcalFaceWithCorners(a, c, false);
                        LXGLQuadFace qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
                        faces.add(qf);
                        if (doubleSided()) {
                            n = normalForVeritcalFaceWithCorners(a, c, true);
                            // The back face lists the corners in the opposite order to the front
                            // face and uses the reversed normal, so each face points away from the
                            // other.
                            qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
                            faces.add(qf);
                        }
                }
        }
        
        public static LXPoint3d normalForVeritcalFaceWithCorners(LXPoint3d a, LXPoint3d c, boolean reverse)
        {
        // horizontal normal perpendicular to the line between the corners
        float dir = GraphicUtil.degreesBetweenPoints(a.point2d(), c.point2d());
        float pdir;
        if (reverse)
            pdir = GraphicUtil.normalizeDegrees(dir - 90.0f);
        else
            pdir = GraphicUtil.normalizeDegrees(dir + 90.0f);
        
        LXSphericalPoint nsp = new LXSphericalPoint(Math.toRadians((double) pdir), 0.0, 1.0);
		return (LXSphericalPoint.cartesianWithSpherical(nsp));
        }

}
