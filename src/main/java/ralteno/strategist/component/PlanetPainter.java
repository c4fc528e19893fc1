package ralteno.strategist.component;

import ralteno.strategist.data.StrategistData;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * beginPaint receives the zoom scale before any planet is painted; endPaint and the legend calls
 * get the graphics context and area afterwards.
 */
public interface PlanetPainter {

	/*********************************************************
	 *                                                       *
	 *                       beginPaint                      *
	 *                                                       *
	 *********************************************************
	 * Prepares the paint job
	 * Passes the zoom factor for any scaling
	 *********************************************************/
	public void beginPaint(StrategistData sdata, float scale);

	/*********************************************************
	 *                                                       *
	 *                     paintPlanet                       *
	 *                                                       *
	 *********************************************************
	 * Paints a planet at x, y using size (pixels) and 
	 * color. Also indicate if the planet should be marked 
	 * specially. hookinging items should be drawn at (x, y)
	 *********************************************************/
	public void paintPlanet(StrategistData sdata, Graphics2D gfx, int x, int y, 
						   int size, boolean selected, boolean hooker);
							  
	/**
	 * Counterpart to beginPaint, given the graphics context and rectangle for any finishing
	 * drawing.
	 */
	public void endPaint(StrategistData sdata, Graphics2D gfx, Rectangle rect);

	/**
	 * Reports whether this painter has a legend for paintLegend to draw.
	 */
	public boolean hasLegend();
	public void paintLegend(StrategistData sdata, Graphics2D g, Rectangle rect);

}
