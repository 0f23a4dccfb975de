// LXGLVectorLine: a line between two points, drawn as a line rather than a surface, so it has no normal.
package lxgl;

import jlx.LXPoint3d;

public class LXGLVectorLine extends LXGLFace {

  public LXGLVectorLine() {
    // Only the vertex array is sized here. This constructor never sets _normals.
    _vertices = new LXPoint3d[2];
  }

  public static LXGLVectorLine vectorLineWithPoints(LXPoint3d a, LXPoint3d b) {
    // The argument order is kept: a goes in slot 0 and b in slot 1.
    LXGLVectorLine nl = new LXGLVectorLine();
    nl.setVertexAt(0, a);
    nl.setVertexAt(1, b);
    return nl;
  }
}
