/*
 * Draws three thin vertical bars above each planet, one per mineral column, then the default
 * planet marker. Subclasses change the columns read and the scale through the protected getters,
 * which paintPlanet and paintLegend both consult. paintLegend draws a key whose top label is the
 * value that just reaches MAX_HEIGHT.
 */
package ralteno.strategist.component.planet;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class MiningRatePlanetPainter extends DefaultPlanetPainter {
	/**
	 * Cap in pixels on every bar's height; it also sets the legend's vertical extent.
	 */
	protected static final int		MAX_HEIGHT = 40;
	private static final float VALUE_SCALE = 0.08f;
	
	/**
	 * The mining rates of the three minerals are planet table columns 16 to 18.
	 */
	protected int getIroniumColumnIndex() { return 16; }
	protected int getBoraniumColumnIndex() { return 17; }
	protected int getGermaniumColumnIndex() { return 18; }
	
	protected float	getScale() { return VALUE_SCALE; }
	
	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();
		
		int	iR = 0, bR = 0, gR = 0;
		
		// Process values & Skip null or non-numbers
		Object value = model.getValueAt(row, getIroniumColumnIndex());
		if (value instanceof Number)
			iR = ((Number)value).intValue();
		
		value = model.getValueAt(row, getBoraniumColumnIndex());
		if (value instanceof Number)
			bR = ((Number)value).intValue();
		
		value = model.getValueAt(row, getGermaniumColumnIndex());
		if (value instanceof Number)
			gR = ((Number)value).intValue();
		
		// Draw bars
		if (overlap == false) {
			// The caller's colour is kept so it can be restored before the default marker is drawn
			// in it.
			Color		cc = g.getColor();
			if (iR != 0) {
				g.setColor(Color.blue);
				// Height is value times getScale, truncated and capped; with 0.08, a rate of 250
				// gives 20 px and 600 gives 48, capped to 40. Bars grow upward from 2 px above y,
				// 4 px apart.
				int rr = Math.min((int) (iR * getScale()), MAX_HEIGHT);
				g.fillRect(x - 5, y - rr - 2, 3, rr);
			}
			if (bR != 0) {
				g.setColor(Color.yellow);
				int rr = Math.min((int) (bR * getScale()), MAX_HEIGHT);
				g.fillRect(x - 1, y - rr - 2, 3, rr);
			}
			if (gR != 0) {
				g.setColor(Color.green);
				int rr = Math.min((int) (gR * getScale()), MAX_HEIGHT);
				g.fillRect(x + 3, y - rr - 2, 3, rr);
			}
			g.setColor(cc);
		}
		
		// Default render
		super.paintPlanet(data, g, row, x, y, overlap, selected);	
	}
	
	public boolean hasLegend() { return true; }

	public void paintLegend(StrategistData data, Graphics2D g, Rectangle screenSize) {
		// ire is the value that maps to exactly MAX_HEIGHT: 40 / 0.08 = 500 here, 40 / 0.4 = 100
		// for the concentrations subclass.
		float ire = ((float) MAX_HEIGHT) / getScale();
		
		// Draw scale
		String scStr = String.valueOf((int)ire);
		FontMetrics fm = g.getFontMetrics(g.getFont());
		int		w = SwingUtilities.computeStringWidth(fm, scStr);
		
		int		x = 10, y = (fm.getHeight()/2) + 5;
		g.drawString(scStr, x, y);
		
		// Draw origin
		y = MAX_HEIGHT + 5;
		x = 10 + w - SwingUtilities.computeStringWidth(fm, "0");
		g.drawString("0", x, y);

		// Draw bars
		x = 20 + w;
			
		// ironium
		g.setColor(Color.blue);
		int rr = Math.min((int) (ire * getScale()), MAX_HEIGHT);
		g.fillRect(x - 5, y - rr - 2, 3, rr);
		g.drawString("Ironium", x + 15, y - rr + (fm.getHeight()/2));
		
		// boranium
		ire /= 2.0;
		g.setColor(Color.yellow);
		rr = Math.min((int) (ire * getScale()), MAX_HEIGHT);
		g.fillRect(x - 1, y - rr - 2, 3, rr);
		g.drawString("Boranium", x + 15, y - rr - 5 + (fm.getHeight()/2));
		
		// germanium
		ire /= 2.0;
		g.setColor(Color.green);
		rr = Math.min((int) (ire * getScale()), MAX_HEIGHT);
		g.fillRect(x + 3, y - rr - 2, 3, rr);
		g.drawString("Germanium", x + 15, y - rr - 2 + (fm.getHeight()/2));
	}
}
