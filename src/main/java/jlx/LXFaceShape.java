/*
 * Draws and edits a flat triangle or quad, kept in glface in 3D face coordinates, as a 2D document
 * shape. Face and document coordinates differ by the world space's lxglScaleConversionFactor, its
 * origin and an optional y flip, and the static converters map points in each direction. Every
 * vertex change is followed by createPath, which rebuilds the 2D path from glface, so glface is
 * the state the other methods read. The same face is also projected into section views, saved to
 * and read from XML, exposed as inspector key/value properties and written out as GL faces.
 */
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

import lxgl.LXGLCubeSpace;
import lxgl.LXGLFace;
import lxgl.LXGLFaceColor;
import lxgl.LXGLQuadFace;
import lxgl.LXGLTriangleFace;

public class LXFaceShape extends LXShape {
	//member vars
	public LXGLFace glface;
	/**
	 * When true, writeToGLFaces also adds the reversed face, and the shape saves and reports
	 * "n_sides" as 2.
	 */
	public boolean doubleSided;
	
	//methods
	public LXFaceShape(LXShapeContainer c){
		super(c);
	}
	public LXFaceShape(LXShapeContainer c, LXInspectorPanel clouseau){
		super(c, clouseau);
		_isCreating = false;
	}
	public LXFaceShape(LXGLFace f, Color color, LXShapeContainer c){
		super(c);
		setStrokeColor(color);
		setFillColor(color);
		glface = f;
		createPathFromFace();
		_isCreating = false;
	}
	public LXFaceShape(XMLObject r, LXShapeContainer c) { //init with XML tree
		super(r, c);
		// The lock is lifted while glface and the path are set, then restored to its saved state.
		boolean savelocked = locked();
		setLocked(false);
		XMLObject x = r.queryOne("<shape><glface>");
		if (x!=null) {
			glface = LXGLFace.faceWithString(x.getData());
			createPathFromFace();
		}
		x = r.queryOne("<shape><2sides>");
		// A missing "2sides" element leaves doubleSided false, which matches xmlobject writing it
		// only when true.
		if (x!=null) doubleSided = x.getBooleanData();
		setLocked(savelocked);
	}
	public LXFaceShape(LXShape s, Vector<Point2D.Float> ptarr){ //init with a shape and its points
		super(s.container()); //the shape container is needed for a lot of our method calls, so hope this is set!
		// Only the base shape settings are copied, because s need not be a face shape.
		setWithLXShape(s);
		
		LXDocumentWorldSpace world = this.document().world();
		
		// Each document point gets z 0 and is mapped into face space. Three points make a triangle
		// and four make a quad, each with the same fixed normal vector. Any other count leaves
		// glface null, which isNotEmptyObject reports as empty.
		if (ptarr.size() == 3) { //triangle
			LXPoint3d pt0 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(0), 0.0), world);
			LXPoint3d pt1 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(1), 0.0), world);
			LXPoint3d pt2 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(2), 0.0), world);
			LXPoint3d npt = new LXPoint3d(0.000, -0.0167, 0.9999);
			glface = LXGLTriangleFace.triangleFaceWithPoints(pt0, pt1, pt2, npt);
		}
		else if (ptarr.size() == 4) { //quad
			LXPoint3d pt0 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(0), 0.0), world);
			LXPoint3d pt1 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(1), 0.0), world);
			LXPoint3d pt2 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(2), 0.0), world);
			LXPoint3d pt3 = convertLXPointToFacePoint(new LXPoint3d(ptarr.elementAt(3), 0.0), world);
			LXPoint3d npt = new LXPoint3d(0.000, -0.0167, 0.9999);
			glface = LXGLQuadFace.quadFaceWithPoints(pt0, pt1, pt2, pt3, npt);
		}
		else {
			glface = null; //neither a triangle nor a quad
		}
	}
	
	//override
	public XMLObject xmlobject() {
		XMLObject root = new XMLObject("shape");
		addClassToXML(root);
		root.addChild("rotate", rotation());
		root.addChild("drawSt", drawStroke());
		root.addChild("stWidth", strokeWidth());
		root.addChild("stColor", LXColorEntry.stringWithColor(strokeColor()));
		root.addChild("drawFl", drawFill());
		root.addChild("flColor", LXColorEntry.stringWithColor(fillColor()));
		root.addChild("lnStyle", lineStyle());
		root.addChild("lock", locked());
		root.addChild("glface", glface.stringValue());
		if (doubleSided) root.addChild("2sides", true);
		return root;
	}
	public void addClassToXML(XMLObject r){
		r.addChild("class", "LXFaceShape");
	}	
	public void setWithShape(LXShape s){
		super.setWithShape(s);
		// s must be an LXFaceShape; its face is rebuilt from the same string form that xmlobject
		// saves.
		glface = LXGLFace.faceWithString(((LXFaceShape)s).glface.stringValue());
	}
	public void setWithLXShape(LXShape s){
		super.setWithShape(s);
	}
	public boolean canDrawInSection(){
		return true;
	}
	public boolean isNotEmptyObject(){
		if (glface != null) return true;
		return false;
	}
	public void createPath(){ createPathFromFace(); }

	//specific
	public void createPathFromFace(){
		// No path is built without a face or a container, because the world space is reached
		// through document().
		if (glface == null || container() == null) return;
		int nv = glface.numberOfVertices();
		GeneralPath p = new GeneralPath();
		Point2D.Float ipt = lxpointFromFacePoint(glface.vertexAt(0), document().world());
		p.moveTo(ipt.getX(), ipt.getY());
		for (int i=1; i<nv; i++) {
			Point2D.Float npt = lxpointFromFacePoint(glface.vertexAt(i), document().world());
			p.lineTo(npt.getX(), npt.getY());
		}
		// The outline is closed by a line back to the first vertex.
		p.lineTo(ipt.getX(), ipt.getY());
		setPath(p);
	}
	
	public static LXPoint3d convertFacePointToLXPoint(LXPoint3d fpt, LXDocumentWorldSpace world) {
		LXPoint3d ap = new LXPoint3d(fpt); //copy
		//reverse transformations from convertLXPointToFacePoint
		ap.scale(world.lxglScaleConversionFactor());
		ap = LXPoint3d.translatePoint(ap, new LXPoint3d(world.originX(), world.originY(), 0.0f));
		ap.setY(world.flipYIfNeeded(ap.y()));
		return ap;
	}

	public static LXPoint3d convertLXPointToFacePoint(LXPoint3d pt, LXDocumentWorldSpace world) {
		LXPoint3d ap = new LXPoint3d(pt); //copy
		//reverse transformations from convertFacePointToLXPoint
		ap.setY(world.flipYIfNeeded(ap.y()));
		ap = LXPoint3d.translatePointTo(ap, new LXPoint3d(world.originX(), world.originY(), 0.0f));
		ap.scale(1.0f/world.lxglScaleConversionFactor());
		return ap;
	}
	
	public static Point2D.Float lxpointFromFacePoint(LXPoint3d fpt, LXDocumentWorldSpace world) {
		LXPoint3d ap = convertFacePointToLXPoint(fpt, world);
		return ap.point2d();
	}
	public static Point2D.Float convertFacePointForSection(LXPoint3d fpt, LXSectionLayer sl, LXDocumentWorldSpace world) {
		LXPoint3d ap = convertFacePointToLXPoint(fpt, world);
		if (sl.isFront()) {
			// Front sections project the document-space point onto x and z, other sections onto y
			// and z, and the layer then maps the result to section coordinates.
			return sl.convertPoint(new Point2D.Float(ap.x(), ap.z()));
		}
		else {
			return sl.convertPoint(new Point2D.Float(ap.y(), ap.z()));
		}
	}

	public static Point2D.Float facePointFromLXPoint(Point2D.Float lxpt, Point2D.Float op, float sfactor) {
		// Subtracts the origin and divides by the scale factor. For example, point (120, 80),
		// origin (100, 50) and factor 10 give face point (2, 3).
		return new Point2D.Float(
			(lxpt.x - op.x)/sfactor,
			(lxpt.y - op.y)/sfactor
		);
	}
	
	//centre of the bounds
	public float centerX(){ return location().x; }
	public float centerY(){ return location().y; }
	public Point2D.Float location() {
		// The location is the center of the bounds, so setLocation moves this center.
		return GraphicUtil.floatCenterOfRectangle(bounds());
	}
	public void setLocation(float x, float y) {
		LXDocumentWorldSpace world = document().world();
		float sfactor = world.lxglScaleConversionFactor();
		Point2D.Float dp = location();
		// The move is the gap between the target and the current center in face units. For
		// example, center (50, 50), target (70, 40) and factor 10 give (2, -1), and in an
		// unflipped world y becomes 1, in line with the y flip in the converters.
		dp.x = (x - dp.x)/sfactor;
		dp.y = (y - dp.y)/sfactor;
		if (!world.flip()) dp.y = -dp.y;
		int fct = glface.numberOfVertices();
		for (int i=0; i<fct; i++) {
			LXPoint3d newv = LXPoint3d.translatePoint(glface.vertexAt(i), dp.x, dp.y, 0.0f);
			glface.setVertexAt(i, newv);
		}
		repaint();
		createPath();
	}
	
	public void offsetLocation(float fx, float fy) {
		// Repaint is requested both before and after the vertices move.
		repaint();
		int nv = glface.numberOfVertices();
		float scaleFactor = document().world().lxglScaleConversionFactor();
		for (int i=0; i<nv; i++) {
			// fy is always negated here, whatever world.flip() returns, unlike setLocation.
			LXPoint3d newv = LXPoint3d.translatePoint(glface.vertexAt(i), fx/scaleFactor, -fy/scaleFactor, 0.0f);
			glface.setVertexAt(i, newv);
		}
		createPath();
		repaint();
	}
	
	public void rotateAboutPointByDegrees(Point2D.Float rpt, float rt){
		// The pivot reaches face space the same way other points do: y is flipped if needed, then
		// the origin is subtracted and the scale divided out.
		Point2D.Float cartesian = new Point2D.Float(rpt.x, document().world().flipYIfNeeded(rpt.y));
		Point2D.Float frpt = facePointFromLXPoint(cartesian, document().world().origin(), document().world().lxglScaleConversionFactor());
		int nv = glface.numberOfVertices();
		for (int i=0; i<nv; i++) {
			LXPoint3d newv = LXPoint3d.rotatePointAround2DPoint(glface.vertexAt(i), frpt, rt);
			glface.setVertexAt(i, newv);
		}
		// Rotation changes the face's orientation, so the normal is recomputed before the path is
		// rebuilt.
		glface.findNormal();
		createPath();
	}
	
	public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt){
		// The face vertices are shifted before the base class transform runs.
		translateOriginBasedPoints(x, y); //specific
		super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt);	
	}

	public void translateOriginBasedPoints(float x, float y){
		translateOriginBasedPoints(x, y, 1.0f);
	}
	public void translateOriginBasedPoints(float x, float y, float sc){
		float scaleFactor = document().world().lxglScaleConversionFactor();
		// Vertices move by the negated offset in face units; for example, x 20 with factor 10
		// moves every vertex by -2 in x.
		float tx = -x/scaleFactor;
		float ty = -y/scaleFactor;
		int nv = glface.numberOfVertices();
		for (int i=0; i<nv; i++) {
			LXPoint3d newv = LXPoint3d.translatePoint(glface.vertexAt(i), tx, ty, 0.0f);
			glface.setVertexAt(i, newv);
		}
		createPathFromFace();
		repaintAll();
	}
	
	//property
	public String getValueForKey(String key){
		if (key == null) return null;
		// "n_sides" is answered before the base class. Vertex and normal keys are handled only
		// when the base class returns null.
		if (key.equals("n_sides")) {
			if (doubleSided) return "2";
			else return "1";
		}
		String r = super.getValueForKey(key);
		if (r != null) return r;
		if (key.startsWith("vertex")) {
			return vertexObjectForKey(key);
		}
		if (key.startsWith("normal")) {
			return normalObjectForKey(key);
		}
		return null;
	}
	public boolean setValueForKey(String key, String value){
		if (key != null && key.equals("n_sides")) {
			// Only a parsed value of 2 makes the face double sided; any other value makes it
			// single sided.
			doubleSided = (XMLObject.safeParseInt(value) == 2) ? true : false;
			return true;
		}
		if (key.startsWith("vertex")) {
			return setVertexObjectForKey(value, key);
		}
		if (key.startsWith("normal")) {
			return setNormalObjectForKey(value, key);
		}
		return super.setValueForKey(key, value);
	}
	
	//drawing
	public Rectangle boundsInSection(LXSectionLayer sl) {
		// The face's extent is gathered into a cube space, and its minimum and maximum corners are
		// projected and joined into a rectangle.
		LXGLCubeSpace cubeSpace = new LXGLCubeSpace();
		glface.addToCubeSpace(cubeSpace);
		Point2D.Float ssp = convertFacePointForSection(cubeSpace.minimumCorner(), sl, document().world());
		Point2D.Float sep = convertFacePointForSection(cubeSpace.maximumCorner(), sl, document().world());
		Rectangle br = GraphicUtil.rectangleFromTwoPoints(ssp, sep);
		// The rectangle grows by the stroke width on each side. The int cast drops the fraction,
		// so a width of 1.5 grows it by 1.
		br.grow((int)strokeWidth(), (int)strokeWidth()); //to account for the stroke width
		return br;
	}
	public GeneralPath pathForSectionDrawing(LXSectionLayer sl){
		LXDocumentWorldSpace world = document().world();
		int nv = glface.numberOfVertices();
		GeneralPath p = new GeneralPath();
		Point2D.Float ipt = convertFacePointForSection(glface.vertexAt(0), sl, world);
		p.moveTo(ipt.getX(), ipt.getY());
		for (int i=1; i<nv; i++) {
			Point2D.Float npt = convertFacePointForSection(glface.vertexAt(i), sl, world);
			p.lineTo(npt.getX(), npt.getY());
		}
		p.lineTo(ipt.getX(), ipt.getY());
		return p;
	}
	
	public void drawInSection(Graphics g, LXSectionLayer sl) {
		Rectangle r = boundsInSection(sl);
		Rectangle cr = g.getClipBounds();
		// Drawing is skipped only when a clip exists and misses the section bounds.
		if (cr == null || cr.intersects(r)) {
			GeneralPath p = pathForSectionDrawing(sl);
			if (drawFill()) {
				g.setColor(fillColor());
				((Graphics2D)g).fill(p);
			}
			if (drawStroke()) {
				g.setColor(strokeColor());
				Stroke sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
				((Graphics2D)g).setStroke(sk);
				((Graphics2D)g).draw(p);	
			}
		}
	}
	
	public void drawToSectionPDF(LXPDFBoxSectionExporter ex, LXSectionLayer sl){
		ex.beginAddLXShape();
		GeneralPath p = pathForSectionDrawing(sl);
		ex.addLXShapeToPDF(this, p, drawFill());
		ex.endAddLXShape();
	}
	public float z2DForSectionLayer(LXSectionLayer sl){
		// Returns a depth from the 2D bounds. Front sections use the top edge, or the bottom edge
		// when reversed; other sections use the right edge, or the left edge when reversed.
		Rectangle br = bounds();
		if (sl.isFront()) {
			if (sl.isReversed()) {
				return br.y + br.height;
			}
			return br.y;
		}
		if (sl.isReversed()) {
			return br.x;
		}
		return br.x + br.width;
	}

	//calculation
	public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt) {
		// A fill color entry is added before the face, and a double-sided shape also adds the
		// reversed face after it.
		faces.addElement(new LXGLFaceColor(fillColor()));
		faces.addElement(glface);
		if (doubleSided) faces.addElement(glface.reversedFace());
	}
	
	//##LXInspector interface##
	public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple){
		sps.addSelectionProperty(new LXSelectionProperty("loc_x", getValueForKey("loc_x")));
		sps.addSelectionProperty(new LXSelectionProperty("loc_y", getValueForKey("loc_y")));
		sps.addSelectionProperty(new LXSelectionProperty("n_sides", getValueForKey("n_sides")));
		// A multiple selection shows only location and sides; per-vertex and normal values are
		// added only for a single shape.
		if (multiple) return;

		addToSingularInspectableProperties(sps);
	}
	public void addToSingularInspectableProperties(LXSelectionProperties sps){
		int fct = glface.numberOfVertices();
		LXDocumentWorldSpace world = document().world();
		// Vertices are listed last first, so "vertex 1" is the last glface vertex; the key parsers
		// below use the same mapping.
		for (int i=0; i<fct; i++) { //numbering back to front
			String x = world.stringFromX(lxpointForVertexAtIndex(fct-i-1).x);
			String y = world.stringFromY(lxpointForVertexAtIndex(fct-i-1).y);
			String z = world.rulerStringFromFloat(zForVertexAtIndex(fct-i-1));
			sps.addSelectionProperty(new LXSelectionProperty("vertex "+(i+1)+" x", x));
			sps.addSelectionProperty(new LXSelectionProperty("vertex "+(i+1)+" y", y));
			sps.addSelectionProperty(new LXSelectionProperty("vertex "+(i+1)+" z", z));
		}
		int nct = glface.numberOfNormals();
		// Normal fields are shown only for a face with exactly one normal.
		if (nct==1){
			LXPoint3d npt = glface.normalAt(0);
			sps.addSelectionProperty(new LXSelectionProperty("normal x", Float.toString(npt.x())));
			sps.addSelectionProperty(new LXSelectionProperty("normal y", Float.toString(npt.y())));
			sps.addSelectionProperty(new LXSelectionProperty("normal z", Float.toString(npt.z())));
		}
	}
	
	Point2D.Float lxpointForVertexAtIndex(int index) {
		LXPoint3d pt = glface.vertexAt(index);
		LXDocumentWorldSpace world = document().world();
		return lxpointFromFacePoint(pt, world);
	}
	float zForVertexAtIndex(int index) {
		LXPoint3d pt = glface.vertexAt(index);
		float sf = document().world().lxglScaleConversionFactor();
		// z is only scaled to document units, with no origin shift or flip.
		return pt.z()*sf;
	}
	
	//key composer for vertex #, x/y/z or normal, x/y/z
	String vertexObjectForKey(String k){
		//vertex -> 1 x, 1 y, 1 z,
		String kstr = k.substring(7);
		// substring(7) drops the "vertex " prefix, and the rest splits on a space into a number
		// and an axis. The index counts from the end, so "vertex 1 x" on a quad reads glface
		// vertex 3.
		Vector<String> karr = CTStringUtil.substringsUsingSeperator(kstr, " ");
		if (karr.size() == 2) {
			int fct = glface.numberOfVertices();
			int index = fct-XMLObject.safeParseInt(karr.elementAt(0));
			if (karr.elementAt(1).equals("x")) {
				return document().world().stringFromX(lxpointForVertexAtIndex(index).x);
			}
			if (karr.elementAt(1).equals("y")) {
				return document().world().stringFromY(lxpointForVertexAtIndex(index).y);
			}
			if (karr.elementAt(1).equals("z")) {
				return document().world().rulerStringFromFloat(zForVertexAtIndex(index));
			}
		}
		return null;
	}
	String normalObjectForKey(String k){
		//normal -> x, y, z
		int nct = glface.numberOfNormals();
		if (nct == 1) {
			LXPoint3d pt = glface.normalAt(0);
			// substring(7) drops the "normal " prefix, leaving just the axis letter.
			String kstr = k.substring(7);
			if (kstr.equals("x")) return Float.toString(pt.x());
			if (kstr.equals("y")) return Float.toString(pt.y());
			if (kstr.equals("z")) return Float.toString(pt.z());
		}
		return null;
	}
	boolean setVertexObjectForKey(String v, String k){
		String kstr = k.substring(7);
		Vector<String> karr = CTStringUtil.substringsUsingSeperator(kstr, " ");
		if (karr.size() == 2) {
			int fct = glface.numberOfVertices();
			int index = fct-XMLObject.safeParseInt(karr.elementAt(0));
			LXDocumentWorldSpace world = document().world();
			if (karr.elementAt(1).equals("x")) {
				LXPoint3d pt = glface.vertexAt(index);
				// The typed value, with its units, is divided by the scale factor and stored
				// directly in the face coordinate.
				pt.setX(world.floatWithUnitsString(v)/world.lxglScaleConversionFactor());
				glface.findNormal(); //keep the normal in step with the moved vertex
				repaint();
				createPath(); //internal representation of shape just changed
				return true;
			}
			if (karr.elementAt(1).equals("y")) {
				LXPoint3d pt = glface.vertexAt(index);
				pt.setY(world.floatWithUnitsString(v)/world.lxglScaleConversionFactor());
				glface.findNormal(); //keep the normal in step with the moved vertex
				repaint();
				createPath();
				return true;
			}
			if (karr.elementAt(1).equals("z")) {
				LXPoint3d pt = glface.vertexAt(index);
				pt.setZ(world.floatWithUnitsString(v)/world.lxglScaleConversionFactor());
				glface.findNormal(); //keep the normal in step with the moved vertex
				repaint();
				createPath();
				return true;
			}
		}
		return false;
	}
	boolean setNormalObjectForKey(String v, String k){
		int nct = glface.numberOfNormals();
		if (nct == 1) {
			LXPoint3d pt = glface.normalAt(0);
			String kstr = k.substring(7);
			if (kstr.equals("x")) {
				// Normal components are stored as raw floats, with no scaling and no path rebuild.
				pt.setX(XMLObject.safeParseFloat(v));
				return true;
			}
			if (kstr.equals("y")) {
				pt.setY(XMLObject.safeParseFloat(v));
				return true;
			}
			if (kstr.equals("z")) {
				pt.setZ(XMLObject.safeParseFloat(v));
				return true;
			}
		}
		return false;
	}
	
    public LXShape convertTo3D(){
        int index = container().indexOfShape(this);
        // Only a plain LXFaceShape, not a subclass, that is found in its container gets replaced.
        // The new LXPathShape takes the current 2D path and the same position in the container;
        // otherwise null is returned.
        if (index>=0 && getClass()==LXFaceShape.class) {
            LXPathShape ns = new LXPathShape(container());
            ns.setPath(path());
            container().removeObject(this);
            container().addObject(ns, index);
            return ns;
        }
        return null;
    }
}
