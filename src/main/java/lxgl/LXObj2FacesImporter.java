/*
 * Reads an OBJ text file and turns its polygons into white face shapes inside a new document
 * layer. importFaces(File) first takes scale, axis and mirror options from a dialog; importFaces()
 * then tokenizes each line. Vertex and normal lines are scaled and remapped to document axes by
 * coordinatesFromInput and appended to the shared vertices and normals lists. Face lines resolve
 * their index strings against those lists as they stand at that moment, so a face can only use
 * points that appear earlier in the file. The faces are then grouped into the layer, or the layer
 * is removed when no face was built.
 */
package lxgl;

import LXXML.XMLObject;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

import jlx.CTStringUtil;
import jlx.LXDocument;
import jlx.LXFaceShape;
import jlx.LXGroup;
import jlx.LXLayer;
import jlx.LXPoint3d;
import jlx.LXShape;

public class LXObj2FacesImporter {

  public LXDocument doc;
  public File objfile;
  public Vector<LXPoint3d> vertices;
  public Vector<LXPoint3d> normals;
  public Vector<LXShape> faces;
  /**
   * Created by importFaces() before any line is parsed; every face shape built in
   * addFaceFromTokens is given this layer.
   */
  public LXLayer layer;

  public float scaleFactor;
  /**
   * Codes from 1 to 6 (the LX_OBJ_ constants) that select the branch taken in
   * coordinatesFromInput.
   */
  public int forward, up;
  public boolean invertx;

  /**
   * Axis codes 1 to 6 for X, Y, Z, -X, -Y, -Z, in the same order as the dialog's lists.
   */
  public static final int LX_OBJ_X = 1;
  public static final int LX_OBJ_Y = 2;
  public static final int LX_OBJ_Z = 3;
  public static final int LX_OBJ_NX = 4;
  public static final int LX_OBJ_NY = 5;
  public static final int LX_OBJ_NZ = 6;

  public LXObj2FacesImporter(LXDocument d) {
    doc = d;
    objfile = null;
    vertices = new Vector<LXPoint3d>();
    normals = new Vector<LXPoint3d>();
    faces = new Vector<LXShape>();
    scaleFactor = 1.0f;
    forward = LX_OBJ_NY;
    up = LX_OBJ_Z;
    invertx = false;
  }

  public void addVertexFromTokens(Vector<String> tokens) {
    // Needs the keyword plus three values; any tokens after the third value are ignored.
    if (tokens.size() > 3) {
      float iarr[] = new float[3];
      float rarr[] = new float[3];

      // get the values
      iarr[0] = XMLObject.safeParseFloat(tokens.elementAt(1)) * scaleFactor;
      iarr[1] = XMLObject.safeParseFloat(tokens.elementAt(2)) * scaleFactor;
      iarr[2] = XMLObject.safeParseFloat(tokens.elementAt(3)) * scaleFactor;
      coordinatesFromInput(rarr, iarr);
      vertices.add(new LXPoint3d(rarr[0], rarr[1], rarr[2]));
    }
  }

  public void addNormalFromTokens(Vector<String> tokens) {
    if (tokens.size() > 3) {
      float iarr[] = new float[3];
      float rarr[] = new float[3];

      // Normals are scaled by the same factor as vertices before being remapped.
      iarr[0] = XMLObject.safeParseFloat(tokens.elementAt(1)) * scaleFactor;
      iarr[1] = XMLObject.safeParseFloat(tokens.elementAt(2)) * scaleFactor;
      iarr[2] = XMLObject.safeParseFloat(tokens.elementAt(3)) * scaleFactor;
      coordinatesFromInput(rarr, iarr);

      normals.add(new LXPoint3d(rarr[0], rarr[1], rarr[2]));
    }
  }

  /**
   * Fills pts from an index string such as "3", "3/1" or "3/1/2", where the first field is the
   * vertex index and the third is the normal index. It returns false when an index is out of range
   * or when there are more than three fields; pts.v may already be set when false is returned.
   */
  public boolean vertexNormalFromIndexString(String istr, LXVertexNormal pts) {
    //1
    //1/2
    //1/2/3
    Vector<String> indexes = CTStringUtil.substringsUsingSeperator(istr, "/");
    if (indexes.size() > 0) {
      int i = XMLObject.safeParseInt(indexes.elementAt(0));
      // in obj files negative index means count
      // backwards from the last array element
      if (i < 0) {
        // With 8 vertices, -1 becomes 8 + (-1) + 1 = 8, the last vertex; 0 or an index past the
        // end fails the check below.
        i = vertices.size() + i + 1;
      }
      if (i > 0 && i <= vertices.size()) {
        pts.v = vertices.elementAt(i - 1);
        // A three-field string whose normal index is out of range fails the whole vertex, not just
        // its normal.
        if (indexes.size() == 3) {
          // there is a normal index.
          i = XMLObject.safeParseInt(indexes.elementAt(2));
          if (i < 0) {
            i = normals.size() + i + 1;
          }
          if (i > 0 && i <= normals.size()) {
            pts.n = normals.elementAt(i - 1);
            return (true);
          }
        } else if (indexes.size() < 3) {
          // ok, no normal for this vertex
          pts.n = null;
          return (true);
        }
      }
    }
    return (false);
  }

  public void addFaceFromTokens(Vector<String> tokens) {
    LXVertexNormal ptsa, ptsb, ptsc;
    ptsa = new LXVertexNormal();
    ptsb = new LXVertexNormal();
    ptsc = new LXVertexNormal();

    // Needs the keyword and at least three index strings.
    if (tokens.size() > 3) {
      // the polygon is split into a fan of triangles around its first vertex
      if (vertexNormalFromIndexString(tokens.elementAt(1), ptsa)) {
        int idx, limit;
        // For "f a b c d", the size is 5 and the limit is 4, so idx takes the values 2 and 3,
        // giving triangles (a, b, c) and (a, c, d).
        limit = tokens.size() - 1;
        boolean findNormal;
        for (idx = 2; idx < limit; idx++) {
          // A triangle whose second or third vertex does not resolve is skipped, and the loop
          // carries on with the next pair.
          if (vertexNormalFromIndexString(tokens.elementAt(idx), ptsb) && vertexNormalFromIndexString(tokens.elementAt(idx + 1), ptsc)) {
            findNormal = false;
            // A missing normal is replaced with a zero point so the triangle has all six points,
            // and findNormal is then asked to compute one.
            if (ptsa.n == null) {
              ptsa.n = new LXPoint3d(0.0f, 0.0f, 0.0f);
              findNormal = true;
            }
            if (ptsb.n == null) {
              ptsb.n = new LXPoint3d(0.0f, 0.0f, 0.0f);
              findNormal = true;
            }
            if (ptsc.n == null) {
              ptsc.n = new LXPoint3d(0.0f, 0.0f, 0.0f);
              findNormal = true;
            }
            LXGLTriangle nt = LXGLTriangle.triangleWithPointsNormals(ptsa.v, ptsb.v, ptsc.v, ptsa.n, ptsb.n, ptsc.n);
            if (findNormal) {
              nt.findNormal();
            }
            faces.add(new LXFaceShape(nt, Color.white, layer));
          }
        }
      }
    }
  }

  /**
   * Does nothing when the dialog returns null; otherwise the options must be copied before parsing
   * because coordinatesFromInput reads them for every vertex.
   */
  public void importFaces(File f) {
    LXOBJImportOptionsDialog d = LXOBJImportOptionsDialog.showObjImportOptionsDialog(doc.view().frame(), "OBJ Import");
    if (d != null) {
      scaleFactor = d.scale();
      forward = d.forward();
      up = d.up();
      invertx = d.invertx();

      objfile = f;
      importFaces();
    }
  }

  public void importFaces() {
    String fcontents = null;
    try {
      fcontents = CTStringUtil.readStringFromFile(objfile);
    } catch (Exception e) {
      System.out.println("Obj File Read Failed " + e);
      JOptionPane.showMessageDialog(doc.frame(), "Not read: " + objfile.getName());
    }
    // A failed read leaves fcontents null, so no layer is created.
    if (fcontents != null) {
      Vector<String> lines = CTStringUtil.linesFromString(fcontents);
      // The layer is added to the document, and the inspector is notified, before parsing, because
      // addFaceFromTokens needs it in place.
      layer = new LXLayer(doc.layers());
      layer.setName("imported obj file");
      doc.layers().addLayer(layer);
      doc.frame().inspector().layerWasAdded();
      Enumeration<String> en = lines.elements();
      Vector<String> tokens;
      String line, opstr;
      while (en.hasMoreElements()) {
        line = en.nextElement();
        tokens = CTStringUtil.tokensSeparatedByWhitespaceFromString(line);
        // Skips blank lines and bare keywords; keywords other than v, vn and f are ignored.
        if (tokens.size() > 1) {
          opstr = CTStringUtil.removeWhiteSpace(tokens.elementAt(0));
          if (opstr.equals("v")) {
            addVertexFromTokens(tokens);
          } else if (opstr.equals("vn")) {
            addNormalFromTokens(tokens);
          } else if (opstr.equals("f")) {
            addFaceFromTokens(tokens);
          }
        }
      }
      // All faces go into one group; an import with no usable face takes the layer back out of the
      // document.
      if (faces.size() > 0) {
        layer.addObject(new LXGroup(layer, faces));
      } else {
        doc.layers().layers().removeElement(layer);
      }
    }
  }

  /**
   * Writes the document coordinates into rarr from the OBJ coordinates in iarr, chosen by forward
   * and up, and mirrors only rarr[0] when invertx is set. With the defaults, forward -Y and up Z,
   * (1, 2, 3) stays (1, 2, 3). With forward Z and up Y, (1, 2, 3) becomes (1, -3, 2). A
   * combination that has no case, such as forward X with up -X, leaves rarr as it was passed in,
   * which both callers create as zeros.
   */
  public void coordinatesFromInput(float[] rarr, float[] iarr) {
    float mx;
    mx = 1.0f;
    if (invertx) {
      mx = -1.0f;
    }
    switch (forward) {
      case LX_OBJ_X:
        switch (up) {
          case LX_OBJ_X:
          case LX_OBJ_Y:
            rarr[0] = iarr[2] * mx;
            rarr[1] = -iarr[0];
            rarr[2] = iarr[1];
            break;
          case LX_OBJ_Z:
            rarr[0] = iarr[1] * mx;
            rarr[1] = -iarr[0];
            rarr[2] = iarr[2];
            break;
          case LX_OBJ_NY:
            rarr[0] = iarr[2] * mx;
            rarr[1] = -iarr[0];
            rarr[2] = -iarr[1];
            break;
          case LX_OBJ_NZ:
            rarr[0] = iarr[1] * mx;
            rarr[1] = -iarr[0];
            rarr[2] = -iarr[2];
            break;
          }
        break;
      case LX_OBJ_Y:
        switch (up) {
          case LX_OBJ_X:
            rarr[0] = iarr[2] * mx;
            rarr[1] = -iarr[1];
            rarr[2] = iarr[0];
            break;
          case LX_OBJ_Z:
            rarr[0] = iarr[0] * mx;
            rarr[1] = -iarr[1];
            rarr[2] = iarr[2];
            break;
          case LX_OBJ_NX:
            rarr[0] = iarr[2] * mx;
            rarr[1] = -iarr[1];
            rarr[2] = -iarr[0];
            break;
          case LX_OBJ_NZ:
            rarr[0] = iarr[0] * mx;
            rarr[1] = -iarr[1];
            rarr[2] = -iarr[2];
            break;
          }
        break;
      case LX_OBJ_Z:
        switch (up) {
          case LX_OBJ_X:
            rarr[0] = iarr[1] * mx;
            rarr[1] = -iarr[2];
            rarr[2] = iarr[0];
            break;
          case LX_OBJ_Y:
            rarr[0] = iarr[0] * mx;
            rarr[1] = -iarr[2];
            rarr[2] = iarr[1];
            break;
          case LX_OBJ_NX:
            rarr[0] = iarr[1] * mx;
            rarr[1] = -iarr[2];
            rarr[2] = -iarr[0];
            break;
          case LX_OBJ_NY:
            rarr[0] = iarr[0] * mx;
            rarr[1] = -iarr[2];
            rarr[2] = -iarr[1];
            break;
          }
        break;
      case LX_OBJ_NX:
        switch (up) {
          case LX_OBJ_X:
          case LX_OBJ_Y:
            rarr[0] = iarr[2] * mx;
            rarr[1] = iarr[0];
            rarr[2] = iarr[1];
            break;
          case LX_OBJ_Z:
            rarr[0] = iarr[1] * mx;
            rarr[1] = iarr[0];
            rarr[2] = iarr[2];
            break;
          case LX_OBJ_NY:
            rarr[0] = iarr[2] * mx;
            rarr[1] = iarr[0];
            rarr[2] = -iarr[1];
            break;
          case LX_OBJ_NZ:
            rarr[0] = iarr[1] * mx;
            rarr[1] = iarr[0];
            rarr[2] = -iarr[2];
            break;
          }
        break;
      case LX_OBJ_NY:
        switch (up) {
          case LX_OBJ_X:
            rarr[0] = iarr[2] * mx;
            rarr[1] = iarr[1];
            rarr[2] = iarr[0];
            break;
          case LX_OBJ_Z:
            rarr[0] = iarr[0] * mx;
            rarr[1] = iarr[1];
            rarr[2] = iarr[2];
            break;
          case LX_OBJ_NX:
            rarr[0] = iarr[2] * mx;
            rarr[1] = iarr[1];
            rarr[2] = -iarr[0];
            break;
          case LX_OBJ_NZ:
            rarr[0] = iarr[0] * mx;
            rarr[1] = iarr[1];
            rarr[2] = -iarr[2];
            break;
          }
        break;
      case LX_OBJ_NZ:
        switch (up) {
          case LX_OBJ_X:
            rarr[0] = iarr[1] * mx;
            rarr[1] = iarr[2];
            rarr[2] = iarr[0];
            break;
          case LX_OBJ_Y:
            rarr[0] = iarr[0] * mx;
            rarr[1] = iarr[2];
            rarr[2] = iarr[1];
            break;
          case LX_OBJ_NX:
            rarr[0] = iarr[1] * mx;
            rarr[1] = iarr[2];
            rarr[2] = -iarr[0];
            break;
          case LX_OBJ_NY:
            rarr[0] = iarr[0] * mx;
            rarr[1] = iarr[2];
            rarr[2] = -iarr[1];
            break;
          }
        break;
    }
  }

}
