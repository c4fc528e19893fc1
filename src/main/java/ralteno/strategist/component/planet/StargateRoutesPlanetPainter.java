/*
 * Draws stargate connections between planets on the map. Between beginPaint and endPaint,
 * paintPlanet is called once per planet. It records every planet's screen point, and for planets
 * whose column 36 value is a positive number it also records two circles around that point: the
 * range scaled by ppl, and one 1.2 times larger. endPaint then joins gated planets with lines,
 * yellow for pairs lying between the two circles and white for pairs inside the inner circle,
 * drawn second so white lies on top. beginPaint must run first, since it clears what the previous
 * pass left and stores the ppl that paintPlanet scales by.
 */
package ralteno.strategist.component.planet;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StargateRoutesPlanetPainter extends DefaultPlanetPainter
{
	private static final Color STARGATE_COLOR = Color.white;
	private static final Color OVERGATE_COLOR = Color.yellow;

	/**
	 * Keyed by java.awt.Point, which compares by x and y, so two planets drawn at the same pixel
	 * share one entry; paintPlanet always puts the same key into this map and pointToOverGate
	 * together.
	 */
	private Map pointToGate = new HashMap();
	private Map pointToOverGate = new HashMap();
	private float ppl;
	private Set points = new HashSet();

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.PlanetPainter#beginPaint(ralteno.strategist.data.StrategistData, float)
	 */
	public void beginPaint(StrategistData data, float ppl)
	{
		pointToGate.clear();
		pointToOverGate.clear();
		points.clear();
		this.ppl = ppl;
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.PlanetPainter#paintPlanet(ralteno.strategist.data.StrategistData, java.awt.Graphics2D, int, int, int, boolean, boolean)
	 */
	public void paintPlanet(StrategistData data, Graphics2D g, int index, int x, int y, boolean label, boolean selected)
	{
		PlanetModel model = data.getPlanetTableModel();
		Object gateRange = model.getValueAt(index, 36);
		int value = 0;
		Point point = new Point(x, y);
		if (gateRange instanceof Number)
		{
			if (gateRange != null)
			{
				value = ((Number) gateRange).intValue();
			}
			if (value > 0)
			{
				// Example: a value of 300 with ppl 0.5 gives a radius of 150 pixels, so the
				// ellipse is the 300 by 300 box at x - 150, y - 150, and the outer radius below is
				// (int) (150 * 1.2) = 180.
				value = (int) (value * ppl);
				Ellipse2D e = new Ellipse2D.Float(x - value, y - value, value * 2, value * 2);
				pointToGate.put(point, e);
				value = (int) (value * 1.2);
				e = new Ellipse2D.Float(x - value, y - value, value * 2, value * 2);
				pointToOverGate.put(point, e);
			}
		}
		// Every planet is recorded, gated or not, so each one is tried as a line end; the
		// containsKey checks in endPaint then drop ends without a gate.
		points.add(point);

		// Only route data is gathered here; the planet itself is drawn by the shared default
		// painter.
		DefaultPlanetPainter.defaultPaintPlanet(data, g, index, x, y, label, selected);
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.PlanetPainter#endPaint(ralteno.strategist.data.StrategistData, java.awt.Graphics2D, java.awt.Rectangle)
	 */
	public void endPaint(StrategistData data, Graphics2D g, final Rectangle bounds)
	{

		/////// Draw the routes that are only reachable by overgating

		g.setColor(OVERGATE_COLOR);

		Iterator iter = pointToOverGate.keySet().iterator();
		while (iter.hasNext())
		{
			Point start = (Point) iter.next();
			Ellipse2D overRange = (Ellipse2D) pointToOverGate.get(start);
			// Not null, because paintPlanet fills both maps with the same start points.
			Ellipse2D range = (Ellipse2D) pointToGate.get(start);
			Iterator planet = points.iterator();
			while (planet.hasNext())
			{
				Point p = (Point) planet.next();
				// draw line if end is outside range but inside the overgate range, and has a gate
				if ((!range.contains(p)) && overRange.contains(p) && pointToOverGate.containsKey(p))
				{
					g.drawLine(p.x, p.y, start.x, start.y);
				}
			}
		}

		/////////////////////////////
		// Draw Lines
		g.setColor(STARGATE_COLOR);

		iter = pointToGate.keySet().iterator();
		while (iter.hasNext())
		{
			Point start = (Point) iter.next();
			Ellipse2D range = (Ellipse2D) pointToGate.get(start);
			Iterator planet = points.iterator();
			while (planet.hasNext())
			{
				Point p = (Point) planet.next();
				// draw line if end is inside range
				if (range.contains(p) && pointToGate.containsKey(p))
				{
					g.drawLine(p.x, p.y, start.x, start.y);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.PlanetPainter#hasLegend()
	 */
	public boolean hasLegend()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.PlanetPainter#paintLegend(ralteno.strategist.data.StrategistData, java.awt.Graphics2D, java.awt.Rectangle)
	 */
	public void paintLegend(StrategistData data, Graphics2D g, Rectangle bounds)
	{
		// Only rendering hints are set; hasLegend returns false, so no legend content is drawn.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
}
