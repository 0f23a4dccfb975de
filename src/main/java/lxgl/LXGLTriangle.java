/*
 * Holds one triangle as three vertex points and three per-vertex normals in parallel arrays, where
 * slot i of the normal array belongs to slot i of the vertex array. A triangle is built in one of
 * two ways: from explicit points through the factory methods, which either compute the normal with
 * findNormal or store the six points given, or from an 18-value list parsed by setupWithVector,
 * whose result the constructor stores in _valid. appendToStringBuffer writes the points back in
 * the same vertex-then-normal order.
 */
package lxgl;

import LXXML.XMLObject;

import java.util.Vector;

import jlx.LXPoint3d;

public class LXGLTriangle extends LXGLFace {

  /**
   * Always length 3, allocated by the no-argument constructor; entries stay null until set.
   */
  LXPoint3d[] _vertex;
  LXPoint3d[] _normal;

  public LXGLTriangle() {
    _vertex = new LXPoint3d[3];
    _normal = new LXPoint3d[3];
  }

  public LXGLTriangle(String str) {
    this();
    setPointsToNull();
    _valid = setupWithString(str);
  }

  public LXGLTriangle(Vector<String> v) {
    this();
    setPointsToNull();
    // When the list does not hold exactly 18 entries, the points stay null and _valid records
    // false.
    _valid = setupWithVector(v);
  }

  public static LXGLTriangle triangleWithPoints(LXPoint3d a, LXPoint3d b, LXPoint3d c) {
    LXGLTriangle nt = new LXGLTriangle();
    nt.setVertexAt(0, a);
    nt.setVertexAt(1, b);
    nt.setVertexAt(2, c);
    nt.findNormal();
    return nt;
  }

  /**
   * Normals are stored as given and findNormal is not called, so a caller passing placeholder
   * normals must call it on the result.
   */
  public static LXGLTriangle triangleWithPointsNormals(
          LXPoint3d a, LXPoint3d b, LXPoint3d c,
          LXPoint3d na, LXPoint3d nb, LXPoint3d nc) {
    LXGLTriangle nt = new LXGLTriangle();
    nt.setVertexAt(0, a);
    nt.setVertexAt(1, b);
    nt.setVertexAt(2, c);

    nt.setNormalAt(0, na);
    nt.setNormalAt(1, nb);
    nt.setNormalAt(2, nc);
    return nt;
  }

  /**
   * Swapping the first and last vertex reverses the winding order, e.g. (a, b, c) becomes (c, b,
   * a), while the middle vertex keeps slot 1.
   */
  public LXGLFace reversedFace() {
    LXGLFace nf = triangleWithPoints(vertexAt(2), vertexAt(1), vertexAt(0));
    nf.findNormal();
    return nf;
  }

  // expects 18 values: x, y, z of a vertex followed by x, y, z of its normal, three times
  public boolean setupWithVector(Vector<String> arr) {
    if (arr.size() == 18) {
      for (int i = 0; i < 3; i++) {
        // For i = 1, vi is 6 and ni is 9, so entries 6 to 8 give the vertex and 9 to 11 give its
        // normal.
        int vi = i * 6;
        int ni = vi + 3;
        final double x = XMLObject.safeParseDouble(arr.elementAt(vi)),
                y = XMLObject.safeParseDouble(arr.elementAt(vi + 1)),
                z = XMLObject.safeParseDouble(arr.elementAt(vi + 2));
        setVertexAt(i, new LXPoint3d(x, y, z));
        final double xx = XMLObject.safeParseDouble(arr.elementAt(ni)),
                yy = XMLObject.safeParseDouble(arr.elementAt(ni + 1)),
                zz = XMLObject.safeParseDouble(arr.elementAt(ni + 2));
        setNormalAt(i, new LXPoint3d(xx, yy, zz));
      }
      return true;
    }
    return false;
  }


  /**
   * Emits vertex 0, normal 0, vertex 1, and so on, separated by ", " with no trailing separator;
   * every vertex and normal must be set first or the string() call fails on null.
   */
  public void appendToStringBuffer(StringBuffer str) {
    for (int i = 0; i < 3; i++) {
      str.append(_vertex[i].string() + ", " + _normal[i].string());
      if (i < 2) {
        str.append(", ");
      }
    }
  }

  public void setPointsToNull() {
    for (int i = 0; i < 3; i++) {
      _vertex[i] = null;
      _normal[i] = null;
    }
  }

  public int numberOfVertices() {
    return 3;
  }

  public LXPoint3d vertexAt(int i) {
    return _vertex[i];
  }

  public void setVertexAt(int i, LXPoint3d pt) {
    _vertex[i] = pt;
  }

  public int numberOfNormals() {
    return 3;
  }

  public LXPoint3d normalAt(int i) {
    return _normal[i];
  }

  public void setNormalAt(int i, LXPoint3d pt) {
    _normal[i] = pt;
  }
}
