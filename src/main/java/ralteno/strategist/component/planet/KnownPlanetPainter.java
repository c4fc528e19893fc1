/*
 * Colours each planet by the whole number in planet table column 6, and falls back to the default
 * dot-or-name rendering when that cell is null or not a Number. Planets with a number are drawn as
 * plus marks. paintLegend draws a fixed key whose labels match the three colour bands plus the
 * no-data case.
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

public class KnownPlanetPainter extends DefaultPlanetPainter {
	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();
		Object o = model.getValueAt(row, 6);
		if (o == null || (o instanceof Number == false)) {
			super.paintPlanet(data, g, row, x, y, overlap, selected);
		}
		else {
			int		age = ((Number)o).intValue();
			
			if (selected == false) {
				// Bands: below 1 is bright green, above 10 red, and 1 through 10 inclusive yellow;
				// e.g. 0 gives green, 10 yellow, 11 red.
				if (age < 1) {
					g.setColor(Color.green.brighter());
				}
				else if (age > 10) {
					g.setColor(Color.red);
				}
				else {
					g.setColor(Color.yellow);
				}
			}
			else {
				g.setColor( UIManager.getColor("Strategist.selectedPlanet") );
			}
		
			if (overlap) {
				FontMetrics fm = g.getFontMetrics(g.getFont());
				String name = (String)data.getPlanetTableModel().getValueAt(row, 1);
				int w = SwingUtilities.computeStringWidth(fm, name) / 2;
				g.drawString(name, x-w, y+fm.getHeight()-2);
			} else {
				// The arms reach s pixels from the centre, widened from 3 to 5 when selected so
				// the mark stands out.
				int s = 3;
				if (selected) s = 5;
				g.drawLine(x-s, y, x+s, y);
				g.drawLine(x, y-s, x, y+s);
			}
		}
	}

	public boolean hasLegend() { return true; }

	public void paintLegend(StrategistData data, Graphics2D g, Rectangle screenSize) {
		g.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	
		int		x, y;
		
		x = 10; y = 15;
		FontMetrics fm = g.getFontMetrics(g.getFont());
		// Half the font height minus 2 lowers each label's baseline so the text sits roughly level
		// with its marker's centre.
		int fh = fm.getHeight()/2;
		fh = fh - 2;
		// Row 0 only lets this reuse the default dot: with overlap and selected both false no cell
		// is read, and the dot takes the colour g already holds.
		super.paintPlanet(data, g, 0, x, y, false, false);
		g.drawString("No Data", x+10, y+fh);

		int s = 3;
		x = 10; y = 35;
		g.setColor(Color.red);
		g.drawLine(x-s, y, x+s, y);
		g.drawLine(x, y-s, x, y+s);
		g.drawString("> 10 Years", x+10, y+fh);

		x = 100; y = 15;
		g.setColor(Color.yellow);
		g.drawLine(x-s, y, x+s, y);
		g.drawLine(x, y-s, x, y+s);
		g.drawString("<= 10 Years", x+10, y+fh);

		y = 35;
		g.setColor(Color.green);
		g.drawLine(x-s, y, x+s, y);
		g.drawLine(x, y-s, x, y+s);
		g.drawString("Current", x+10, y+fh);
	}

}
