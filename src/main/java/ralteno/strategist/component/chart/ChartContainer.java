/*
 * Hosts a single Chart in a Swing component. Each paint fills the area with the starmap background
 * from UIManager, applies the starmap rendering hints, then hands the graphics, size and both
 * colors to the chart's drawChart. If drawing throws anything, the stack trace is logged and
 * painted line by line in red, so the failure shows in place of the chart.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.Starmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Chart container pane
 */
public class ChartContainer extends JComponent {

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                       P A T T E R N S                               //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    public ChartContainer(Chart chart) {
        this.chart = chart;
        // paint reads these colors from UIManager again on each call rather than using the
        // component's own settings.
        setBackground(UIManager.getColor(Starmap.STARMAP_BACKGROUND));
        setForeground(UIManager.getColor(Starmap.STARMAP_FOREGROUND));
    }

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                        D R A W I N G                                //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    public void paint(Graphics g) {

        Graphics2D graphics = (Graphics2D)g;
        Color fg = UIManager.getColor(Starmap.STARMAP_FOREGROUND);
        Color bg = UIManager.getColor(Starmap.STARMAP_BACKGROUND);
        // With antialiasing enabled in UIManager, shapes are smoothed but text is not; the charts
        // switch text smoothing themselves.
        if (((Boolean)UIManager.get(Starmap.STARMAP_ANTIALIAS)).booleanValue()) {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);  
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
        int width = getSize().width;
        int height = getSize().height;
        graphics.setColor(bg);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(fg);

        try {
            // Catching Throwable keeps any error raised by a chart or its data model from escaping
            // paint.
            chart.drawChart(graphics, getSize(), fg, bg);
        } catch (Throwable e) {
            String text = new StringBuffer("Could not draw chart:\n\n").append(
                Strategist.getStackTrace(e)).toString();
            Strategist.DEBUG(text);
            try {
                g.setColor(Color.red);
                // StringTokenizer returns no empty tokens, so the blank line after the heading
                // collapses; tabs and carriage returns become spaces before drawing.
                StringTokenizer tokenizer = new StringTokenizer(text, "\n");
                // The first baseline sits 10 pixels down, and each later line one font height
                // below the last.
                int y = 10;
                FontMetrics fm = g.getFontMetrics(g.getFont());
                while (tokenizer.hasMoreTokens()) {
                    String t = tokenizer.nextToken().replace('\r', ' ');
                    t = t.replace('\t', ' ');
                    g.drawString(t, 10, y);
                    y += fm.getHeight();
                }

            } catch (Exception ex) {
                // Errors while drawing the message itself are only logged.
                Strategist.DEBUG(ex);
            }
        }
    }

    public void update(Graphics g) {
        // paint already fills the whole area, so no separate clearing is needed here.
        paint(g);
    }

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                  D A T A   M E M B E R S                            //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    protected final Chart chart;
}
