package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A component implementation that parts the container into a top/bottom configuration.
 * The top contains the details about the selected row of the specified table.
 * The bottom contains the specified table.
 * Selecting a row in the table impacts the top panel.
 */
public class StrategistTablePane extends JPanel implements ListSelectionListener, TableModelListener {

    /**
     * Retrieve a new instance of StrategistTablePane.
     * @param defaultIcon
     * @param detailTitle
     * @param listTitle
     * @param tableData
     * @param mainPropertyIndexes
     */
    public StrategistTablePane(Icon defaultIcon, String detailTitle, String listTitle, TableModel tableData, int mainPropertyIndexes[]) {
        // Delegates with no extra component, so nothing is docked below the splitter.
        this(defaultIcon, detailTitle, listTitle, tableData, mainPropertyIndexes, null);
    }

    /**
     * Retrieve a new instance of StrategistTablePane.
     * 
     * @param defaultTopPropertiesIcon
     * @param topPropertiesPanelTitle
     * @param bottomContentPanelTitle
     * @param detailTableData
     * @param defaultTopPropertiesIndexes
     * @param bottomContentPanel
     */
    public StrategistTablePane(Icon defaultTopPropertiesIcon, String topPropertiesPanelTitle, String bottomContentPanelTitle, TableModel detailTableData, int defaultTopPropertiesIndexes[], JComponent bottomContentPanel) {
        // Builds the property table before the header panel, and the split pane after both
        // title-bar panels. Each later step reads what the earlier one set up.
        super(new BorderLayout(0, 0));

        // setup main list table
        mainTable = new StrategistTable(detailTableData, new StringBuffer(String.valueOf(bottomContentPanelTitle)).append(".columns").toString());
        // Main-table data changes repaint the detail table through tableChanged.
        mainTable.getModel().addTableModelListener(this);

        // A null or empty index list becomes {0}, so the header always shows at least the first
        // column of the main table.
        if (defaultTopPropertiesIndexes == null || defaultTopPropertiesIndexes.length == 0) {
            // set default prop style to the first column
            defaultTopPropertiesIndexes = new int[1];
        }

        // set up property panel
        propertyTable = new StrategistTable(new PropertyModel(this, detailTableData), new StringBuffer(String.valueOf(topPropertiesPanelTitle)).append(".columns").toString());
        // propertyTable must already exist here, because createPropertyPanel reads its column 0
        // for the header labels. Column 0 gives column names even while no row is selected.
        JPanel topPropertiesPanel = new JPanel(new BorderLayout(0, 0));
        topPropertiesPanel.add(createPropertyPanel(defaultTopPropertiesIcon, defaultTopPropertiesIndexes), BorderLayout.NORTH);
        topPropertiesPanel.add(new JScrollPane(propertyTable), BorderLayout.CENTER);

        // we always want to be notified when the main table selection changes to
        // update the detail area
        addListSelectionListener(this);

        top = new TitleBarPanel(topPropertiesPanelTitle, topPropertiesPanel, null, null);
        // The top and bottom listeners read splitter and bottom, which are assigned further down.
        // Both must be set before any hide or show event fires.
        top.addHideListener(new TitleBarPanel.HideListener() {

            public void panelHiding(EventObject evt) {
                Strategist.DEBUG("hiding top");

                // remember our divider location
                lastDividerLocation = splitter.getDividerLocation();

                // collapse the top panel down to its title bar
                splitter.setDividerLocation(top.getPreferredSize().height);
                // A zero divider size leaves no divider to drag while the panel is collapsed.
                splitter.setDividerSize(0);

                // if the other panel is hidden, then it isn't docking
                // this one, so this one has to dock it.
                if (bottom.isHidden()) {
                    bottom.showPanel();
                }

            }

            public void panelShowing(EventObject evt) {
                Strategist.DEBUG("showing top");
                if (bottom.isHidden()) {
                    // give the top all the space above the bottom title bar
                    splitter.setDividerLocation(splitter.getSize().height - bottom.getPreferredSize().height);
                } else {
                    // lastDividerLocation is shared by both panels, so this restores the position
                    // saved by whichever panel was hidden last.
                    splitter.setDividerLocation(lastDividerLocation);
                }

                splitter.setDividerSize(2);

            }

        });

        // our other panel -- main model list table
        bottom = new TitleBarPanel(bottomContentPanelTitle, new JScrollPane(mainTable), null, null);
        bottom.addHideListener(new TitleBarPanel.HideListener() {

            public void panelHiding(EventObject evt) {
                Strategist.DEBUG("hiding bottom");

                // remember our divider location
                lastDividerLocation = splitter.getDividerLocation();

                // collapse the bottom panel down to its title bar
                splitter.setDividerLocation(splitter.getSize().height - bottom.getPreferredSize().height);
                splitter.setDividerSize(0);

                // if the other panel is hidden, then it isn't docking
                // this one, so this one has to dock it.
                if (top.isHidden()) {
                    top.showPanel();
                }

            }

            public void panelShowing(EventObject evt) {
                Strategist.DEBUG("showing bottom");
                // With the top collapsed, the bottom takes everything below the top title bar.
                if (top.isHidden()) {
                    // this one's going to hog all the space
                    splitter.setDividerLocation(top.getPreferredSize().height);
                } else {
                    splitter.setDividerLocation(lastDividerLocation);
                }

                splitter.setDividerSize(2);

            }

        });
        splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, bottom);
        splitter.setDividerSize(2);
        add(splitter, BorderLayout.CENTER);
        // The optional component sits below the splitter and is not affected by collapsing either
        // panel.
        if (bottomContentPanel != null) {
            add(new TitleBarPanel("Extra", bottomContentPanel, null, null), BorderLayout.SOUTH);
        }
    }

    /**
     * Refreshes only the property table. The header labels are rewritten in valueChanged.
     */
    public void tableChanged(TableModelEvent e) {
        propertyTable.revalidate();
        propertyTable.repaint();
    }

    public void valueChanged(ListSelectionEvent e) {
        // this is to make sure we clear our detail area.
        propertyTable.revalidate();
        propertyTable.repaint();
        // propertyFields.get(i) is the label created for propertyRows[i]. Both were filled in the
        // same order in createPropertyPanel. A null value shows as blank text.
        for (int i = 0; i < propertyRows.length; i++) {
            JLabel l = (JLabel) propertyFields.get(i);
            String text = "";
            Object val = propertyTable.getValueAt(propertyRows[i], 1);
            if (val != null)
                text = val.toString();
            l.setText(text);
        }
    }

    public StrategistTable getTable() {
        return mainTable;
    }

    /**
     * Listeners go on the main table's selection model, so selecting rows in the property table
     * notifies no one.
     */
    public void addListSelectionListener(ListSelectionListener l) {
        mainTable.getSelectionModel().addListSelectionListener(l);
    }

    public void removeListSelectionListener(ListSelectionListener l) {
        mainTable.getSelectionModel().removeListSelectionListener(l);
    }

    /**
     * @return the JComponent that houses the defaultTopProperties.
     */
    protected JComponent createPropertyPanel(Icon defaultTopPropertiesIcon, int defaultTopPropertiesIndexes[]) {
        // set up default grid table
        propertyRows = defaultTopPropertiesIndexes;
        // Overrides must set propertyRows and add one label to propertyFields per index, or
        // valueChanged fails.
        JPanel properties = new JPanel(new BorderLayout(0, 0));
        if (defaultTopPropertiesIcon != null) {
            JLabel iconLabel = new JLabel(defaultTopPropertiesIcon);
            iconLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            properties.add(iconLabel, BorderLayout.WEST);
        }
        // need the width of the largest string -- step through each column name
        // for comparison
        int swidth = 0;
        // Widths are measured with the same font the labels use at createGridPanel. Every label
        // then gets the widest width, which lines up the values. For example, "Name: " and
        // "Description: " both get the width of "Description: ".
        FontMetrics fm = getFontMetrics(font);
        for (int i = 0; i < defaultTopPropertiesIndexes.length; i++) {
            swidth = Math.max(swidth, SwingUtilities.computeStringWidth(fm, new StringBuffer().append(propertyTable.getValueAt(defaultTopPropertiesIndexes[i], 0)).append(": ").toString()));
        }
        Dimension labelSize = new Dimension(swidth, 16);
        JPanel gridPanel = new JPanel();
        // we're going in top-to-bottom order!
        BoxLayout box = new BoxLayout(gridPanel, BoxLayout.Y_AXIS);
        gridPanel.setLayout(box);
        for (int i = 0; i < defaultTopPropertiesIndexes.length; i++) {

            gridPanel.add(createGridPanel(labelSize, defaultTopPropertiesIndexes[i]));
            // A 1-pixel gap between header rows.
            gridPanel.add(Box.createRigidArea(new Dimension(1, 1)));
        }
        // nest a grid panel inside a new border panel which will always be
        // tall.
        // this allows the grid panel to be its preferred size and
        // also allow the properties panel to be expanded to its full size.
        JPanel wrapper = new JPanel(new BorderLayout(0, 0));
        wrapper.add(gridPanel, BorderLayout.NORTH);
        properties.add(wrapper, BorderLayout.CENTER);
        return properties;
    }

    protected JPanel createGridPanel(Dimension labelSize, int row) {
        JPanel p = new JPanel(new BorderLayout(0, 0));
        // row is a column index of the main table, so this label is that column's name plus ": ".
        JLabel l = new JLabel(new StringBuffer().append(propertyTable.getValueAt(row, 0)).append(": ").toString());
        l.setFont(font);

        l.setPreferredSize(labelSize);

        p.add(l, BorderLayout.WEST);
        l = new JLabel("No Selection");
        // Appended in creation order. This keeps propertyFields parallel to propertyRows.
        propertyFields.add(l);
        p.add(l, BorderLayout.CENTER);

        return p;
    }

    /**
     * Divider position saved when either panel is hidden, restored when either is shown.
     */
    protected int lastDividerLocation;

    protected Icon icon;

    protected int propertyRows[];

    /**
     * The value JLabels of the header, one per entry of propertyRows.
     */
    protected ArrayList propertyFields = new ArrayList(1);

    protected JSplitPane splitter;

    protected StrategistTable propertyTable;

    protected StrategistTable mainTable;

    protected TitleBarPanel top;

    protected TitleBarPanel bottom;

    /**
     * The same font is used both to size and to draw the header labels.
     */
    protected Font font = new Font("dialog", Font.BOLD, 12);

    /**
     * Transposes the selected main-table row. Row r is main-table column r (model index), column 0
     * is its name, and column 1 is its value.
     */
    protected static class PropertyModel extends AbstractTableModel implements SortableModel {

        /**
         * Retrieve a new instance of PropertyModel.
         * 
         * @param tablePane
         * @param tableData
         */
        public PropertyModel(StrategistTablePane tablePane, TableModel tableData) {
            pane = tablePane;
            this.tableData = tableData;
        }

        /**
         * Has one row per main-table column, but only while a row is selected. Otherwise it has
         * zero rows.
         */
        public int getRowCount() {
            // table will return -1 if nothing is selected
            return pane.mainTable.getSelectedRow() == -1 ? 0 : tableData.getColumnCount();
        }

        public int getColumnCount() {
            return 2;
        }

        public boolean isCellEditable(int r, int c) {
            return false;
        }

        public Class getColumnType(int col) {
            return null;
        }

        public String getColumnName(int i) {
            if (i == 0)
                return "Property";
            return "Value";
        }

        /**
         * The array length follows getRowCount, so it is empty with no selection. String.valueOf
         * turns a null cell into the text "null".
         */
        public Object[] getColumnData(int col) {
            Object column[] = new Object[getRowCount()];
            for (int i = 0; i < column.length; i++)
                column[i] = String.valueOf(getValueAt(i, col));

            return column;
        }

        public Object getValueAt(int r, int c) {
            if (c == 0) {
                return tableData.getColumnName(r);
            } else {
                // each property row stands for a column of the main table
                int col = r;
                int row = pane.mainTable.getSelectedRow();
                if (row == -1)
                    return "No selection";
                // getSelectedRow is already a view index, but r is a model column index. It must
                // be converted to a view index before calling JTable.getValueAt.
                return pane.mainTable.getValueAt(row, pane.mainTable.convertColumnIndexToView(col));
            }
        }

        final TableModel tableData;

        final StrategistTablePane pane;
    }
}
