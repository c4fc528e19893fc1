/*
 * Draws each visible player's territory as a shaded population field. paintPlayer is called per
 * planet and only gathers data: for each owned planet not yet seen by name, it stores a
 * PopulationPoint under the owner and grows the maxima of x, y and population. endPaint then works
 * player by player: it builds a grid of influence values around that player's planets and paints
 * every positive cell as a one-pixel square in the player's color, with alpha rising with the
 * value. At the end it clears all gathered state, so each pass needs its paintPlayer calls before
 * one endPaint.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.PlayerPainter;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilledContourPainter implements PlayerPainter
{
	/**
	 * Planet names already taken this pass, so a planet counts once even if painted twice, and the
	 * first owner seen keeps it.
	 */
	protected HashSet unique = new HashSet();
	Map race2PointList = new HashMap();
	Graphics2D graphics = null;
	int maxX = 0;
	int maxY = 0;
	/**
	 * Largest population seen this pass; endPaint divides each cell value by it to choose the
	 * shade.
	 */
	long maxPop = 0;

	/**
	 * A screen point that also carries the planet's population and its planet table row.
	 */
	public static class PopulationPoint extends Point
	{
		public PopulationPoint(int x, int y, long pop, int index)
		{
			super(x, y);
			this.pop = pop;
			this.planetIndex = index;
		}

		public long pop = 0;
		public int planetIndex = 0;
	}

	public void paintPlayer(StrategistData data, Graphics2D graphics, int planetModelIndex, int x, int y, boolean label, boolean selected)
	{
		maxX = Math.max(maxX, x);
		maxY = Math.max(maxY, y);
		PlanetModel model = data.getPlanetTableModel();
		String owner = (String) model.getValueAt(planetModelIndex, 4);
		String planet = (String) model.getValueAt(planetModelIndex, 1);

		// Rows with no owner, or with the placeholder owner text, join no territory.
		if ((owner != null) && !owner.equals("No Data Loaded") && !unique.contains(planet))
		{
			unique.add(planet);
			List points = (List) race2PointList.get(owner);
			if (points == null)
			{
				points = new ArrayList();
				race2PointList.put(owner, points);
			}
			Object obj = model.getValueAt(planetModelIndex, 7);
			// A null population counts as 0; any other value must be a Number.
			long pop = ((obj == null) ? 0 : ((Number) obj).longValue());
			points.add(new PopulationPoint(x, y, pop, planetModelIndex));
			maxPop = Math.max(maxPop, pop);
		}
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.PlayerPainter#endPaint(ralteno.strategist.data.StrategistData, java.awt.Graphics2D, java.awt.Rectangle, float, float)
	 */
	public void endPaint(StrategistData data, Graphics2D graphics, Rectangle bounds, float scalex, float scaley)
	{
		this.graphics = graphics;
		int range = 100;
		// The grid reaches 100 cells past the furthest planet, so the square stamped around that
		// planet stays inside the high end.
		maxX += range;
		maxY += range;
		long[][] populations = new long[maxX][maxY];
		Object hint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		for (Iterator iter = race2PointList.keySet().iterator(); iter.hasNext();)
		{
			String player = (String) iter.next();
			Strategist.DEBUG("processing " + player + ":");
			if (data.getPlayerTableModel().isPlayerVisible(player))
			{
				// One grid is shared by all players, so it is zeroed first; otherwise the previous
				// player's field would be painted again in this player's color.
				for (int i = 0; i < populations.length; i++)
				{
					Arrays.fill(populations[i], 0);
				}
				List points = (List) race2PointList.get(player);
				try
				{
					long time = System.currentTimeMillis();
					for (int i = 0; i < points.size(); i++)
					{
						PopulationPoint p = (PopulationPoint) points.get(i);
						populations[p.x][p.y] = p.pop;
						Ellipse2D.Float circle = new Ellipse2D.Float(p.x - range, p.y - range, range * 2, range * 2);
						int cx = (int) circle.getCenterX();
						int cy = (int) circle.getCenterY();
						// Lower bounds are clamped at 0 so planets near the left or top edge stay
						// inside the grid.
						for (int xx = Math.max(0, cx - range); xx < cx + range; xx++)
						{
							double xdistance = Math.pow(cx - xx, 2);
							for (int yy = Math.max(0, cy - range); yy < cy + range; yy++)
							{
								long[] popy = populations[xx];
								double distance = Math.sqrt(Math.pow(cy - yy, 2) + xdistance);
								double proportion = 1.0;
								if (distance == 0)
								{
									proportion = 1.0;
								} else
								{
									// Influence is pop * (100 / distance - 1): 0 at distance 100,
									// pop at 50, 3 * pop at 25, and negative beyond 100, where the
									// max below keeps the cell at its old value. At the centre the
									// distance is 0, so val is 0 and the cell keeps the population
									// set just before.
									proportion = range / distance;
								}
								long val = (long) (p.pop * (proportion - 1));
								long cur = popy[yy];
								// Nearby planets of one player do not add up; each cell keeps the
								// strongest value.
								cur = Math.max(cur, val);
								popy[yy] = cur;
							}
						}
					}
					Strategist.DEBUG("Took " + (System.currentTimeMillis() - time) + " ms to compute surface");
					time = System.currentTimeMillis();
					Color c = data.getPlayerColor(player);
					// 128 shades of the player's color with alpha 0 to 127, so even the densest
					// cells stay half transparent.
					Color[] colors = new Color[128];
					for (int i = 0; i < colors.length; i++)
					{
						colors[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), i);
					}
					Color lastColor = null;
					int draws = 0;
					for (int xx = 0; xx < maxX; xx++)
					{
						for (int yy = 0; yy < maxY; yy++)
						{
							long pop = populations[xx][yy];
							if (pop > 0)
							{
								// Example: maxPop 10000 and a cell value of 2500 give index 32;
								// values of maxPop or more give 128 or above, clamped to 127.
								int index = (int) (((float) pop / (float) maxPop) * colors.length);
								index = (index >= colors.length ? colors.length - 1 : index);
								c = colors[index];
								// setColor is only called when the shade differs from the previous
								// cell's.
								if (c != lastColor)
								{
									graphics.setColor(c);
								}
								lastColor = c;
								graphics.fillRect(xx, yy, 1, 1);
								draws++;
							}
						}
					}
					Strategist.DEBUG("Took " + (System.currentTimeMillis() - time) + " ms to draw surface, " + draws + " fills");
				} catch (Exception e)
				{
					Strategist.DEBUG(e);
					Strategist.DEBUG("populations[" + populations.length + "][" + populations[0].length + "]");
				}
			}
		}
		// Antialiasing was turned off for the one-pixel fills; the caller's setting is put back.
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		// Reset so the next pass starts from empty lists and zero maxima.
		race2PointList.clear();
		unique.clear();
		maxX = 0;
		maxY = 0;
		maxPop = 0;
	}
}
