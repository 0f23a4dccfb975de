// LXGLCubeSpace: the box that faces grow with addToCubeSpace, from its minimum to its maximum corner.
package lxgl;

import jlx.LXPoint3d;

public class LXGLCubeSpace {

  // both null until a face adds its first vertex
  LXPoint3d _min;
  LXPoint3d _max;

  public LXGLCubeSpace() {
    _min = null;
    _max = null;
  }

  /**
   * Both corners are objects that addToCubeSpace changes in place.
   */
  public LXPoint3d minimumCorner() {
    return _min;
  }

  public LXPoint3d maximumCorner() {
    return _max;
  }
}
