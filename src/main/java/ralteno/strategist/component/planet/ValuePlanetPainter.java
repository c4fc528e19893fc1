/*
 * Draws each planet as a disk whose size follows the magnitude of its column 8 value and whose
 * color follows the sign: green above zero, dark red below, gray at zero or when the value is not
 * a number. With label set, only the planet name is drawn, placed below where the disk sits, and
 * the selected color replaces the fill color. paintLegend draws a row of sample disks with their
 * values, using the same size and color rules.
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

public class ValuePlanetPainter extends DefaultPlanetPainter
{
	private static final float VALUE_SCALE = 0.2F;

	/**
	 * @see ralteno.strategist.component.PlanetPainter#paintPlanet(ralteno.strategist.data.StrategistData, java.awt.Graphics2D, int, int, int, boolean, boolean)
	 */
	public void paintPlanet(StrategistData data, Graphics2D g, int index, int x, int y, boolean label, boolean selected)
	{
		PlanetModel model = data.getPlanetTableModel();

		// ////////////// numeric planet data for coloring

		Object ivalue = model.getValueAt(index, 8);
		int value = 0;
		Color color = Color.gray;
		// A value that is not a number keeps value 0 and gray, which gives the smallest 3 pixel
		// disk.
		if (ivalue instanceof Number)
		{
			if (ivalue != null)
			{
				value = ((Number) ivalue).intValue();
			}
			if (value > 0)
			{
				color = Color.green;
			} else if (value < 0)
			{
				color = Color.red.darker();
			} else
			{
				color = Color.gray;
			}
		}
		// Example: a value of -50 gives (int) (50 * 0.2) + 3 = 13 pixels, half-width 6, filled
		// dark red.
		int width = (int) (Math.abs(value) * VALUE_SCALE) + 3;
		int width_2 = width / 2;
		g.setColor(color);

		// ////////////// render
		if (label)
		{
			if (selected)
			{
				g.setColor(UIManager.getColor("Strategist.selectedPlanet"));
			}
			String name = (String) model.getValueAt(index, 1);
			FontMetrics fm = g.getFontMetrics(g.getFont());
			int stringWidth = SwingUtilities.computeStringWidth(fm, name) / 2;
			// The baseline is pushed down by half the disk size, so larger disks push the name
			// further below the point.
			g.drawString(name, x - stringWidth, y + fm.getHeight() - 2 + width_2);
		} else
		{
			g.fillOval(x - width_2, y - width_2, width, width);
			if (selected)
			{
				g.setColor(UIManager.getColor("Strategist.selectedPlanet"));
				// The ring is 5 pixels wider than the disk; for width 13 it starts at x - 9 and
				// spans 18 pixels.
				g.drawOval(x - (width_2 + 3), y - (width_2 + 3), width + 5, width + 5);
			}
		}
	}

	/**
	 * @see ralteno.strategist.component.PlanetPainter#hasLegend()
	 */
	public boolean hasLegend()
	{
		return true;
	}

	/**
	 * @see ralteno.strategist.component.PlanetPainter#paintLegend(ralteno.strategist.data.StrategistData, java.awt.Graphics2D, java.awt.Rectangle)
	 */
	public void paintLegend(StrategistData data, Graphics2D g, Rectangle bounds)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		// Saved so each number label goes back to the caller's color after its colored sample
		// disk.
		Color fg = g.getColor();

		// Nine samples, drawn left to right 20 pixels apart starting at x = 20.
		int[] values = new int[] { -100, -50, -25, -10, 0, 10, 25, 50, 100 };

		FontMetrics fm = g.getFontMetrics(g.getFont());
		String label = "Value";

		int stringWidth = SwingUtilities.computeStringWidth(fm, label) / 2;
		g.drawString(label, bounds.width / 2 - stringWidth, fm.getHeight() - 2);

		// for each color/text test pair
		for (int i = 0; i < values.length; i++)
		{
			int value = values[i];
			int width = (int) (Math.abs(value) * VALUE_SCALE) + 3;
			int width_2 = width / 2;
			int y = 20;
			int x = 20 + (i * 20);
			Color color = Color.gray;
			if (value > 0)
			{
				color = Color.green;
			} else if (value < 0)
			{
				color = Color.red.darker();
			}
			value = Math.abs(value);
			g.setColor(color);
			g.fillOval(x - width_2, y - width_2 + 2, width, width);

			g.setColor(fg);

			String name = String.valueOf(values[i]);
			stringWidth = SwingUtilities.computeStringWidth(fm, name) / 2;
			// Every label sits below the largest sample: (int) (100 * 0.2) + 3 = 23, halved to 11,
			// so all labels share one baseline whatever their own disk size.
			y = y + fm.getHeight() - 2 + (((int) (values[values.length - 1] * VALUE_SCALE) + 3) / 2);
			g.drawString(name, x - stringWidth, y);
		}
	}
}
