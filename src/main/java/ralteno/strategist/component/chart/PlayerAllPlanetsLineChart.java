/*
 * Plots one numeric planet column over all years, with one line for each planet owned by the
 * player chosen in the combo box, all in that player's color and labeled with the planet name at
 * the last year. getColumns offers the numeric planet columns as choices. drawChart makes two
 * passes over the planet rows: the first finds the widest name and the largest owned value, which
 * fix the margins and scale, and the second draws the lines after the gridlines and year markers.
 * Ownership is matched case-insensitively against the combo box text, and a subtitle names the
 * planets' current year.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.data.PlayerModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class PlayerAllPlanetsLineChart extends LineChart
{
  public PlayerAllPlanetsLineChart ()
  {
    super();
  }

  public String getName ()
  {
    return "Single Player All Planets Line Chart";
  }

  public String getDescription ()
  {
    return "A line chart that shows one stat for all planets for one player for all years";
  }

  public boolean isTimelineAvailable ()
  {
    return true;
  }

  public Vector getColumns ()
  {
    Vector columns = new Vector();

    // Only columns from the first data column onward whose declared type is Number or a subclass
    // are listed, by name.
    for (int i = planets.getFirstDataColumnIndex(); 
         i < planets.getColumnCount(); i ++)
    {
      if (Number.class.isAssignableFrom(planets.getColumnType(i)))
        columns.addElement(planets.getColumnName(i));
    }

    return columns;
  }

  public void drawChart (Graphics2D g, Dimension size,
                         Color fg, Color bg)
  {
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    // The owner is matched by the combo box text; the combo index is kept only to look up the line
    // color.
    String chartOwner = playerCombo.getSelectedItem().toString();

    // Unlike LineChart, the check here is on columnIndex, and the column index comes from the
    // planet model rather than the player model.
    if (columnIndex == -1)
    {
      columnIndex = planets.getColumnIndex(columnCombo.getSelectedItem().toString());
      playerIndex = playerCombo.getSelectedIndex();
    }

    int max = 0;
    int[] years = players.getYears();

    // widest string
    int maxStringWidth = 0;

    g.setFont(LABEL_FONT);
    FontMetrics fm = g.getFontMetrics(LABEL_FONT);
    for (int i = 0; i < planets.getRowCount(); i ++)
    {
      // Column 4 of a planet row is compared as the owner, and column 1 is used as the label.
      String owner = (String) planets.getValueAt(i, 4);
      String name = (String) planets.getValueAt(i, 1);
      // The names of all planets are measured, owned or not, so the right margin fits any end
      // label.
      maxStringWidth = Math.max(SwingUtilities.computeStringWidth(fm, name),
                                maxStringWidth);

      if (chartOwner.equalsIgnoreCase(owner))
        for (int j = 0; j < years.length; j ++)
        {
          Number val = (Number) planets.getValueAtYear(i, 
                                                     columnIndex, j);
          max = Math.max(max, (val == null ? 0 : val.intValue()));
        }
    }
    // round up to the next 10
    max = (max + 10) / 10 * 10;

    // 60 px are kept below the plot, 10 more than LineChart, because the x-axis title is drawn 45
    // px under the axis.
    int chartTop = 40 + g.getFontMetrics(TITLE_FONT).getHeight() / 2,
        chartBottom = size.height - 60;
    int maxLabelWidth = SwingUtilities.computeStringWidth(
                          fm, decimalFormat.format(max));

    // The left margin fits the widest tick label plus one label-font height for the rotated y-axis
    // title drawn at x 0, with no 40 px minimum; the right margin fits the widest planet name plus
    // 10 px.
    int chartLeft = maxLabelWidth + 10 + fm.getHeight(),
        chartRight = size.width - (maxStringWidth + 10);

    int chartHeight = chartBottom - chartTop,
        chartWidth = chartRight - chartLeft;

    // After the rounding, max is at least 10 (0 becomes 10 and 95 becomes 100), so the scale is
    // finite.
    float lineScale = (float) (chartHeight - 20) / (float) max;
    // A single year counts as one interval.
    int barWidth = chartWidth / Math.max(1, years.length - 1);

    // The right edge snaps to the last year column, e.g. a width of 500 over 3 years gives
    // barWidth 250 and a right edge 500 px from chartLeft.
    chartRight = chartLeft + ((years.length - 1) * barWidth);

    int tickMarks = 5;
    g.setColor(Color.gray);
    for (int i = 1; i <= tickMarks; i ++)
    {
      // how big should the segments be
      int tick = (int) ((float) i * (float) max / (float) tickMarks);
      int y = chartBottom - (int) (lineScale * tick);
      g.drawLine(chartLeft, y, chartRight, y);

      String label = decimalFormat.format(tick);
      g.drawString(label, chartLeft
                   - SwingUtilities.computeStringWidth(fm, label) - 5,
                   y + fm.getHeight() / 2);
    }

    // The top moves to where the max tick lands only after the gridlines are drawn; the ticks
    // depend only on chartBottom, so this order leaves them unchanged.
    chartTop = chartBottom - (int) ((float)max * lineScale);

    g.drawLine(chartRight, chartTop, chartRight, chartBottom);
    int x = chartLeft;
    for (int i = 0; i < years.length; i ++)
    {
      String label = String.valueOf(years[i]);
      g.drawString(label,
                   x - SwingUtilities.computeStringWidth(fm, label) / 2,
                   chartBottom + 20);

      g.drawLine(x, chartTop, x, chartBottom);
      x += barWidth;
    }


    Stroke defaultStroke = g.getStroke();
    g.setStroke(lineStroke);
    // Every owned planet's line uses the player's color, so only the end labels tell the planets
    // apart.
    g.setColor((Color) players.getValueAt(playerIndex, PlayerModel.PLAYER_COLOR));
    for (int planetIndex = 0; planetIndex < planets.getRowCount();
         planetIndex ++)
    {
      x = chartLeft;
      int y = 0;
      // The first point never draws a segment because i is 0, so these starting values are never
      // drawn from.
      int lastX = x,
          lastY = y;

      String owner = (String) planets.getValueAt(planetIndex, 4);
      if (chartOwner.equalsIgnoreCase(owner))
      {
        for (int i = 0; i < years.length; i ++)
        {
          Number number = (Number) planets.getValueAtYear(planetIndex,
                                                       columnIndex, i);
          // Negative and missing values both become 0, and a point at 0 gets no segment leading
          // into it, which leaves a gap before the next nonzero year.
          int value = Math.max(0, number == null ? 0 : number.intValue());

          int lineHeight = (int) ((float) value * lineScale);
          y = chartBottom - lineHeight - 2;

          if (value > 0 && i > 0)
            g.drawLine(lastX, lastY, x, y);

          // The name is drawn 5 px right of the final point, at its height, inside the margin
          // reserved from maxStringWidth.
          if (i == years.length - 1)
          {
            String label = (String) planets.getValueAt(planetIndex, 1);
            g.drawString(label, x + 5, y);
          }

          lastX = x;
          lastY = y;
          x += barWidth;
        }
      }

      x = chartLeft + barWidth;
    }

    g.setFont(AXIS_FONT);
    fm = g.getFontMetrics(AXIS_FONT);

    g.setStroke(defaultStroke);
    g.setColor(fg);
    g.drawLine(chartLeft, chartBottom, chartRight, chartBottom);
    g.drawLine(chartLeft, chartTop, chartLeft, chartBottom);

    // Text antialiasing stays off for the tick, year and planet labels and is turned on only for
    // the titles below.
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    // title
    g.setFont(TITLE_FONT);
    fm = g.getFontMetrics(TITLE_FONT);
    String text = getTitle();
    x = size.width / 2 - SwingUtilities.computeStringWidth(fm, text) / 2;
    int y = 20 + fm.getHeight() / 2;

    g.drawString(text, x, y);

    // subtitle
    g.setFont(AXIS_FONT);
    fm = g.getFontMetrics(AXIS_FONT);
    text = new StringBuffer("For Planets owned in ")
                 .append(planets.getCurrentYear())
                 .toString();
    x = size.width / 2 - SwingUtilities.computeStringWidth(fm, text) / 2;
    // The subtitle sits one axis-font height below the title's baseline.
    y += fm.getHeight();
    g.drawString(text, x, y);

    // y-axis title
    text = planets.getColumnName(columnIndex);
    int mid = chartTop + (chartHeight / 2);
    // The y-axis title is the planet column name, drawn at the left edge and centered on the
    // plot's middle less 20 px.
    StrategistChartPane.drawRotatedString(g, fm, text, 0,
        mid - SwingUtilities.computeStringWidth(fm, text) / 2 - 20);

    // x-axis title
    text = "Year";
    mid = chartLeft + (chartWidth / 2);
    g.drawString(text, mid - SwingUtilities.computeStringWidth(fm, text) / 2,
                 chartBottom + 45);
  }

  protected final static BasicStroke lineStroke = new BasicStroke(2.0f);
}
