package ralteno.strategist.component;

import ralteno.strategist.data.StrategistData;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Unlike the planet and fleet painters, the int argument here is a player id, not a size. endPaint
 * also receives LYWidth and LYHeight besides the rectangle.
 */
public interface PlayerPainter {

	/*********************************************************
	 *                                                       *
	 *                     paintPlayer                       *
	 *                                                       *
	 *********************************************************
	 * Paints an icon for a player at x, y using size (pixels) 
	 * and the current paint color,  Also indicate if the 
	 * player should be marked specially.
	 *********************************************************/
	public void paintPlayer(StrategistData sdata, Graphics2D gfx, int x, int y, 
						   int pid, boolean selected, boolean hooker);

	/*********************************************************
	 *                                                       *
	 *                       endPaint                       *
	 *                                                       *
	 *********************************************************
	 * Allows the PlayerPainter to do any related cleanup or 
	 * add additional information to the map.
	 *********************************************************/
	public void endPaint(StrategistData sdata, Graphics2D gfx, Rectangle rect,
						 float LYWidth, float LYHeight);

}
