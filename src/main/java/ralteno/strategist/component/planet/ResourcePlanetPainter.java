/*
 * Sizes each planet's filled circle by the number in planet table column 22. It is coloured by the
 * owner from column 4, grey when the value is 0, and in the selection colour when selected.
 * paintLegend draws a heading and five sample circles with their values.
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

public class ResourcePlanetPainter extends DefaultPlanetPainter {
	private static final float VALUE_SCALE = 0.005f;

	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();

		String	owner = (String) model.getValueAt(row, 4);
		Color c = data.getPlayerColor(owner);

		// Should we expand radius based on resources produced?
		Object o = model.getValueAt(row, 22);
		int	pop = 0;
		if (o instanceof Number && o != null)
			pop = ((Number)o).intValue();
			
		// Diameter is value × 0.005 truncated plus 3: 0 gives 3 px, 1000 gives 8, 4000 gives 23.
		int rad = (int)(pop * VALUE_SCALE)+3;
		int hr = rad / 2;

		// Grey is set before the selection check, so a selected planet still gets the selection
		// colour when its value is 0.
		if (pop == 0)
			c = Color.gray;
		if (selected == true)
			c = UIManager.getColor("Strategist.selectedPlanet");
				
		g.setColor(c);
		
		// Planet name or dot?
		if (overlap) {
			String name = (String)model.getValueAt(row, 1);
			FontMetrics fm = g.getFontMetrics(g.getFont());
			int w = SwingUtilities.computeStringWidth(fm, name) / 2;
			// The name baseline is lowered by hr, matching the circle size the same value gives.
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
		
		int values[] = new int[] { 0, 500, 1000, 2000, 4000 };
		
		FontMetrics fm = g.getFontMetrics(g.getFont());
		String scStr = "Resources";
		g.drawString(scStr, 5, fm.getHeight()-2);
		
		// Draw Values
		for (int i = 0; i < values.length; i++) {
			int rad = (int)(values[i] * VALUE_SCALE)+3;
			int hr = rad/2;
			
			x = 30 + (i*35);
			y = 20;
			
			g.setColor(Color.green);
			g.fillOval(x-hr, y-hr + 2, rad, rad);
			
			g.setColor(oldColor);
			
			String valStr = String.valueOf(values[i]);
			int w = SwingUtilities.computeStringWidth(fm, valStr) / 2;
			
			// All labels share one baseline below the largest sample: 4000 gives a 23 px circle,
			// so crad/2 is 11; y resets to 20 on each pass.
			int m = values[values.length-1];
			int crad = (int)(m * VALUE_SCALE)+3;
			
			y = y+fm.getHeight()-2 + crad/2;
			
			g.drawString(valStr, x-w, y);
		}
	}
}
