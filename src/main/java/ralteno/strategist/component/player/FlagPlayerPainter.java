/*
 * Marks each planet owned by a visible player with a small flag in that player's color, outlined
 * in black, with the foot of its pole at the planet's point.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

public class FlagPlayerPainter extends DefaultPlayerPainter
{
	private static final int FLAG_HEIGHT = 16;
	private static final int FLAG_WIDTH = 10;
	private static final Polygon FLAG;
	static
	{
		// Six vertices outline a banner across the top third joined to a pole one third as wide:
		// (0,0), (10,0), (10,5), (3,5), (3,16), (0,16).
		FLAG = new Polygon(new int[] { 0, FLAG_WIDTH, FLAG_WIDTH, FLAG_WIDTH/3, FLAG_WIDTH/3, 0 }, new int[] { 0, 0, (int) (FLAG_HEIGHT * .33f), (int) (FLAG_HEIGHT * .33f), FLAG_HEIGHT, FLAG_HEIGHT }, 6);
	}

	public void paintPlayer(StrategistData data, Graphics2D g, int index, int x, int y, boolean label, boolean selected)
	{
		PlanetModel model = data.getPlanetTableModel();
		String player = (String)model.getValueAt(index, 4);
		if (((player != null) && model.getPlayerModel().isPlayerVisible(player)))
		{
			// Shifting up by the flag height and left by 2 puts the bottom of the pole at the
			// planet point.
			int translateY = y - FLAG_HEIGHT;
			int translateX = x - FLAG_WIDTH / 5;
			g.setColor(data.getPlayerColor(player));
			g.translate(translateX,translateY);
			g.fill(FLAG);
			g.setColor(Color.black);
			g.draw(FLAG);
			// The translation is undone so later drawing on the shared Graphics is not offset.
			g.translate(-translateX,-translateY);
		}
	}
}
