/*
 * Draws each planet in the colour data assigns to the owner string from planet table column 4, or
 * in the UI selection colour when selected. The dot, the selection ring and the overlap name
 * placement match the default painter.
 */
package ralteno.strategist.component.planet;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PlayerPlanetPainter extends DefaultPlanetPainter {
	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		PlanetModel model = data.getPlanetTableModel();

		String	owner = (String) model.getValueAt(row, 4);
		if (selected == true) {
			g.setColor( UIManager.getColor("Strategist.selectedPlanet") );
		} else {
			g.setColor(data.getPlayerColor(owner));
		}

		// Planet name or dot?
		if (overlap) {
			String name = (String)model.getValueAt(row, 1);
			FontMetrics fm = g.getFontMetrics(g.getFont());
			int w = SwingUtilities.computeStringWidth(fm, name) / 2;
			g.drawString(name, x-w, y+fm.getHeight()-2);
		} else {
			g.fillOval(x - 1, y -1, 3, 3);
			if (selected) {
				g.drawOval(x - 5, y -5, 10, 10);
			}
		}
	}
}
