/*
 * Models a cubic Bézier curve shape: start and end points from the line-shape base, plus two
 * control points. Each control-point setter updates the point and rebuilds the drawable path
 * through createPath, which also adds arrowheads and the double-line outline. Handles are numbered
 * 1 start, 2 control one, 3 control two, 4 end, and that numbering is shared by handlePoint, the
 * drag code, setDlocationSelectionProperty and addToPath. XML archiving writes and reads the
 * control points as conex/coney/ctwox/ctwoy, passing y through the layer's flip on both sides so
 * the two directions match.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class LXCurveShape extends LXLineShape
{
  /**
   * Both control points start at (0,0). setControlOne/setControlTwo move these objects in place,
   * while replaceControlOne/replaceControlTwo swap in a new object. Callers of
   * controlOne()/controlTwo() therefore hold the live point.
   */
  Point2D.Float	_controlOne = new Point2D.Float (0,0);
  Point2D.Float	_controlTwo = new Point2D.Float (0,0);

  public LXCurveShape(LXShapeContainer c) {
    super (c);
  }

  public LXCurveShape(LXShapeContainer c, LXInspectorPanel clouseau) {
    super(c, clouseau);
  }

  //////////////////////// Archiving ///////////////////////////////

  public LXCurveShape(XMLObject r, LXShapeContainer c) {
    super(r,c);
    // The saved lock state is put back after both control points are read, so a locked shape still
    // loads its points and stays locked.
    boolean savelocked = locked();
    setLocked(false);
    XMLObject x;
    float fx;
    // A control point is set only when both its x and y tags are present. The y value goes through
    // flipIfNeeded, the same way xmlobject writes it.
    x=r.queryOne("<shape><conex>");
    if (x!=null) {
      fx=x.getFloatData();
      x=r.queryOne("<shape><coney>");
      if (x!=null) {
        setControlOne(fx,layer().flipIfNeeded(x.getFloatData()));
      }
    }
    x=r.queryOne("<shape><ctwox>");
    if (x!=null) {
      fx=x.getFloatData();
      x=r.queryOne("<shape><ctwoy>");
      if (x!=null) {
        setControlTwo(fx,layer().flipIfNeeded(x.getFloatData()));
      }
    }
    setLocked(savelocked);
  }

  public XMLObject xmlobject() {
    XMLObject root = (super.xmlobject());
    root.addChild("conex",(float)controlOne().getX());
    root.addChild("coney",layer().flipIfNeeded((float)controlOne().getY()));
    root.addChild("ctwox",(float)controlTwo().getX());
    root.addChild("ctwoy",layer().flipIfNeeded((float)controlTwo().getY()));
    return root;
  }

  public void addClassToXML(XMLObject r)
  {
    r.addChild("class","LXCurveShape");
  }

  /**
   * The cast assumes s is a curve, and any other shape type throws. The control points are cloned
   * so the two shapes never share point objects, and the path is rebuilt because the replace calls
   * do not rebuild it.
   */
  public void setWithShape(LXShape s)
  {
    super.setWithShape(s);
    LXCurveShape sl = (LXCurveShape)s;
    replaceControlOne((Point2D.Float)sl.controlOne().clone());
    replaceControlTwo((Point2D.Float)sl.controlTwo().clone());
    createPath();
  }

  /**
   * Returns the live point, so changing its fields moves the curve without rebuilding the path.
   */
  public Point2D.Float controlOne() { return _controlOne; }

  /**
   * The point is changed in place, and createPath runs between the two repaint calls.
   */
  public void setControlOne(Point2D.Float pt)
    { repaint();_controlOne.setLocation (pt);createPath();repaint();}

  public void setControlOne(float x,float y)
    { repaint();_controlOne.setLocation(x,y);createPath();repaint();}

  /**
   * Stores the reference as given, without copying or rebuilding the path. Callers such as
   * reversePath and setWithShape call createPath afterwards.
   */
  public void replaceControlOne(Point2D.Float pt)
    { _controlOne = pt; }


  public Point2D.Float controlTwo() { return _controlTwo; }

  public void setControlTwo(Point2D.Float pt)
    { repaint();_controlTwo.setLocation (pt);createPath();repaint();}

  public void setControlTwo(float x,float y)
    { repaint();_controlTwo.setLocation(x,y);createPath();repaint();}

  public void replaceControlTwo(Point2D.Float pt)
    { _controlTwo = pt; }

  /**
   * The base class rescales start and end; the control points are then mapped the same way from
   * the old rectangle to the new one.
   */
  public void scaleBoundsFromRectToRect(Rectangle obr,Rectangle nbr) 
  {
    super.scaleBoundsFromRectToRect(obr, nbr);
    setControlOne(scalePointFromRectToRect(controlOne(), obr, nbr));
    setControlTwo(scalePointFromRectToRect(controlTwo(), obr, nbr));
  }

  public void setLocation(float x,float y)
  {
    // With a path, all four points shift by the gap from the current origin; for example, getX 10
    // and x 15 moves every point by 5.
    if (path() != null) {
        float dx = x - getX();
        float dy = y - getY();

        offsetLocation(dx, dy);
    } else if (start() != null) {
      setStart(x, y);
      setEnd(x, y);
      setControlOne(x, y);
      setControlTwo(x, y);
    }
  }

  /**
   * Each setter rebuilds the path, so one offset causes four rebuilds.
   */
  public void offsetLocation(float fx,float fy)
  { setStart(((float)start().getX())+fx,
             ((float)start().getY())+fy);

    setEnd(((float)end().getX())+fx,
           ((float)end().getY())+fy);

    setControlOne(((float)controlOne().getX())+fx,
                  ((float)controlOne().getY())+fy);

    setControlTwo(((float)controlTwo().getX())+fx,
                  ((float)controlTwo().getY())+fy);
  }

  /**
   * Rotates all four points about the midpoint of start and end. _rotation holds the absolute
   * angle, so only the change is applied.
   */
  public void setRotation(float r)
  { Point2D.Float cp = GraphicUtil.centerOfPoints(start(), end());
    // For example, a stored rotation of 30 and a new r of 45 turns the points by the normalized
    // value of -15, and then 45 is stored.
    float tr = GraphicUtil.normalizeDegrees(_rotation - r);

    setStart(GraphicUtil.rotatePointAboutPointByDegrees(start(),cp,tr));
    setEnd(GraphicUtil.rotatePointAboutPointByDegrees(end(),cp,tr));
    setControlOne(GraphicUtil.rotatePointAboutPointByDegrees(controlOne(),cp,tr));
    setControlTwo(GraphicUtil.rotatePointAboutPointByDegrees(controlTwo(),cp,tr));
    _rotation = r;
  }

  /**
   * The path test truncates the coordinates to int.
   */
  public boolean containsPoint(float x, float y) {
    if (path().contains((int)x,(int)y)) {
      return true;
    }

    // if selected, check handles
    if (layer().view().selectionManager().isShapeSelected(this)) {
      // A handle hit counts only while the shape is selected, and handleAt returns a value above 0
      // for a hit.
      if (handleAt(x, y) > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Nothing is built until start and control one exist. The result replaces the path through
   * setPath.
   */
  public void createPath() {
    if (start() != null && controlOne() != null) {
      GeneralPath np=new GeneralPath();
      if (lineStyle()==LXLineStyleDouble) {
        addDoubleCurveToPath(np);
      } else {
        np.moveTo((float)start().getX(),(float)start().getY());
        np.curveTo((float)controlOne().getX(),(float)controlOne().getY(),(float)controlTwo().getX(),(float)controlTwo().getY(),
                (float)end().getX(),(float)end().getY());
      }

      // Each arrowhead is two legs of length 9 plus the stroke width at ±30 degrees, so a stroke
      // of 1 gives legs of 10. The end arrowhead is drawn leg, tip, leg, tip.
      if (lineStyle() == LXLineStyleArrowEnd || lineStyle() == LXLineStyleArrowBoth) {
        Point2D.Float ap;
        Point2D.Float adp;
        // When control two sits on the end point, that direction would be undefined, so the end
        // arrowhead aims from control one instead.
        if (end().equals(controlTwo())) {
          adp = controlOne();
        } else {
          adp = controlTwo();
        }
        ap = GraphicUtil.arrowPointFromPoints(end(),adp, 9.0f + strokeWidth(),30.0f);
        np.moveTo((float)ap.getX(), (float)ap.getY());
        np.lineTo((float)end().getX(), (float)end().getY());
        ap = GraphicUtil.arrowPointFromPoints(end(), adp, 9.0f + strokeWidth(), -30.0f);
        np.lineTo((float)ap.getX(), (float)ap.getY());
        np.lineTo((float)end().getX(), (float)end().getY());
      }

      // The start arrowhead always aims from control one.
      if (lineStyle() == LXLineStyleArrowStart || lineStyle()==LXLineStyleArrowBoth) {
        Point2D.Float ap = GraphicUtil.arrowPointFromPoints(start(), controlOne(),9.0f+strokeWidth(),30.0f);
        np.moveTo ((float)ap.getX(), (float)ap.getY());
        np.lineTo(  (float)start().getX(), (float)start().getY());
        ap = GraphicUtil.arrowPointFromPoints(start(), controlOne(), 9.0f + strokeWidth(), -30.0f);
        np.lineTo((float)ap.getX(), (float)ap.getY());
      }

      setPath(np);
    }
  }

  /**
   * Draws the true curve first, then a second curve with each of its four points pushed 3.4 units
   * sideways along an angle taken from neighbouring points.
   */
  public void addDoubleCurveToPath(GeneralPath np) {
    Point2D.Float sv, ev, c1, c2;

    float td=GraphicUtil.degreesBetweenPoints(_endPt,_startPt),
            ss=GraphicUtil.degreesBetweenPoints(_controlOne, _startPt),
            es=GraphicUtil.degreesBetweenPoints(_controlTwo, _endPt);

    // When control two coincides with end, the end angle is taken from control one so the offset
    // still has a direction.
    if (GraphicUtil.pointsAreEqual(_endPt, _controlTwo)) {
      es = GraphicUtil.degreesBetweenPoints(_controlOne,_endPt);
    }

    sv=_startPt;
    ev=_endPt;
    c1=_controlOne;
    c2=_controlTwo;

    np.moveTo((float)sv.getX(),(float)sv.getY());
    np.curveTo((float)c1.getX(),(float)c1.getY(),(float)c2.getX(),(float)c2.getY(),(float)ev.getX(),(float)ev.getY());

    // The start point is offset at ss+90, the end point and control two at es-90, and control one
    // at td+90.
    sv=GraphicUtil.pointFromStartWithLengthDirection(_startPt, 3.4f, ss + 90.0f);
    ev=GraphicUtil.pointFromStartWithLengthDirection(_endPt, 3.4f, es - 90.0f);
    c1=GraphicUtil.pointFromStartWithLengthDirection(_controlOne, 3.4f, td + 90.0f);
    c2=GraphicUtil.pointFromStartWithLengthDirection(_controlTwo, 3.4f, es - 90.0f);

    np.moveTo((float) sv.getX(), (float) sv.getY());
    np.curveTo((float)c1.getX(),(float)c1.getY(),(float)c2.getX(),(float)c2.getY(),(float)ev.getX(),(float)ev.getY());
  }

  /**
   * The undo edit is added before the points change. The references are then swapped, so the curve
   * keeps its shape but runs the other way, which moves start and end arrowheads to the opposite
   * ends.
   */
  public void reversePath(LXView v) {
    // save object changing information on Undo List

    repaint();
    v.selectionManager().addEdit (
      new LXReversePathEdit (this, null, null, v));

    Point2D.Float sp=start();
    replaceStart(end());
    replaceEnd(sp);
    sp=controlOne();
    replaceControlOne (controlTwo());
    replaceControlTwo (sp);

    createPath();
    repaint();
  }

  public int numberOfHandles() {
    return 4;
  }

  /**
   * Numbers outside 1 to 4 give a new point at (x,y), not a handle.
   */
  public Point2D.Float handlePoint(int which, float x, float y) {
    switch ( which ) {
      case 1:
        return start();

      case 2:
        return controlOne();

      case 3:
        return controlTwo();

      case 4:
        return end();

      default:
        return new Point2D.Float (x, y);
    }
  }

  /**
   * Only constrained drags are handled here; others go to the base class.
   */
  public void mouseDragged(float x, float y, boolean constrain, LXView v) {
    if (!constrain) {
      super.mouseDragged(x, y, constrain, v);

      return;
    }

    // use mouse coordinates
    LXView.setMouseWasDragged(true);

    // The delta is measured from the anchor, and the anchor is then reset to the mouse, so each
    // call applies only the movement since the last one.
    float dx = x - (float)LXView.dragAnchor().getX();
    float dy = y - (float)LXView.dragAnchor().getY();

    // offset drag anchor
    LXView.setDragAnchor (x, y);

    // A drag state of 0 means no handle is held; other values are the handle numbers used by
    // handlePoint.
    int ds = LXView.dragState();

    // A nonzero handle gets an undoable location edit, which setWithSelectionProperty applies at
    // once.
    if ( ds==0 ) {
      // no handle selected, drag entire selection
      v.selectionManager().offsetSelection (dx, dy);
    } else {
      LXSelectionLocationProperty slp;

      slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, constrain);

      LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this,slp);
      setWithSelectionProperty(slp);
      v.selectionManager().addEdit(spe);

      // Dragging the end adds two more edits, each applied and recorded separately. Control two is
      // moved to the new end plus (dx,dy).
      if (ds == 4) {
        slp = new LXSelectionLocationProperty("dloc", (float)(dx + end().getX() - controlTwo().getX()),
                (float)(dy + end().getY() - controlTwo().getY()), 3, constrain);
        spe=new LXSelectionPropertyEdit(this,slp);
        setWithSelectionProperty(slp);
        v.selectionManager().addEdit(spe);
        // Both branches end up putting control one's x at start's x and its y at the new end's y
        // plus dy. For example, with start (0,0), end now (100,50) and dy 5, control one goes to
        // (0,55).
        if (start().getX() > end().getX()) {
          double maxx = Math.max(start().getX(), end().getX());
          slp = new LXSelectionLocationProperty("dloc", (float)(maxx - controlOne().getX()),
                  (float)(dy + end().getY() - controlOne().getY()), 2, constrain);
          spe = new LXSelectionPropertyEdit(this, slp);
          setWithSelectionProperty(slp);
          v.selectionManager().addEdit(spe);
        } else {
          double minx = Math.min(start().getX(), end().getX());
          slp = new LXSelectionLocationProperty("dloc", (float)(minx - controlOne().getX()),
                  (float)(dy + end().getY() - controlOne().getY()), 2, constrain);
          spe = new LXSelectionPropertyEdit(this, slp);
          setWithSelectionProperty(slp);
          v.selectionManager().addEdit(spe);
        }
      }
    }
  }

  /**
   * Joins this curve onto an existing path when that path's last point lands on an end handle. It
   * always returns true.
   */
  public boolean addToPath(GeneralPath p) {
    // Walks to the last segment so that coords holds its data. For an empty path, seg stays -1 and
    // the code falls through to the plain append.
    PathIterator pit = p.getPathIterator(null);

    float[] coords=new float[6];
    int seg=-1;

    while (!pit.isDone()) {
      seg = pit.currentSegment(coords);

      pit.next();
    }

    float x = 0, y = 0;
    boolean test = false;

    // Only line and cubic segments are used as a join point; quadratic and close segments are not.
    if (seg == java.awt.geom.PathIterator.SEG_LINETO) {
      test = true;
      x = coords[0];
      y = coords[1];
    } else if (seg == java.awt.geom.PathIterator.SEG_CUBICTO) {
      test = true;
      x = coords[4];
      y = coords[5];
    }

    if (test == true) {
      int hi = handleAt(x, y);

      // Handle 1 joins at start, so the curve continues forward to end. Handle 4 joins at end and
      // appends it with the control points swapped, ending at start.
      if (hi == 1) {
        p.curveTo ((float)controlOne().getX(),(float)controlOne().getY(),
          (float)controlTwo().getX(),(float)controlTwo().getY(),
          (float)end().getX(), (float)end().getY());

        return true;
      } else if (hi == 4) {
        p.curveTo (
          (float)controlTwo().getX(),(float)controlTwo().getY(),
          (float)controlOne().getX(),(float)controlOne().getY(),
          (float)start().getX(), (float)start().getY());

        return true;
      }
    }

    // With no join, the curve's own path is added as a separate piece without connecting it to the
    // last point.
    p.append (path(), false);

    return true;
  }

  /**
   * Has no effect on a locked shape. The deltas are added to the current coordinates of the chosen
   * handle; handle 0 moves all four points, and unknown handles are ignored.
   */
  public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
    if (locked() != true) {
      int h = slp.getHandle();

      switch (h) {
        case 0:
          offsetLocation (slp.getX(), slp.getY());

          break;

        case 1:
          setStart (slp.getX() + (float)start().getX(), slp.getY() + (float)start().getY());

          break;

        case 2:
          setControlOne(slp.getX() + (float)controlOne().getX(),
            slp.getY() + (float)controlOne().getY());

          break;

        case 3:
          setControlTwo(slp.getX() + (float)controlTwo().getX(),
            slp.getY() + (float)controlTwo().getY());

          break;

        // While the shape is being created, dragging the end also places both control points.
        case 4:
          // Control one goes to the right edge of the bounds when start lies right of end,
          // otherwise to the left edge, at the new end's height. The bounds are read before the
          // end moves.
          if (isCreating()) {
            if (start().getX() > end().getX()) {
              setControlOne(getX() + width(), slp.getY() + (float)end().getY());
            } else {
              setControlOne(getX(), slp.getY() + (float)end().getY());
            }
            setControlTwo(slp.getX() + (float)end().getX(), slp.getY() + (float)end().getY());
          }

          setEnd (slp.getX() + (float)end().getX(), slp.getY() + (float)end().getY());

          break;
      }
    }
    // else component is locked
  }

  /**
   * Swaps this shape for a path-position shape built from it, at the same index. Nothing happens
   * if the container does not hold this shape.
   */
  public void convertToPosition() {
    LXShapeContainer container = container();
    int index = container.indexOfShape(this);
    if (index >= 0) {
      LXPathPosition ns=new LXPathPosition(container);
      ns.setWithBasicShape(this);
      ns.setInitialInfo();
      container.removeObject(this);
      container.addObject(ns, index);
    }
  }

  /**
   * Curves have no 3D form, so this always returns null.
   */
  public LXShape convertTo3D() {
    return null;
  }

  /**
   * The control points are reflected with x' = 2·mx − x, so with mx 50, x 30 becomes 70.
   */
  public void mirrorAboutX(float mx) {
    super.mirrorAboutX(mx);
    float sdx = (float)controlOne().getX();
    float sdy = (float)controlOne().getY();
    sdx = 2.0f * mx - sdx;
    setControlOne(sdx, sdy);
    float edx = (float)controlTwo().getX();
    float edy = (float)controlTwo().getY();
    edx = 2.0f * mx - edx;
    setControlTwo(edx, edy);
  }

  public void mirrorAboutY(float my) {
    super.mirrorAboutY(my);
    float sdx = (float)controlOne().getX();
    float sdy = (float)controlOne().getY();
    sdy = 2.0f * my - sdy;
    setControlOne(sdx, sdy);
    float edx = (float)controlTwo().getX();
    float edy = (float)controlTwo().getY();
    edy = 2.0f * my - edy;
    setControlTwo(edx,edy);
  }

  /**
   * The lock is cleared while the coordinates change and restored at the end.
   */
  public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
    boolean saveLock = locked();
    setLocked(false);
    // controlOne() returns the live point, so the multiplications already change the field. For
    // example, a scale of 2 turns (3,4) into (6,8), and the setter then rebuilds the path.
    if (sc != 1.0f) {
      java.awt.geom.Point2D.Float cpt = controlOne();
      cpt.x *= sc;
      cpt.y *= sc;
      setControlOne(cpt);
      cpt = controlTwo();
      cpt.x *= sc;
      cpt.y *= sc;
      setControlTwo(cpt);
    }
    super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
    setLocked(saveLock);
  }

  /*****************  EOS Magic Sheet Export Methods *******************/
  public String keyForEOSMagicSheetExport() {
    // A filled curve is exported as a polygon, and an unfilled one as a line.
    if (drawFill()) {
      return "Polygon";
    } else {
      return "Line";
    }
  }

  /**
   * The size comes from the integer bounds of the built path.
   */
  public Dimension sizeForETCMagicRect() {
    return path().getBounds().getSize();
  }

  /**
   * Rotation is already applied to the point coordinates by setRotation, so the export reports 0.
   */
  public float rotationForETCMagic() {
    return 0.0f;
  }

  /**
   * The curve is exported as a polygon flattened from the built path.
   */
  public void addToEOSMagicSheetItemData(XMLObject datax) {
    LXPathShape.addPathAsFlattenedPolyToEOSMagicSheetItemData(path(), datax);
  }

  public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
    _addToEOSMagicSheetItems(itemsx,symbolMode, symdir);
  }
}
