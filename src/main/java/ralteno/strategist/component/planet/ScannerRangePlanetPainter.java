/*
 * Gathers scanner and penetration coverage over one paint pass and fills it once at the end.
 * beginPaint clears both areas and stores ppl. Each paintPlanet adds circles whose radius is the
 * column 31 or 32 value times ppl, centred on the planet, then draws the default marker. endPaint
 * fills scanner coverage minus penetration coverage in translucent dark red, then penetration
 * coverage in translucent dark green. Calls must run beginPaint, paintPlanet for each planet, then
 * endPaint, or circles from an earlier pass carry over.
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

public class ScannerRangePlanetPainter extends DefaultPlanetPainter {
	/**
	 * Both colours are assigned in the constructor, with alpha 100 of 255, so markers drawn
	 * earlier in the pass show through the fills.
	 */
	private static Color SCANNER_COLOR;
	private static Color PENETRATION_COLOR;
	
	private Area	scannerArea;
	private Area	penetrationArea;
	private float  ppl;
	
	public ScannerRangePlanetPainter() {
		Color c = Color.RED.darker();
		SCANNER_COLOR = new Color(c.getRed(), c.getGreen(), c.getBlue(), 100);
		c = Color.green.darker();
		PENETRATION_COLOR = new Color(c.getRed(), c.getGreen(), c.getBlue(), 100);
		scannerArea = new Area();
		penetrationArea = new Area();
	}
	
	public void beginPaint(StrategistData data, float ppl) {
		scannerArea = new Area();
		penetrationArea = new Area();
		this.ppl = ppl;
	}

	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();
		
		Object scannerRange = model.getValueAt(row, 31);
		Object penetrateRange = model.getValueAt(row, 32);

		int svalue = 0;
		int pvalue = 0;
		
		// Convert to numbers & Skip null or non-numbers
		if (scannerRange instanceof Number) {
			if (scannerRange != null) {
				svalue = ((Number)scannerRange).intValue();
			}
			// The radius in pixels is the cell value times ppl, truncated; e.g. 50 with ppl 2.0
			// gives 100.
			svalue = (int) (svalue * ppl);
		}

		if (penetrateRange instanceof Number) {
			if (penetrateRange != null) {
				pvalue = ((Number)penetrateRange).intValue();
			}
			pvalue = (int) (pvalue * ppl);
		}
		
		// Track these values
		if (pvalue > 0) {
			penetrationArea.add(new Area(new Ellipse2D.Float(x-pvalue, y-pvalue, pvalue*2, pvalue*2)));
		}
		
		if (svalue > 0) {
			scannerArea.add(new Area(new Ellipse2D.Float(x-svalue, y-svalue, svalue*2, svalue*2)));
		}

		// Default render
		DefaultPlanetPainter.defaultPaintPlanet(data, g, row, x, y, overlap, selected);	
	}
	
	public void endPaint(StrategistData data, Graphics2D g, Rectangle screenSize) {
		// Remove conflicting scanner region
		scannerArea.subtract(penetrationArea);
		
		// Fill the scanner area left outside the penetration ranges
		Rectangle b = scannerArea.getBounds();
		// An empty Area has zero-size bounds, so the fill is skipped when no circle remains.
		if (b.width+b.height > 0) {
			g.setColor(SCANNER_COLOR);
			g.fill(scannerArea);
		}
		
		// Fill the penetration area
		b = penetrationArea.getBounds();
		if (b.width+b.height > 0) {
			g.setColor(PENETRATION_COLOR);
			g.fill(penetrationArea);
		}
	}
	
	public boolean hasLegend() { return false; }

	public void paintLegend(StrategistData data, Graphics2D g, Rectangle screenSize) {
		g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

	}
}
