// LXSphericalPoint: a point given by direction and distance, turned into an LXPoint3d by cartesianWithSpherical.
package jlx;

////////////////////////////////////////////////////////////////////////////////

public class LXSphericalPoint {

	double		_theta;		// radians about z, 0 along +x, toward +y
	double		_phi;		// radians of elevation above the x-y plane, 0 is level
	double		_r;			// distance from the origin

	/**
	 * Angles are kept in radians as given, not wrapped into any range.
	 */
	public		LXSphericalPoint(double theta,double phi,double r) {
		_theta = theta;
		_phi = phi;
		_r = r;
	}

////////////////////////////////////////////////////////////////////////////////

	public static LXPoint3d	cartesianWithSpherical(LXSphericalPoint sp) {
		// h is the length of the point's shadow on the x-y plane; e.g. theta 0, phi pi/4, r 2
		// gives h 1.414 and the point (1.414, 0, 1.414).
		double h = sp._r * Math.cos(sp._phi);
		return new LXPoint3d(h * Math.cos(sp._theta),h * Math.sin(sp._theta),sp._r * Math.sin(sp._phi));
	}
}
