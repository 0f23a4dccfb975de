/*
 * Mutable 3D point with float coordinates, plus static helpers for geometry on such points.
 * Instance methods such as translate, scale, flips, rotation and normalize change the point in
 * place. The static helpers build new points and leave their inputs unchanged, except
 * interpolatePoint, which can return one of its own arguments. Rotations act only on x and y, in
 * degrees, through GraphicUtil, and never change z.
 */
package jlx;

import java.awt.geom.Point2D;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
  
public class LXPoint3d {
  
////////////////////////////////////////////////////////////////////////////////
  
	float		_x;
	float		_y;
	float		_z;

////////////////////////////////////////////////////////////////////////////////
  
  public		LXPoint3d(float x,float y,float z) {
		setLocation(x,y,z);
	}
/**
 * Doubles are narrowed to float, so precision beyond float is lost.
 */
public		LXPoint3d(double x,double y,double z) {
		setLocation((float)x,(float)y,(float)z);
	}
	
	public		LXPoint3d(Point2D pt,double z) {
		setLocation((float)pt.getX(),(float)pt.getY(),(float)z);
	}
	
	public		LXPoint3d(LXPoint3d pt) {
		setLocation(pt.x(),pt.y(),pt.z());
	}
	
////////////////////////////////////////////////////////////////////////////////
  
  public float			 	x() { return _x; }
  public void				setX(float x) { 
  	_x = x; 
  }
  public float			 	y() { return _y; }
  public void				setY(float y) { 
  	_y = y; 
  }
  public float			 	z() { return _z; }
  public void				setZ(float z) { 
  	_z = z; 
  	}
  
  public void	setLocation(float x,float y,float z) {
  	_x = x;
  	_y = y;
  	_z = z;
  }
  
  /**
   * z is dropped; the result is a new object, so later changes to this point do not affect it.
   */
  public Point2D.Float point2d() {
  	return new Point2D.Float(_x,_y);
  }
  
////////////////////////////////////////////////////////////////////////////////
  
  public void		 		translate(float x,float y,float z) {
  	_x += x;
  	_y += y;
  	_z += z;
  }
  
  public void		 		translate(LXPoint3d tpt) {
  	_x += tpt.x();
  	_y += tpt.y();
  	_z += tpt.z();
  }
  
  /**
   * Rotates x and y about (0,0) by theta degrees; z is unchanged.
   */
  public void		 		rotateAboutOrigin(float theta) {
  	Point2D.Float rp = GraphicUtil.rotatePointAboutPointByDegrees(_x,_y,new Point2D.Float(0.0f,0.0f),theta);
  	_x = rp.x;
  	_y = rp.y;
  }
  
  public void		 		scale(float sf) {
  	_x *= sf;
  	_y *= sf;
  	_z *= sf;
  }
  
	
public void flipy() {
	setY(-(y()));
}

	public void flipz() {
	setZ(-(z()));
}

	/**
	 * Swaps y and z: (1, 2, 3) becomes (1, 3, 2).
	 */
	public void rotateWorld() {
		float z = z();
		setZ(y());
		setY(z);
	}

/**
 * Scales to unit length: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8). A zero vector stays
 * zero because d is forced to 1.
 */
public void normalize() {
	double x = x();
	double y = y();
	double z = z();
	double d = Math.sqrt((x * x) + (y * y) + (z * z));
	if (d == 0.0)
		d = 1.0;
	setX((float)(x / d));
	setY((float)(y / d));
	setZ((float)(z / d));
}

/**
 * Computes this × pt, so order matters: (1,0,0) × (0,1,0) = (0,0,1), and swapping the operands
 * negates the result.
 */
public LXPoint3d crossProduct(LXPoint3d pt) {
	double x = (y() * pt.z()) - (z() * pt.y());
	double y = (z() * pt.x()) - (x() * pt.z());
	double z = (x() * pt.y()) - (y() * pt.x());
	return new LXPoint3d(x,y,z);
}

public double dotProduct(LXPoint3d pt) {
	return (x() * pt.x()) + (y() * pt.y()) + (z() * pt.z());
}

  
////////////////////////////////////////////////////////////////////////////////
	
	public String  		toString() {
		return super.toString()+ " " + string();
	}
	
	public String  		string() {
		return _x+ ", " + _y + ", " + _z;
	}
	
////////////////////////////////////////////////////////////////////////////////
	
	public static LXPoint3d	translatePoint(LXPoint3d pt,float x,float y,float z) {
		return new LXPoint3d(pt.x() + x,pt.y() + y,pt.z() + z);
	}
	
public static LXPoint3d translatePoint(LXPoint3d pt,LXPoint3d opt) {
	return new LXPoint3d(pt.x() + opt.x(),pt.y() + opt.y(),pt.z() + opt.z());
}

/**
 * Returns pt minus opt, the offset from opt to pt; translatePointToOrigin gives the same result.
 */
public static LXPoint3d translatePointTo(LXPoint3d pt,LXPoint3d opt) {
	return new LXPoint3d(pt.x() - opt.x(),pt.y() - opt.y(),pt.z() - opt.z());
}

/**
 * Finds the point on segment pta–ptb whose z equals nz, moving along the x/y line in proportion to
 * the z change. If nz equals an endpoint's z, that endpoint object itself is returned, not a copy.
 * The result is null when both z values are equal or when nz lies above the higher z. A value
 * below the lower z is not rejected and gives a point beyond the lower end.
 */
public static LXPoint3d interpolatePoint(LXPoint3d pta,LXPoint3d ptb,double nz) {
	double bz = ptb.z();
	if (nz == bz)
		return ptb;
	double az = pta.z();
	if (nz == az)
		return pta;
	if (az == bz) {
		// no solution
		return null;
	}
	if (az > bz) {
		if (nz > az) {
			// no solution
			return null;
		}
		Point2D.Float ptna = pta.point2d();
		Point2D.Float ptnb = ptb.point2d();
		double d = GraphicUtil.distanceBetweenPoints(ptna,ptnb);
		double dt = GraphicUtil.degreesBetweenPoints(ptna,ptnb);
		double dz = az - bz;
		double dnz = az - nz;
		// Example: d 10, az 5, bz 0, nz 2 gives dz 5 and dnz 3, so rd = 6, which is 6 units from
		// pta toward ptb.
		double rd = (d / dz) * dnz;
		Point2D rp = GraphicUtil.pointFromStartWithLengthDirection(ptna,(float)rd,(float)dt);
		return new LXPoint3d(rp,nz);
	}
	// bz > az
	if (nz > bz) {
		// no solution
		return null;
	}
	Point2D.Float ptna = pta.point2d();
	Point2D.Float ptnb = ptb.point2d();
	double d = GraphicUtil.distanceBetweenPoints(ptna,ptnb);
	double dt = GraphicUtil.degreesBetweenPoints(ptna,ptnb);
	double dz = bz - az;
	// In this branch the distance is measured from pta, which is now the lower end.
	double dnz = nz - az;
	double rd = (d / dz) * dnz;
	Point2D.Float rp = GraphicUtil.pointFromStartWithLengthDirection(ptna,(float)rd,(float)dt);
	return new LXPoint3d(rp,nz);
}

	public static LXPoint3d	translatePointToOrigin(LXPoint3d pta,LXPoint3d ptb) {
		return translatePoint(pta,-(ptb.x()),-(ptb.y()),-(ptb.z()));
	}
	
	public static LXPoint3d	translatePointFromOrigin(LXPoint3d pta,LXPoint3d ptb) {
		return translatePoint(pta,ptb.x(),ptb.y(),ptb.z());
	}
	
/**
 * Only x and y turn about the anchor by theta degrees; z is copied unchanged.
 */
public static LXPoint3d rotatePointAround2DPoint(LXPoint3d pta,Point2D.Float anchor,float theta) {
	Point2D.Float np = new Point2D.Float(pta.x(),pta.y());
	np = GraphicUtil.rotatePointAboutPointByDegrees(np,anchor,theta);
	return new LXPoint3d(np.x,np.y,pta.z());
}

public static double distancePointToPoint(LXPoint3d pta,LXPoint3d ptb) {
	double dx = pta.x() - ptb.x();
	double dy = pta.y() - ptb.y();
	double dz = pta.z() - ptb.z();
	return Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
}

public static double distanceSquaredPointToPoint(LXPoint3d pta,LXPoint3d ptb) {
	double dx = pta.x() - ptb.x();
	double dy = pta.y() - ptb.y();
	double dz = pta.z() - ptb.z();
	return (dx * dx) + (dy * dy) + (dz * dz);
}

	/**
	 * Returns the angle at pto, in radians from 0 to π, between the directions to pta and to ptb.
	 * It is correct only when ptb is at distance 1 from pto, because that side length is fixed at
	 * 1 rather than measured.
	 */
	public static double radiansPointToOriginToNormalizedPoint(LXPoint3d pta,LXPoint3d pto,LXPoint3d ptb) {
		// c^2 = a^2 + b^2 − 2ab cos(C)  c = pta -> ptb, a = pto -> ptb (taken as 1), b = pto -> pta
		// cos(C) = (a^2 + b^2 − c^2) / 2ab
		double b = distancePointToPoint(pto,pta);
		double c2 = distanceSquaredPointToPoint(pta,ptb);
		return Math.acos(((1 + (b * b)) - c2) / (2 * b));
	}
	
	/**
	 * Midpoint: (0,0,0) and (2,4,6) give (1,2,3).
	 */
	public static LXPoint3d pointAtCenterOfPoints(LXPoint3d pta,LXPoint3d ptb) {
		return new LXPoint3d((pta.x() + ptb.x()) / 2.0f,(pta.y() + ptb.y()) / 2.0f,(pta.z() + ptb.z()) / 2.0f);
	}

////////////////////////////////////////////////////////////////////////////////
	
	public static void			printPoint(LXPoint3d pt) {
		System.out.println(pt.toString());
	}
	
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
	
}
