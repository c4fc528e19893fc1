/*
 * Draws one player's chosen numeric column as a bar per year. getCreationUI needs setData first,
 * since the player and column combos come from the player model. drawChart needs those combos: it
 * reads both selections on its first call and keeps them. Unlike the all-players charts, the scale
 * comes only from this player's values, and the x axis lists years. The title text field is shared
 * by the creation UI, setTitle and getTitle.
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
 * Chart to display a stat for a single player over time
 */
public class BarChart implements Chart {

    /////////////////////////////////////////////////////////////////////////
    //                                                                     //
    //                       P A T T E R N S                               //
    //                                                                     //
    /////////////////////////////////////////////////////////////////////////

    public BarChart() {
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
        return "Bar Chart";
    }

    public String getDescription() {
        return "A bar chart that shows one stat for one player over time";
    }

    public boolean isTimelineAvailable() {
        return true;
    }

    /**
     * Lists only numeric columns, because drawChart casts values to Number.
     */
    public Vector getColumns() {

        // A fresh Vector is built on each call, in the model's column order.
        Vector columns = new Vector();

        for (int i=0; i < players.getColumnCount(); i++) {
            if (Number.class.isAssignableFrom(players.getColumnType(i)))
                columns.addElement(players.getColumnName(i));
        }
        return columns;
    }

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
        label = new JLabel("Chart Player:");
        label.setPreferredSize(labelSize);
        p.add(label, BorderLayout.WEST);
        // The combo comes from the player model. Selecting index 0 picks the first player and
        // needs at least one, since JComboBox rejects an index past its size.
        playerCombo = players.getPlayerCombo(false);
        playerCombo.setSelectedIndex(0);
        p.add(playerCombo, BorderLayout.CENTER);
        content.add(p);

        p = new JPanel(new BorderLayout(5, 5));
        label = new JLabel("Chart Column:");
        label.setPreferredSize(labelSize);
        p.add(label, BorderLayout.WEST);
        columnCombo = new JComboBox(getColumns());
        p.add(columnCombo, BorderLayout.CENTER);
        content.add(p);

        // Titles the chart from both selections, e.g. player "Blue" and column "Ships" give "Blue
        // Ships over Time"; a change in either combo rewrites it.
        ItemListener itemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    chartNameField.setText(
                        playerCombo.getSelectedItem() + " " +
                        columnCombo.getSelectedItem() + " over Time");
                }
            };

        playerCombo.addItemListener(itemListener);
        columnCombo.addItemListener(itemListener);
        // Seeds the title from the initial selections; the event argument is unused, so null is
        // fine.
        itemListener.itemStateChanged(null);

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.add(content, BorderLayout.NORTH);
        wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return wrapper;
    }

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

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);  

        int[] years = players.getYears();
        // Both indices are read together but keyed only on playerIndex, so once set neither
        // follows later combo changes. The combo index is used directly as the row in the player
        // model.
        if (playerIndex == -1) {
            playerIndex = playerCombo.getSelectedIndex();
            columnIndex = players.getColumnIndex(
                columnCombo.getSelectedItem().toString());
        }

        // get current values
        int[] values = new int[years.length];
        int max = 0;
        // Missing cells count as 0. Since max starts at 0, it stays 0 if every value is 0 or
        // negative.
        for (int i = 0; i < years.length; i++) {
            Number val = (Number)players.getValueAtYear(playerIndex,
                columnIndex, i);
            values[i] = (val == null ? 0 : val.intValue());
            max = Math.max(max, values[i]);
        }

        FontMetrics fm = g.getFontMetrics(TITLE_FONT);

        // draw bars
        int chartLeft = 40;
        int chartRight = size.width - 40;
        int chartTop = 40 + fm.getHeight()/2;
        int chartBottom = size.height - 40;
        int chartHeight = chartBottom - chartTop;
        int chartWidth = chartRight - chartLeft;
        // Two widths per year, one for the bar and one for the gap: chartWidth 760 with 5 years
        // gives 760 / 10 = 76.
        int barWidth = chartWidth / (2 * years.length);
        // Scaled to this player's own maximum, leaving 20 pixels for value labels; e.g.
        // chartHeight 300 and max 70 give 280 / 70 = 4 pixels per unit.
        float barScale = (float)(chartHeight - 20) / (float)max;
        g.setFont(LABEL_FONT);
        fm = g.getFontMetrics(LABEL_FONT);
        int x = chartLeft + barWidth;
        int y = 0;
        for (int i = 0; i < years.length; i++) {
            int barHeight = (int)((float)values[i] * barScale);
            y = chartBottom - barHeight - 2;
            // Only positive values get a filled bar in the player's color, outlined in fg; every
            // year still gets its year and value labels.
            if (values[i] > 0) {
                g.setColor((Color)players.getValueAt(playerIndex, PlayerModel.PLAYER_COLOR));
                g.fillRect(x, y, barWidth, barHeight);
                g.setColor(fg);
                g.drawRect(x, y, barWidth, barHeight);
            }
            // Year labels are centered under each bar 15 pixels below the axis, and value labels 5
            // pixels above the bar top.
            String label = String.valueOf(years[i]);
            g.drawString(label,
                x + barWidth/2 - SwingUtilities.computeStringWidth(fm, label)/2,
                chartBottom + 15);
            label = decimalFormat.format(values[i]);
            g.drawString(label,
                x + barWidth/2 - SwingUtilities.computeStringWidth(fm, label)/2,
                y - 5);
            x += barWidth * 2;
        }
        g.setFont(AXIS_FONT);
        fm = g.getFontMetrics(AXIS_FONT);

        // draw axes
        g.setColor(fg);
        g.drawLine(chartLeft, chartBottom, chartRight, chartBottom);
        g.drawLine(chartLeft, chartTop, chartLeft, chartBottom);

        // Titles are antialiased, while the bar labels above were not.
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
        // The y axis title is just the column name, with no year, since every year is shown.
        text = players.getColumnName(columnIndex);
        int mid = chartTop + chartHeight/2;
        StrategistChartPane.drawRotatedString(g, fm, text, chartLeft - 40,
            mid - SwingUtilities.computeStringWidth(fm, text)/2 - 20);

        // draw x-axis title
        text = "Year";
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
        // Grouping adds separators, e.g. 12345 prints as 12,345 under an English locale; this
        // formatter is shared by every BarChart.
        decimalFormat.setGroupingUsed(true);
    }
    protected static final Font TITLE_FONT  = new Font("dialog", Font.BOLD, 26);
    protected static final Font AXIS_FONT   = new Font("dialog", Font.BOLD, 18);
    protected static final Font LABEL_FONT  = new Font("dialog", Font.PLAIN, 12);

    protected StrategistData data;
    protected PlanetModel planets;
    protected PlayerModel players;

    protected JComboBox playerCombo;
    protected JComboBox columnCombo;
    protected JTextField chartNameField = new JTextField("Chart Name");
    /**
     * -1 until the first draw copies the combo selection; columnIndex is set in the same step.
     */
    protected int playerIndex = -1;
    protected int columnIndex = -1;
}
