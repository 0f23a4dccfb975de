// LXGLTriangleFace: a face with three vertices and one normal for the whole face.
package lxgl;

import jlx.LXPoint3d;

public class LXGLTriangleFace extends LXGLFace {

  public LXGLTriangleFace() {
    // triangleFaceWithPoints fills vertex slots 0 to 2 and normal slot 0 of these arrays.
    _vertices = new LXPoint3d[3];
    _normals = new LXPoint3d[1];
  }

  // the normal n is stored as given
  public static LXGLTriangleFace triangleFaceWithPoints(LXPoint3d a, LXPoint3d b, LXPoint3d c, LXPoint3d n) {
    // The vertices are stored in argument order a, b, c, so the caller's winding order is kept.
    LXGLTriangleFace nf = new LXGLTriangleFace();
    nf.setVertexAt(0, a);
    nf.setVertexAt(1, b);
    nf.setVertexAt(2, c);
    nf.setNormalAt(0, n);
    return nf;
  }
}
