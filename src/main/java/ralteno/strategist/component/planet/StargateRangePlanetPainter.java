/*
 * Collects stargate reach from planet table column 36 over one paint pass and outlines it at the
 * end. beginPaint resets both areas and stores ppl. paintPlanet draws the default marker and adds
 * circles for each positive value. endPaint draws the white outline and a larger yellow one around
 * it.
 */
package ralteno.strategist.component.planet;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

public class StargateRangePlanetPainter extends DefaultPlanetPainter {
	private static final Color STARGATE_COLOR = Color.white;
	private static final Color OVERGATE_COLOR = Color.yellow;
	
	private Area	stargateArea;
	private Area	overgateArea;
	private float  ppl;

	public StargateRangePlanetPainter() {
		stargateArea = new Area();
		overgateArea = new Area();
	}
	
	public void beginPaint(StrategistData data, float ppl) {
		stargateArea = new Area();
		overgateArea = new Area();
		this.ppl = ppl;
	}
		
	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();
		
		Object o = model.getValueAt(row, 36);

		int value = 0;


		// Convert to numbers & Skip null or non-numbers
		if (o instanceof Number) {
			if (o != null) {
				value = ((Number)o).intValue();
			}
			// Here the scaled value is the circle's diameter, not its radius: 100 with ppl 1.0
			// gives a 100 px circle reaching 50 px from the planet.
			value = (int) (value * ppl);
		}

		// Render as normal
		DefaultPlanetPainter.defaultPaintPlanet(data, g, row, x, y, overlap, selected);
		
		// Track these values
		if (value > 0) {
			Ellipse2D e = new Ellipse2D.Float(x- (value/2), y- (value/2), value, value);
			stargateArea.add(new Area(e));
			
			// The outer circle is 20% wider: a 100 px diameter becomes 120, truncated to int.
			value = (int) (value*1.2f);
			e = new Ellipse2D.Float(x- (value/2), y- (value/2), value, value);
			overgateArea.add(new Area(e));
		}
	}
	
	public void endPaint(StrategistData data, Graphics2D g, Rectangle screenSize) {
		// Outline the stargate and overgate ranges
		Rectangle b = stargateArea.getBounds();
		// Both outlines are drawn only when some planet added a stargate circle; the outer area
		// gains a circle each time the inner one does.
		if (b.width+b.height > 0) {
			g.setColor(STARGATE_COLOR);
			g.draw(stargateArea);

			g.setColor(OVERGATE_COLOR);
			g.draw(overgateArea);
		}
	}

	public boolean  hasLegend() { return false; }

	public void paintLegend(StrategistData data, Graphics2D g, Rectangle screenSize) {
		g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

	}
}
