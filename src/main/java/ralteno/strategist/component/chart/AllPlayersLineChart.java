/*
 * Plots one line per player across every year for the column chosen in the inherited creation UI,
 * reusing the parent's title field, data wiring, fonts and formatter. drawChart finds the
 * all-years maximum and rounds it up, then sizes the left margin to the widest tick label. It
 * draws gray gridlines and year divisions first, then the colored player lines, axes and titles.
 * Because the whole time range is shown at once, the chart reports no timeline use.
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

/**
 * Chart to display a stat for all players for all years
 */
public class AllPlayersLineChart extends AllPlayersBarChart {

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                       P A T T E R N S                               //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    public AllPlayersLineChart() {
    }

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                          M E T H O D S                              //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////
    // chart info methods
    ///////////////////////////////////////////

    public String getName() {
        return "All Players Line Chart";
    }

    public String getDescription() {
        return "A line chart that shows one stat for all players for all years";
    }

    public boolean isTimelineAvailable() {
        // False since every year is plotted at once and the current year index is never read.
        return false;
    }

    ///////////////////////////////////////////
    // drawing method
    ///////////////////////////////////////////

    public void drawChart(Graphics2D g, Dimension size, Color fg, Color bg) {

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);  

        // Same one-time lookup as the parent, so later combo changes leave columnIndex as it is.
        if (columnIndex == -1)
            columnIndex = players.getColumnIndex(
                columnCombo.getSelectedItem().toString());

        // get max value
        int max = 0;
        int[] years = players.getYears();
        for (int i = 0; i < players.getRowCount(); i++) {
            for (int j = 0; j < years.length; j++) {
                Number val = (Number)players.getValueAtYear(i, columnIndex, j);
                max = Math.max(max, (val == null ? 0 : val.intValue()));
            }
        }
        // normalize max
        max = ((max + 10)/10)*10;

        FontMetrics fm = g.getFontMetrics(TITLE_FONT);

        // draw axes and labels
        int chartTop = 40 + fm.getHeight()/2;
        int chartBottom = size.height - 60;

        // compute chart's x offset
        g.setFont(LABEL_FONT);
        fm = g.getFontMetrics(LABEL_FONT);
        // The top tick label, max itself, is the widest, so its width sets the left margin: a 30
        // pixel label keeps the minimum of 40, and a 45 pixel label moves the axis to 55.
        int maxLabelWidth = SwingUtilities.computeStringWidth(fm,
            decimalFormat.format(max));
        int chartLeft = Math.max(40, maxLabelWidth + 10);
        int chartRight = size.width - 40;

        // compute scales and such
        int chartHeight = chartBottom - chartTop;
        int chartWidth = chartRight - chartLeft;
        float lineScale = (float)(chartHeight - 20) / (float)max;
        // There is one interval between each pair of neighbouring years. For example, chartWidth
        // 700 with 8 years gives 7 intervals of 100. A single year counts as one interval.
        int barWidth = chartWidth / Math.max(1, years.length - 1);
        // Snaps the right edge onto the last year's position and drops the division remainder:
        // chartWidth 705 over 8 years gives steps of 100 and chartRight at chartLeft + 700. With
        // one year the right edge equals the left.
        chartRight = chartLeft + (years.length - 1) * barWidth;

        // draw y-axis labels
        int tickMarks = 5;
        g.setColor(Color.gray);
        for (int i = 1; i <= tickMarks; i++) {
            // Five evenly spaced ticks from max / 5 up to max, e.g. 10, 20, 30, 40 and 50 for max
            // 50.
            int tick = (int)((float)i * (float)max / (float)tickMarks);
            int y = chartBottom - (int)(lineScale * tick);
            g.drawLine(chartLeft, y, chartRight, y);
            String label = decimalFormat.format(tick);
            // Labels are right-aligned 5 pixels left of the axis and lowered by half a font height
            // so they sit beside their gridline.
            g.drawString(label,
                chartLeft - SwingUtilities.computeStringWidth(fm, label) - 5,
                y + fm.getHeight()/2);
        }
        // Moves the top to the pixel of the highest gridline, so the vertical lines and the y axis
        // stop there rather than 20 pixels above it.
        chartTop = chartBottom - (int)(max * lineScale);
        g.drawLine(chartRight, chartTop, chartRight, chartBottom);

        // draw year division lines and labels
        int x = chartLeft;
        // Each year gets a centered label 20 pixels below the axis and a vertical gray line at its
        // x, stepping by barWidth.
        for (int i = 0; i < years.length; i++) {
            String label = String.valueOf(years[i]);
            g.drawString(label,
                x - SwingUtilities.computeStringWidth(fm, label)/2,
                chartBottom + 20);
            g.drawLine(x, chartTop, x, chartBottom);
            x += barWidth;
        }

        // draw lines
        Stroke defaultStroke = g.getStroke();
        // The 2 pixel stroke is restored after the player lines so the axes keep the original
        // width.
        g.setStroke(lineStroke);

        for (int playerIndex = 0; playerIndex < players.getRowCount();
            playerIndex++) {

            x = chartLeft;
            int y = 0;
            int lastX = x;
            int lastY = y;
            g.setColor((Color)players.getValueAt(playerIndex, PlayerModel.PLAYER_COLOR));

            for (int i = 0; i < years.length; i++) {

                Number number = (Number)players.getValueAtYear(playerIndex,
                    columnIndex, i);
                int value = (number == null ? 0 : number.intValue());
                int lineHeight = (int)((float)value * lineScale);
                y = chartBottom - lineHeight - 2;

                // A segment into a point is drawn only when that point's value is positive. A zero
                // or missing value sits 2 pixels above the axis and still becomes lastX and lastY,
                // so the next positive point draws up from that baseline.
                if (value > 0 && i > 0)
                    g.drawLine(lastX, lastY, x, y);
                // The player's name is drawn with its baseline starting at the final year's point.
                if (i == years.length - 1) {
                    String label = (String)players.getValueAt(playerIndex, PlayerModel.PLAYER_NAME);
                    g.drawString(label, x, y);
                }

                lastX = x;
                lastY = y;
                x += barWidth;
            }
        }

        g.setStroke(defaultStroke);

        // draw axes
        g.setColor(fg);
        g.drawLine(chartLeft, chartBottom, chartRight, chartBottom);
        g.drawLine(chartLeft, chartTop, chartLeft, chartBottom);

        // draw title
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(TITLE_FONT);
        fm = g.getFontMetrics(TITLE_FONT);
        String text = getTitle();
        x = size.width/2 - SwingUtilities.computeStringWidth(fm, text)/2;
        int y = 20 + fm.getHeight()/2;
        g.drawString(text, x, y);

        // draw y-axis title
        g.setFont(AXIS_FONT);
        fm = g.getFontMetrics(AXIS_FONT);
        text = players.getColumnName(columnIndex);
        int mid = chartTop + chartHeight/2;
        // 45 pixels rather than 40 left of the axis, measured from the possibly widened chartLeft.
        StrategistChartPane.drawRotatedString(g, fm, text, chartLeft - 45,
            mid - SwingUtilities.computeStringWidth(fm, text)/2 - 20);

        // draw x-axis title
        text = "Year";
        // Centered with chartWidth from before chartRight was snapped, so it can sit slightly
        // right of the middle of the plotted span.
        mid = chartLeft + chartWidth/2;
        g.drawString(text,
            mid - SwingUtilities.computeStringWidth(fm, text)/2,
            chartBottom + 45);
    }

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                  D A T A   M E M B E R S                            //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    protected static final BasicStroke lineStroke = new BasicStroke(2);
}
