/*
 * Paints nothing: both hooks are empty, so subclasses override paintPlayer or endPaint to draw,
 * and this class can stand where a player painter is required but no markers are wanted.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.component.PlayerPainter;
import ralteno.strategist.data.StrategistData;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DefaultPlayerPainter implements PlayerPainter
{
	public void paintPlayer(StrategistData data, Graphics2D g, int index, int x, int y, boolean label, boolean selected)
	{
	}

	public void endPaint(StrategistData data, Graphics2D graphics, Rectangle bounds, float scalex, float scaley)
	{
	}
}
