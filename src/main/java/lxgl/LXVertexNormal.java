package lxgl;

import jlx.LXPoint3d;

/**
 * Vertex point and optional normal resolved from one face index string.
 */
public class LXVertexNormal {
  public LXPoint3d n;
  public LXPoint3d v;
}
