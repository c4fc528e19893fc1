package ralteno.strategist.component;

import ralteno.strategist.data.StrategistData;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface FleetPainter {

	/*********************************************************
	 *                                                       *
	 *                     paintFleet                        *
	 *                                                       *
	 *********************************************************
	 * Paints a Fleet at x, y using size (Stars! mass units) 
	 * and the current paint color
	 * indicate if the fleet should be marked specially.
	 * hooking items should be drawn at (x, y)
	 *********************************************************/
	public void paintFleet(StrategistData sdata, Graphics2D gfx, int x, int y, 
						   int size, boolean selected, boolean hooker);
	
	/**
	 * Receives the graphics context and rectangle to finish with once the fleets have been
	 * painted.
	 */
	public void endPaint(StrategistData sdata, Graphics2D gfx, Rectangle rect);

}
