/*
 * Draws one numeric player column as a bar per player for the player model's current year, so the
 * picture changes as the timeline moves. setData must run first, because getCreationUI reads the
 * player model to build its column list. getCreationUI must run before drawChart, because the
 * first draw resolves the chosen column from that combo. The chart title lives in a text field
 * that the creation UI shows and that setTitle and getTitle share. drawChart fixes its vertical
 * scale from the largest value across all years, then lays out bars, labels, axes and titles with
 * fixed pixel margins.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.PlayerModel;
import ralteno.strategist.data.StrategistData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Chart to display a stat for all players for a single year
 */
public class AllPlayersBarChart implements Chart {

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                       P A T T E R N S                               //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    public AllPlayersBarChart() {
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
        return "All Players Bar Chart";
    }

    public String getDescription() {
        return "A bar chart that shows one stat for all players for one year." +
            "<br>This chart updates with the timeline";
    }

    /**
     * True because drawChart reads the player model's current year index, so what is drawn depends
     * on where the timeline stands.
     */
    public boolean isTimelineAvailable() {
        return true;
    }

    /**
     * Builds a form holding the shared title field and a combo of column names; players must
     * already be set by setData. Each call makes a new combo and replaces columnCombo.
     */
    public JComponent getCreationUI() {

        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        JPanel p = new JPanel(new BorderLayout(5, 5));
        JLabel label = new JLabel("Chart Name:");
        Dimension labelSize = new Dimension(100, 24);
        label.setPreferredSize(labelSize);
        p.add(label, BorderLayout.WEST);
        p.add(chartNameField, BorderLayout.CENTER);
        content.add(p);

        p = new JPanel(new BorderLayout(5, 5));
        label = new JLabel("Chart Column:");
        label.setPreferredSize(labelSize);
        p.add(label, BorderLayout.WEST);

        // Only columns whose type is a Number subclass are offered, since drawChart casts every
        // cell of the chosen column to Number.
        Vector columns = new Vector();

        for (int i=0; i < players.getColumnCount(); i++) {
            if (Number.class.isAssignableFrom(players.getColumnType(i)))
                columns.addElement(players.getColumnName(i));
        }

        columnCombo = new JComboBox(columns);
        p.add(columnCombo, BorderLayout.CENTER);
        content.add(p);

        // Renames the chart after the chosen column, e.g. picking "Ships" sets the title to "Ships
        // Chart", overwriting any title typed or set before.
        ItemListener itemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    chartNameField.setText(
                        columnCombo.getSelectedItem() + " Chart");
                }
            };

        columnCombo.addItemListener(itemListener);
        // Called once by hand so the title matches the initial selection; the listener ignores its
        // event, so null is accepted. With an empty list the title becomes "null Chart".
        itemListener.itemStateChanged(null);

        // Placing the rows in NORTH keeps them at their preferred height instead of stretching
        // them over the available space.
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(content, BorderLayout.NORTH);
        wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return wrapper;
    }

    /**
     * Keeps the data and takes from it the planet model, and from that the player model that every
     * other method reads.
     */
    public void setData(StrategistData data) {
        this.data = data;
        planets = data.getPlanetTableModel();
        players = planets.getPlayerModel();
    }

    public void setTitle(String title) {
        chartNameField.setText(title);
    }

    public String getTitle() {
        return chartNameField.getText();
    }

    ///////////////////////////////////////////
    // drawing method
    ///////////////////////////////////////////

    public void drawChart(Graphics2D g, Dimension size, Color fg, Color bg) {

        // Text antialiasing stays off for the small bar labels and is switched on later only for
        // the axis and chart titles.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);  

        // The column is looked up only while columnIndex is still -1, so later draws keep the
        // first selection's index even if the combo changes.
        int yearIndex = players.getCurrentYearIndex();
        if (columnIndex == -1)
            columnIndex = players.getColumnIndex(
                columnCombo.getSelectedItem().toString());

        // get current values
        int[] values = new int[players.getRowCount()];
        // Missing cells count as 0, so such a player still gets a name and a "0" label but no bar.
        for (int i = 0; i < values.length; i++) {
            Number val = (Number)players.getValueAtYear(i, columnIndex,
                yearIndex);
            values[i] = val == null ? 0 : val.intValue();
        }

        // get max value
        int max = 0;
        // The maximum spans every year, not just the current one, so the bar scale holds steady as
        // the timeline moves and heights compare across years. Starting at 0 means negative values
        // never raise it.
        int[] years = players.getYears();
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < years.length; j++) {
                Number val = (Number)players.getValueAtYear(i, columnIndex, j);
                max = Math.max(max, (val == null ? 0 : val.intValue()));
            }
        }

        // Title font metrics serve only to reserve room at the top: the plot starts 40 pixels plus
        // half the title's height down.
        FontMetrics fm = g.getFontMetrics(TITLE_FONT);

        // draw bars
        int chartLeft = 40;
        int chartRight = size.width - 40;
        int chartTop = 40 + fm.getHeight()/2;
        int chartBottom = size.height - 40;
        int chartHeight = chartBottom - chartTop;
        int chartWidth = chartRight - chartLeft;
        // Each player gets two bar widths, one for the bar and one for the gap. For example, width
        // 840 gives chartWidth 760; with 4 players that is 760 / 8 = 95. With no players there is
        // no bar, and the width is taken as for one.
        int barWidth = chartWidth / Math.max(2, 2 * values.length);
        // Pixels per unit, leaving 20 pixels of headroom for value labels; e.g. chartHeight 500
        // and max 240 give 480 / 240 = 2.
        float barScale = (float)(chartHeight - 20) / (float)max;

        g.setFont(LABEL_FONT);
        fm = g.getFontMetrics(LABEL_FONT);
        int x = chartLeft + barWidth;
        int y = 0;
        for (int i = 0; i < values.length; i++) {
            // With scale 2, a value of 120 gives a 240 pixel bar whose top sits 242 pixels above
            // chartBottom; the extra 2 pixels keep the bar clear of the x axis. Only positive
            // values get a filled bar in the player's color, outlined in fg.
            int barHeight = (int)((float)values[i] * barScale);
            y = chartBottom - barHeight - 2;
            if (values[i] > 0) {
                g.setColor((Color)players.getValueAt(i, PlayerModel.PLAYER_COLOR));
                g.fillRect(x, y, barWidth, barHeight);
                g.setColor(fg);
                g.drawRect(x, y, barWidth, barHeight);
            }
            String label = (String)players.getValueAt(i, PlayerModel.PLAYER_NAME);
            // The name is centered under the bar 15 pixels below the axis; the value is centered 5
            // pixels above the bar top, or above the axis for zero.
            g.drawString(label,
                x + barWidth/2 - SwingUtilities.computeStringWidth(fm, label)/2,
                chartBottom + 15);
            label = decimalFormat.format(values[i]);
            g.drawString(label,
                x + barWidth/2 - SwingUtilities.computeStringWidth(fm, label)/2,
                y - 5);
            // Stepping two widths leaves a one-width gap between bars, matching the first bar's
            // offset of one width from chartLeft.
            x += barWidth * 2;
        }
        g.setFont(AXIS_FONT);
        fm = g.getFontMetrics(AXIS_FONT);

        // draw axes
        g.setColor(fg);
        g.drawLine(chartLeft, chartBottom, chartRight, chartBottom);
        g.drawLine(chartLeft, chartTop, chartLeft, chartBottom);

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // draw title
        g.setFont(TITLE_FONT);
        fm = g.getFontMetrics(TITLE_FONT);
        String text = getTitle();
        x = size.width/2 - SwingUtilities.computeStringWidth(fm, text)/2;
        y = 20 + fm.getHeight()/2;
        g.drawString(text, x, y);

        // draw y-axis title
        g.setFont(AXIS_FONT);
        fm = g.getFontMetrics(AXIS_FONT);
        // The y axis title is the column name followed by " in " and the current year.
        text = new StringBuffer(String.valueOf(players.getColumnName(
            columnIndex))).append(" in ").append(String.valueOf(
                players.getCurrentYear())).toString();
        int mid = chartTop + chartHeight/2;
        // Passes an x 40 pixels left of the axis and a y that is the plot's vertical middle less
        // half the text width and a further 20.
        StrategistChartPane.drawRotatedString(g, fm, text, chartLeft - 40,
            mid - SwingUtilities.computeStringWidth(fm, text)/2 - 20);

        // draw x-axis title
        text = "Player";
        mid = chartLeft + chartWidth/2;
        g.drawString(text,
            mid - SwingUtilities.computeStringWidth(fm, text)/2,
            chartBottom + 35);
    }

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                  D A T A   M E M B E R S                            //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    protected static DecimalFormat decimalFormat = new DecimalFormat();
    static {
        // Grouping makes large numbers show separators, e.g. 12345 prints as 12,345 under an
        // English locale. The formatter is static and shared by every instance.
        decimalFormat.setGroupingUsed(true);
    }
    protected static final Font TITLE_FONT  = new Font("dialog", Font.BOLD, 26);
    protected static final Font AXIS_FONT   = new Font("dialog", Font.BOLD, 18);
    protected static final Font LABEL_FONT  = new Font("dialog", Font.PLAIN, 12);

    protected StrategistData data;
    protected PlanetModel planets;
    protected PlayerModel players;

    protected JComboBox columnCombo;
    /**
     * Created with the object, so setTitle and getTitle work before any creation UI exists.
     */
    protected JTextField chartNameField = new JTextField("Chart Name");
    /**
     * -1 means the column has not yet been looked up from columnCombo.
     */
    protected int columnIndex = -1;
}
