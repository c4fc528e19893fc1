/*
 * Supplies the fallback planet rendering: paintPlanet hands off to the static defaultPaintPlanet,
 * which other painters also call directly, while beginPaint, endPaint and paintLegend do nothing
 * and hasLegend reports false. Subclasses override paintPlanet and the legend pair to add
 * data-driven markers.
 */
package ralteno.strategist.component.planet;

import ralteno.strategist.component.PlanetPainter;
import ralteno.strategist.data.StrategistData;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DefaultPlanetPainter implements PlanetPainter {
	public void beginPaint(StrategistData data, float ppl) {
	}
	
	public void paintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		defaultPaintPlanet(data, g, row, x, y, overlap, selected);
	}
	
	public static void defaultPaintPlanet(StrategistData data, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
		// Only a selected planet changes colour here; otherwise the dot or name uses whatever
		// colour g already holds, which lets callers and subclasses set it beforehand.
		if (selected)
			g.setColor( UIManager.getColor("Strategist.selectedPlanet") );
		// With overlap the column-1 text is drawn centred on x, one font height below y, in place
		// of the dot.
		if (overlap) {
			FontMetrics fm = g.getFontMetrics(g.getFont());
			String name = (String)data.getPlanetTableModel().getValueAt(row, 1);
			int w = SwingUtilities.computeStringWidth(fm, name) / 2;
			g.drawString(name, x-w, y+fm.getHeight()-2);
		} else {
			if (selected == false) {
				g.fillOval(x - 1, y -1, 3, 3);
			} else {
				g.fillOval(x - 1, y -1, 3, 3);
				g.drawOval(x - 5, y -5, 10, 10);
			}
		}
	}
	
	public void endPaint(StrategistData data, Graphics2D g, Rectangle screenSize) {
	}
	
	public boolean hasLegend() { return false; }
	public void paintLegend(StrategistData data, Graphics2D g, Rectangle screenSize) {
	}
}
