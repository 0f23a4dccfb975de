// LXGLFace: base of the GL faces (triangles, quads, vector lines and the colour entries between them).
package lxgl;

import LXXML.XMLObject;

import java.awt.Color;
import java.util.Vector;

import jlx.CTStringUtil;
import jlx.LXPoint3d;

/**
 * A face holds its vertices and normals; LXGLTriangle keeps its own and overrides the accessors.
 * Its string form is the kind (the class name), then the numbers that setupWithVector reads, all
 * separated by ", ".
 */
public abstract class LXGLFace {

  /**
   * False after a failed parse; faceWithString then answers null instead of the face.
   */
  boolean _valid;

  /**
   * Left null here; while an array is null its count is 0.
   */
  LXPoint3d[] _vertices;
  LXPoint3d[] _normals;

  public LXGLFace() {
    _valid = true;
  }

  public static LXGLFace faceWithString(String str) {
    if (str == null) {
      return null;
    }
    // The kind is the text before the first comma, e.g. "LXGLQuadFace, 0, 0, 0, ..." makes an
    // LXGLQuadFace.
    String kind = CTStringUtil.substringBeforeSeperator(str, ",").trim();
    LXGLFace nf = null;
    if (kind.equals("LXGLTriangle")) {
      nf = new LXGLTriangle();
    } else if (kind.equals("LXGLTriangleFace")) {
      nf = new LXGLTriangleFace();
    } else if (kind.equals("LXGLQuadFace")) {
      nf = new LXGLQuadFace();
    } else if (kind.equals("LXGLVectorLine")) {
      nf = new LXGLVectorLine();
    } else if (kind.equals("LXGLFaceColor")) {
      nf = new LXGLFaceColor(Color.black);
    }
    // an unknown kind, or numbers that do not fit it, give no face
    if (nf == null || str.indexOf(",") < 0) {
      return null;
    }
    // Everything after the first comma is the numbers; stringValue writes the kind the same way,
    // so faceWithString(stringValue()) rebuilds a face of the same kind.
    nf._valid = nf.setupWithString(str.substring(str.indexOf(",") + 1));
    return nf._valid ? nf : null;
  }

  public boolean setupWithString(String str) {
    if (str == null) {
      return false;
    }
    return setupWithVector(CTStringUtil.substringsUsingSeperator(str, ","));
  }

  // expects x, y, z of each vertex, then x, y, z of each normal
  public boolean setupWithVector(Vector<String> arr) {
    int nv = numberOfVertices();
    int nn = numberOfNormals();
    // The count must match exactly before any point is set; e.g. a face of 3 vertices and 1 normal
    // needs 12 numbers, so 11 or 13 fail and leave the face untouched.
    if (arr.size() != (nv + nn) * 3) {
      return false;
    }
    for (int i = 0; i < nv + nn; i++) {
      LXPoint3d pt = new LXPoint3d(XMLObject.safeParseDouble(arr.elementAt(i * 3)),
              XMLObject.safeParseDouble(arr.elementAt(i * 3 + 1)),
              XMLObject.safeParseDouble(arr.elementAt(i * 3 + 2)));
      if (i < nv) {
        setVertexAt(i, pt);
      } else {
        setNormalAt(i - nv, pt);
      }
    }
    return true;
  }

  public void appendToStringBuffer(StringBuffer str) {
    int nv = numberOfVertices();
    int nn = numberOfNormals();
    for (int i = 0; i < nv + nn; i++) {
      if (i > 0) {
        str.append(", ");
      }
      str.append(((i < nv) ? vertexAt(i) : normalAt(i - nv)).string());
    }
  }

  public String stringValue() {
    // The simple class name is the kind, so only the names faceWithString checks for can be read
    // back.
    StringBuffer str = new StringBuffer(getClass().getSimpleName());
    str.append(", ");
    appendToStringBuffer(str);
    return str.toString();
  }

  public void setPointsToNull() {
    // Goes through setVertexAt and setNormalAt so that LXGLTriangle's own storage is cleared too.
    for (int i = 0; i < numberOfVertices(); i++) {
      setVertexAt(i, null);
    }
    for (int i = 0; i < numberOfNormals(); i++) {
      setNormalAt(i, null);
    }
  }

  public int numberOfVertices() {
    return (_vertices == null) ? 0 : _vertices.length;
  }

  public LXPoint3d vertexAt(int i) {
    return _vertices[i];
  }

  public void setVertexAt(int i, LXPoint3d pt) {
    _vertices[i] = pt;
  }

  public int numberOfNormals() {
    return (_normals == null) ? 0 : _normals.length;
  }

  public LXPoint3d normalAt(int i) {
    return _normals[i];
  }

  public void setNormalAt(int i, LXPoint3d pt) {
    _normals[i] = pt;
  }

  /**
   * Sets every normal to (v1 - v0) x (v2 - v0), normalized. New points are stored, so normals shared
   * with other faces are left alone. Faces with fewer than three vertices have no normal.
   */
  public void findNormal() {
    if (numberOfVertices() < 3) {
      return;
    }
    // e.g. vertices (0,0,0), (1,0,0), (0,1,0) give a = (1,0,0), b = (0,1,0) and the normal
    // (0,0,1), so vertices going counter-clockwise seen from +z face +z.
    LXPoint3d a = LXPoint3d.translatePointTo(vertexAt(1), vertexAt(0));
    LXPoint3d b = LXPoint3d.translatePointTo(vertexAt(2), vertexAt(0));
    LXPoint3d n = a.crossProduct(b);
    n.normalize();
    for (int i = 0; i < numberOfNormals(); i++) {
      setNormalAt(i, new LXPoint3d(n));
    }
  }

  // a copy of the same kind with the vertices in reverse order and the normals negated
  public LXGLFace reversedFace() {
    // The copy is made through the string form so it has the same kind; every point is then
    // replaced by a new one, so the two faces share no points, e.g. vertices a, b, c become c, b,
    // a.
    LXGLFace nf = faceWithString(stringValue());
    int nv = numberOfVertices();
    for (int i = 0; i < nv; i++) {
      nf.setVertexAt(i, new LXPoint3d(vertexAt(nv - 1 - i)));
    }
    for (int i = 0; i < numberOfNormals(); i++) {
      LXPoint3d n = new LXPoint3d(normalAt(i));
      n.scale(-1.0f);
      nf.setNormalAt(i, n);
    }
    return nf;
  }

  // grows the cube space's corners so that they take in every vertex
  public void addToCubeSpace(LXGLCubeSpace cs) {
    for (int i = 0; i < numberOfVertices(); i++) {
      LXPoint3d v = vertexAt(i);
      // The first vertex sets both corners as two separate copies; after that each axis only
      // widens, e.g. (1,5,0) then (3,2,4) give minimum (1,2,0) and maximum (3,5,4).
      if (cs._min == null) {
        cs._min = new LXPoint3d(v);
        cs._max = new LXPoint3d(v);
      } else {
        cs._min.setLocation(Math.min(cs._min.x(), v.x()), Math.min(cs._min.y(), v.y()), Math.min(cs._min.z(), v.z()));
        cs._max.setLocation(Math.max(cs._max.x(), v.x()), Math.max(cs._max.y(), v.y()), Math.max(cs._max.z(), v.z()));
      }
    }
  }
}
