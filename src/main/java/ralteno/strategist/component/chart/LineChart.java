/*
 * Plots one numeric column of one player as a line across every year, using the player model,
 * combo boxes, fonts and number format inherited from BarChart. drawChart first takes the player
 * and column from the combo boxes if no player is chosen yet. It then collects one value per year
 * and their maximum, and derives the plot area from the panel size and font metrics. Finally it
 * draws gridlines with tick labels, a vertical line and label for each year, the thick line in the
 * player's color, the axes, the title and the axis titles.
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

import javax.swing.SwingUtilities;

public class LineChart extends BarChart
{
  public LineChart ()
  {
    super();
  }

  public String getName ()
  {
    return "Line Chart";
  }

  public String getDescription ()
  {
    return "A line chart that shows one stat for one player over time";
  }

  public boolean isTimelineAvailable ()
  {
    return false;
  }

  public void drawChart (Graphics2D g, Dimension size,
                         Color fg, Color bg)
  {
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

    int[] years = players.getYears();

    // A playerIndex of -1 means nothing is chosen yet, and only then are both indices read from
    // the combo boxes; once it is set, this branch is skipped.
    if (playerIndex == -1)
    {
      playerIndex = playerCombo.getSelectedIndex();
      columnIndex = players.getColumnIndex(
                      columnCombo.getSelectedItem().toString());
    }

    int max = 0;
    int[] values = new int[years.length];
    for (int i = 0; i < years.length; i ++)
    {
      Number val = (Number) players.getValueAtYear(playerIndex, 
                                                   columnIndex, i);
      // Missing values count as 0, and max starts at 0, so it is never negative.
      values[i] = val == null? 0 : val.intValue();

      max = Math.max(max, values[i]);
    }
    // round up to the next 10
    max = (max + 10) / 10 * 10;

    FontMetrics fm = g.getFontMetrics(TITLE_FONT);

    // The plot top sits below the title, whose height comes from TITLE_FONT, and 50 px are kept
    // below the plot for the year labels and the x-axis title.
    int chartTop = 40 + fm.getHeight() / 2,
        chartBottom = size.height - 50;
    g.setFont(LABEL_FONT);
    fm = g.getFontMetrics(LABEL_FONT);
    int maxLabelWidth = SwingUtilities.computeStringWidth(
                          fm, decimalFormat.format(max));

    // The left margin must fit the widest tick label, which is the formatted max, and is never
    // under 40 px.
    int chartLeft = Math.max(40, maxLabelWidth + 10),
        chartRight = size.width - 40;

    int chartHeight = chartBottom - chartTop,
        chartWidth = chartRight - chartLeft;

    // The rounding above always leaves max at least 10 (37 becomes 40, an exact 40 becomes 50, 0
    // becomes 10), so this division is finite; the 20 px taken off leave headroom, e.g. a height
    // of 300 and max 40 give 7 px per unit.
    float lineScale = (float) (chartHeight - 20) / (float) max;
    // A single year counts as one interval.
    int barWidth = chartWidth / Math.max(1, years.length - 1);

    // n years give n - 1 intervals, e.g. a width of 600 and 4 years give barWidth 200; the right
    // edge snaps to the last year, so the integer remainder is dropped, and with a single year it
    // equals chartLeft.
    chartRight = chartLeft + ((years.length - 1) * barWidth);
    // Moving the top down to max * lineScale puts the top gridline, whose tick is max, on
    // chartTop, about 20 px below the first estimate.
    chartTop = chartBottom - (int) ((float)max * lineScale);

    g.drawLine(chartRight, chartTop, chartRight, chartBottom);

    int tickMarks = 5;
    g.setColor(Color.gray);
    for (int i = 1; i <= tickMarks; i ++)
    {
      // how big should the segments be
      int tick = (int) ((float) i * (float) max / (float) tickMarks);
      // With max 40 the five ticks are 8, 16, 24, 32 and 40, and each label is right-aligned 5 px
      // left of the axis.
      int y = chartBottom - (int) (lineScale * tick);
      g.drawLine(chartLeft, y, chartRight, y);

      String label = decimalFormat.format(tick);
      g.drawString(label, chartLeft
                   - SwingUtilities.computeStringWidth(fm, label) - 5,
                   y + fm.getHeight() / 2);
    }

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
    g.setColor((Color) players.getValueAt(playerIndex, PlayerModel.PLAYER_COLOR));
    x = chartLeft;
    int lastX = 0,
        lastY = 0;
    for (int i = 0; i < years.length; i ++)
    {
      int lineHeight = (int) ((float) values[i] * lineScale);
      int y = chartBottom - lineHeight - 2;

      // lastX and lastY advance every year, so a year whose value is 0 or less breaks the line: no
      // segment leads into it, and the next segment starts from its point on the baseline.
      if (values[i] > 0 && i > 0)
        g.drawLine(lastX, lastY, x, y);

      lastX = x;
      lastY = y;
      x += barWidth;
    }

    g.setColor(fg);
    g.setStroke(defaultStroke);
    g.drawLine(chartLeft, chartBottom, chartRight, chartBottom);
    g.drawLine(chartLeft, chartTop, chartLeft, chartBottom);

    // Text antialiasing stayed off for the tick and year labels and is turned on here for the
    // title and axis titles.
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    // title
    g.setFont(TITLE_FONT);
    fm = g.getFontMetrics(TITLE_FONT);
    String text = getTitle();
    x = size.width / 2 - SwingUtilities.computeStringWidth(fm, text) / 2;
    int y = 20 + fm.getHeight() / 2;
    g.drawString(text, x, y);

    // axis titles
    g.setFont(AXIS_FONT);
    fm = g.getFontMetrics(AXIS_FONT);
    text = players.getColumnName(columnIndex);
    int mid = chartTop + (chartHeight / 2);
    // The y-axis title is the column name, placed 40 px left of the axis and shifted up by half
    // its width from the plot's vertical middle.
    StrategistChartPane.drawRotatedString(g, fm, text, chartLeft - 40,
        mid - SwingUtilities.computeStringWidth(fm, text) / 2 - 20);

    text = "Year";
    mid = chartLeft + (chartWidth / 2);
    g.drawString(text, mid - SwingUtilities.computeStringWidth(fm, text) / 2,
                 chartBottom + 35);
  }

  /**
   * The 3 px stroke for the data line is static, so all instances share it; a subclass field with
   * the same name hides it rather than changing what this method uses.
   */
  protected final static BasicStroke lineStroke = new BasicStroke(3.0f);
}
