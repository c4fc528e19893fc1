package ralteno.strategist.component.chart;

import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * An interface for drawing data charts
 */
public interface Chart {

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                          M E T H O D S                              //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    /** 
     *  Human-readable name and description of the chart
     */
    public String getName();
    /**
     * The description may hold HTML, as the "<br>" in AllPlayersBarChart shows. In the shown
     * implementations setData must come before getCreationUI, and getCreationUI before drawChart,
     * because drawing reads the combos it builds.
     */
    public String getDescription();

    /**
     *  Gets the chart's properties panel
     */
    public JComponent getCreationUI();

    /**
     *  Sets the chart's data
     */
    public void setData(StrategistData data);

    /**
     *  Sets the chart's title
     */
    public void setTitle(String title);

    /**
     *  Gets the chart's title
     */
    public String getTitle();

    /**
     *  Returns true if the chart uses the year dimension
     */
    public boolean isTimelineAvailable();

    /**
     *  Draw the chart
     */
    public void drawChart(Graphics2D g, Dimension size, Color fg, Color bg);
}
