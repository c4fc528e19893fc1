/*
 * Sizes each planet's filled circle by the number in planet table column 7, coloured by the owner
 * from column 4 or by the selection colour. paintLegend draws a heading and three sample circles
 * with their values.
 */
package ralteno.strategist.component.planet;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PopulationPlanetPainter extends DefaultPlanetPainter {
	private static final float POPULATION_SCALE = 1.0f / 60000.0f;

	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();

		String	owner = (String) model.getValueAt(row, 4);
		Color c = data.getPlayerColor(owner);

		// Should we expand radius based on population?
		Object o = model.getValueAt(row, 7);
		int	pop = 0;
		if (o instanceof Number && o != null)
			pop = ((Number)o).intValue();
			
		// Diameter is pop / 60000 truncated plus 3, so a planet with no number is 3 px and
		// 1,000,000 gives 16 + 3 = 19 px; hr centres the oval on x, y.
		int rad = (int)(pop * POPULATION_SCALE)+3;
		int hr = rad / 2;

		if (selected == true) {
			c = UIManager.getColor("Strategist.selectedPlanet");
		}
				
		g.setColor(c);
		
		// Planet name or dot?
		if (overlap) {
			String name = (String)model.getValueAt(row, 1);
			FontMetrics fm = g.getFontMetrics(g.getFont());
			int w = SwingUtilities.computeStringWidth(fm, name) / 2;
			// The name baseline is lowered by hr, so its offset follows the same diameter the
			// circle would have.
			g.drawString(name, x-w, y+fm.getHeight()-2+hr);
		} else {
			g.fillOval(x - hr, y - hr, rad, rad);
			if (selected) {
				g.drawOval(x - (hr+3), y - (hr+3), rad+5, rad+5);
			}
		}
	}
	
	public boolean hasLegend() { return true; }

	public void paintLegend(StrategistData data, Graphics2D g, Rectangle screenSize) {
		g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	
		Color oldColor = g.getColor();
		int		x, y;
		
		int values[] = new int[] { 100000, 500000, 1000000 };
		
		FontMetrics fm = g.getFontMetrics(g.getFont());
		String scStr = "Population";
		g.drawString(scStr, 5, fm.getHeight()-2);
		
		// Draw Values
		for (int i = 0; i < values.length; i++) {
			// Samples give 4, 11 and 19 px circles for 100,000, 500,000 and 1,000,000.
			int rad = (int)(values[i] * POPULATION_SCALE)+3;
			int hr = rad/2;
			
			x = 40 + (i*50);
			y = 20;
			
			g.setColor(Color.green);
			g.fillOval(x-hr, y-hr + 2, rad, rad);
			
			g.setColor(oldColor);
			
			String valStr = String.valueOf(values[i]);
			int w = SwingUtilities.computeStringWidth(fm, valStr) / 2;
			
			// All labels share one baseline below the largest sample circle, so m and crad come
			// from the last value, not the current one; y is reset to 20 on each pass.
			int m = values[values.length-1];
			int crad = (int)(m * POPULATION_SCALE)+3;
			
			y = y+fm.getHeight()-2 + crad/2;
			
			g.drawString(valStr, x-w, y);
		}
	}
}
