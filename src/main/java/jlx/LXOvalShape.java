/*
 * Builds an oval outline, such as a column, from its width, height, rotation and position, adding
 * an inset ellipse for the double line style; it is saved and restored through XML and reports
 * Ellipse as its magic sheet key.
 */
package jlx;

import LXXML.XMLObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/*
 * drawn as vector object: oval such as column
*/

public class LXOvalShape extends LXShape
{
	public LXOvalShape(LXShapeContainer c) {
		super(c);
	}

    public LXOvalShape(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
    }

	public LXOvalShape(XMLObject r, LXShapeContainer c)
	{
		super(r, c);		
	}

    public void addClassToXML(XMLObject r) { r.addChild("class", "LXOvalShape"); }

    public void createPath() 
    {
	    Ellipse2D.Float r = new Ellipse2D.Float(-width()/2, -height()/2, width(), height());

	    GeneralPath np = new GeneralPath();
		np.append(r, true);
		
		// inner ellipse for the double line style
		if (lineStyle() == LXLineStyleDouble) {

			// Inset 3.4 on every side, so 6.8 narrower and shorter; appended unconnected so it
			// stays a separate outline.
			Ellipse2D.Float dr = new Ellipse2D.Float(3.4f - width()/2, 3.4f - height()/2, 
										width() - 6.8f, height() - 6.8f);
			np.append(dr, false);
                }
	    
	    AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
	    np.transform(at);
            
	    // Rotation is about the centre at the origin; this shift puts the centre at
	    // (getX()+width/2, getY()+height/2), e.g. width 20, height 10 at (100,50) gives (110,55).
	    at = AffineTransform.getTranslateInstance(getX() - r.getX(), getY() - r.getY());
	    np.transform(at);
	    
	    setPath(np);
    }

	//
	// EOS Magic Sheet Export
	//
	
	public String keyForEOSMagicSheetExport() {
		return("Ellipse");
	}

	public void addToEOSMagicSheetItemData(XMLObject datax) {
	}

}
