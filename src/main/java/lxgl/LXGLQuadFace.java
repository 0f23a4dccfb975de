// LXGLQuadFace: a face with four vertices and one normal for the whole face.
package lxgl;

import jlx.LXPoint3d;

public class LXGLQuadFace extends LXGLFace {

  public LXGLQuadFace() {
    // quadFaceWithPoints fills vertex slots 0 to 3 and normal slot 0 of these arrays.
    _vertices = new LXPoint3d[4];
    _normals = new LXPoint3d[1];
  }

  // the normal n is stored as given
  public static LXGLQuadFace quadFaceWithPoints(LXPoint3d a, LXPoint3d b, LXPoint3d c, LXPoint3d d, LXPoint3d n) {
    // The vertices are stored in argument order a, b, c, d, so the caller's winding order is kept.
    LXGLQuadFace nf = new LXGLQuadFace();
    nf.setVertexAt(0, a);
    nf.setVertexAt(1, b);
    nf.setVertexAt(2, c);
    nf.setVertexAt(3, d);
    nf.setNormalAt(0, n);
    return nf;
  }
}
