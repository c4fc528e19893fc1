/*
 * Draws four fixed colored quarter circles (red, green, yellow, blue, counterclockwise from three
 * o'clock) in a foreground-colored outline, sized from the component and its font; the data given
 * to the constructor is not read.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics;

public class PieChart extends DefaultChart
{
  public PieChart (StrategistData data, String title)
  {
    super(data, title);
  }

  protected void drawChart (Graphics g)
  {
    int width = getSize().width,
        height = getSize().height;

    int fontHeight = getFontMetrics(getFont()).getHeight();

    int x = width / 2,
        y = height / 2 + fontHeight;

    // The side is the smaller dimension minus two font heights, e.g. 400x300 with font height 20
    // gives 260 at x 70, y 30.
    height = width = Math.min(width, height) - fontHeight * 2;
    x -= width / 2;
    y -= height / 2 + fontHeight / 2;


    g.setColor(Color.red);
    g.fillArc(x, y, width, height, 0, 90);

    g.setColor(Color.green);
    g.fillArc(x, y, width, height, 90, 90);

    g.setColor(Color.yellow);
    g.fillArc(x, y, width, height, 180, 90);

    g.setColor(Color.blue);
    g.fillArc(x, y, width, height, 270, 90);

    g.setColor(getForeground());
    g.drawOval(x, y, width, height);
  }

  protected void drawLegend (Graphics g)
  {
  }
}
