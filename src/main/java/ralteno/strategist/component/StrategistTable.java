package ralteno.strategist.component;

import ralteno.strategist.Strategist;
import ralteno.strategist.data.YearBasedModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A JTable with alternating row backgrounds, sorting by clicking on a
 * column header (when the model implements SortableModel) and column
 * order and widths remembered in the preferences.
 */
public class StrategistTable extends JTable implements PropertyChangeListener {
  public StrategistTable(TableModel m, String preferenceKey) {
    this(preferenceKey);
    setModel(m);
    // Runs after setModel so the columns already exist and have their renderers.
    loadColumnPreferences();
    if (m instanceof SortableModel) {
      // Click-to-sort is wired up only for SortableModel models.
      getTableHeader().addMouseListener(headerListener);
    }
  }

  public StrategistTable(String key) {
    this();
    setPreferenceKey(key);
  }

  public StrategistTable() {
    // turn off automatic resizing
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }

  /**
   * Sets the model of this table and gives every column a renderer,
   * an editor, a header renderer and this table as property listener.
   */
  public void setModel(TableModel m) {
    super.setModel(m);
    model = m;
    setDoubleBuffered(false);

    TableColumnModel columnModel = getColumnModel();

    // for each column in the model, do a bit of setup
    for (int i=0; i<columnModel.getColumnCount(); i++) {
      TableColumn c = columnModel.getColumn(i);
      c.setCellRenderer(new AltRowRenderer());

      // use the model's column editor if it has one
      TableCellEditor editor = null;
      // Columns were just created from the model, so i is both the view and the model column index
      // here.
      if (model instanceof YearBasedModel) {
        editor = ((YearBasedModel)model).getColumnEditor(i);
      }
      if (editor == null) {
        editor = new StrategistTableEditor();
      }

      c.setCellEditor(editor);
      c.setHeaderRenderer(new HeaderRenderer(this));
      // Width changes on any column reach propertyChange, which saves preferences.
      c.addPropertyChangeListener(this);
    }
  }

  /**
   * converts a row in the table as the user sees it into a row in the
   * underlying model
   */
  public int convertSortedRowToModelRow(int row) {
    // A null mapping means unsorted (identity); -1, e.g. no selection, passes through unchanged.
    if (sortedRowToModelRow == null || row == -1) return row;
    return sortedRowToModelRow[row];
  }

  /**
   * converts a row in the underlying model into a row in the table as
   * the user sees it
   */
  public int convertModelRowToSortedRow(int row) {
    if (modelRowToSortedRow == null || row == -1) return row;
    return modelRowToSortedRow[row];
  }

  public void columnMoved(TableColumnModelEvent e) {
    super.columnMoved(e);
    saveColumnPreferences();
  }

  // PropertyChangeListener stuff
  public void propertyChange(PropertyChangeEvent event) {
    String name = event.getPropertyName();
    if (name.equals(TableColumn.COLUMN_WIDTH_PROPERTY) || name.equals("width")) {
      saveColumnPreferences();
    }
  }

  protected void saveColumnPreferences() {
    // don't save prefs while loading them or without a key
    if (preflock || preferenceKey == null) return;

    // store the header value and width of each column in display order
    StringBuffer preference = new StringBuffer();
    TableColumnModel columnModel = getColumnModel();
    for (int i=0; i<columnModel.getColumnCount(); i++) {
      TableColumn c = columnModel.getColumn(i);
      // Format is "header,width," per column in display order, e.g. "Name,200,Year,80,". Headers
      // are not escaped, so the string reads back correctly only when no header contains a comma.
      preference.append(c.getHeaderValue());
      preference.append(',');
      preference.append(c.getWidth());
      preference.append(',');
    }
    Strategist.setPreference(preferenceKey, preference.toString());
  }

  protected void loadColumnPreferences() {
    preflock = true;
    // we need to set the order and width of the columns based on the saved preferences
    if (preferenceKey != null) {
      String pref = Strategist.getPreference(preferenceKey);

      // we only have preferences (or care about them) if they were set previously
      if (pref != null) {
        TableColumnModel columnModel = getColumnModel();
        TableColumn[] columns = new TableColumn[columnModel.getColumnCount()];
        Hashtable columnName2index = new Hashtable(columns.length, 1.0F);

        // map each header value to its column index and read all the
        // columns into a temporary columns array
        for (int i=0; i<columnModel.getColumnCount(); i++) {
          columns[i] = columnModel.getColumn(i);
          // Lookups below use the String token from the preference, so only header values equal to
          // their text can match, and each header must be unique.
          columnName2index.put(columns[i].getHeaderValue(), new Integer(i));
        }

        // remove all the columns from the column model
        for (int i=0; i<columns.length; i++) {
          columnModel.removeColumn(columns[i]);
        }

        // and add the ones we remember from last time
        for (StringTokenizer tokenizer = new StringTokenizer(pref, ","); tokenizer.hasMoreTokens(); ) {
          String name = tokenizer.nextToken();
          // A trailing name with no width gets 200.
          int width = 200; // default
          if (tokenizer.hasMoreTokens()) {
            width = Integer.parseInt(tokenizer.nextToken());
          }

          Integer index = (Integer)columnName2index.get(name);
          if (index != null) {
            TableColumn c = columns[index.intValue()];
            c.setWidth(width);
            c.setPreferredWidth(width);
            columnModel.addColumn(c);
            // Removing the name means a repeated name is added once, and whatever is left
            // afterwards is exactly the columns the preference does not mention.
            columnName2index.remove(name);
          }
        }

        // add any remaining columns (ones not mentioned in the
        // preference) at the end
        for (Enumeration e = columnName2index.keys(); e.hasMoreElements(); ) {
          TableColumn c = columns[((Integer)columnName2index.get(e.nextElement())).intValue()];
          c.setWidth(100);
          c.setPreferredWidth(100);
          columnModel.addColumn(c);
        }
      }
    }
    preflock = false;
  }

  // override
  protected void paintComponent(Graphics g) {
    // paint the background of parent
    if (getParent() != null) {
      // Parts of the clip that the rows do not cover take the parent's background.
      Rectangle clip = g.getClipBounds();
      g.setColor(getParent().getBackground());
      g.fillRect(clip.x, clip.y, clip.width, clip.height);
    }

    super.paintComponent(g);
  }

  public static void addOptions(StrategistOptionsPane options) {
    options.addOption(new JLabel("<html><body><font face=dialog size=-1><u>Table Options:</u></font></body></html>"));

    // options for the background and alternate background colors
    options.addColorOption("Table Row Background",
                        new StrategistOptionsPane.ColorActionListener() {
      public String getTitle() { return "Set Table Row Background"; }
      public Color getColor() { return defaultRowBg; }
      public void setColor(Color c) { defaultRowBg = c; }
    });

    options.addColorOption("Table Alternate Row Background",
                        new StrategistOptionsPane.ColorActionListener() {
      public String getTitle() { return "Set Table Alternate Row Background"; }
      public Color getColor() { return defaultAltRowBg; }
      public void setColor(Color c) { defaultAltRowBg = c; }
    });
  }

  /* get the colors for painting the rows */
  public Color getRowBackground() {
    // null means follow the shared default, so option changes apply to every table without its own
    // colour.
    return rowBg == null ? StrategistTable.defaultRowBg : rowBg;
  }

  public Color getAlternateRowBackground() {
    return altRowBg == null ? defaultAltRowBg : altRowBg;
  }

  /* set the colors for painting the rows */
  public void setRowBackground(Color c) {
    rowBg = c;
  }

  public void setAlternateRowBackground(Color c) {
    altRowBg = c;
  }

  public void setPreferenceKey(String key) {
    this.preferenceKey = key;
  }

  /**
   * Returns the value for the cell at <I>row</I> and <I>column</I>.
   * <p>
   * <B>Note:</B> The column is specified in the table view's display
   *              order, and not in the <code>TableModel</code>'s column
   *              order.  This is an important distinction because as the
   *              user rearranges the columns in the table,
   *              the column at a given index in the view will change.
   *              Meanwhile the user's actions never affect the model's
   *              column ordering.
   *
   * @param   row             the row whose value is to be queried
   * @param   column          the column whose value is to be queried
   * @return                  the value Object at the specified cell
   */
  public Object getValueAt(int row, int column) {
    // Only the row is converted; JTable itself maps the view column to the model column.
    return super.getValueAt(convertSortedRowToModelRow(row), column);
  }

  /**
   * Sets the value for the cell at <I>column</I> and <I>row</I>.  <I>Object</I>
   * is the new value.  This method will cause the <code>TableModel</code>
   * to generate a <code>TableModelEvent</code>, which in turn will
   * cause any of the table's <code>TableModelListeners</code> to update their
   * state.
   * <p>
   * <B>Note:</B> The column is specified in the table view's display
   *              order, and not in the <code>TableModel</code>'s column
   *              order.  This is an important distinction because as the
   *              user rearranges the columns in the table,
   *              the column at a given index in the view will change.
   *              Meanwhile the user's actions never affect the model's
   *              column ordering.
   *
   * @param   aValue          the new value
   * @param   row             the row of the cell to be changed
   * @param   column          the column of the cell to be changed
   * @see #getValueAt
   */
  public void setValueAt(Object aValue, int row, int column) {
    super.setValueAt(aValue, convertSortedRowToModelRow(row), column);
  }

  public Class getColumnType(int column) {
    Class type = Object.class;

    // get the column type if it's available
    if (model instanceof SortableModel) {
      type = ((SortableModel)model).getColumnType(column);
    }

    return type;
  }

  /**
   * sort this table on this column
   */
  public void sortOnColumn(int col, boolean ascending) {
    Strategist.DEBUG("sort on column: " + col + " ascending = " + ascending);
    compares = 0;
    sortColumn = col;
    ascendingSort = ascending;

    // check if we need the mapping arrays remade (e.g., if the row
    // count changed or we never made them)
    if (sortedRowToModelRow == null || sortedRowToModelRow.length != getRowCount()) {
      sortedRowToModelRow = new int[getRowCount()];
      modelRowToSortedRow = new int[getRowCount()];
    }

    // start from the identity mapping
    for (int i=0; i<sortedRowToModelRow.length; i++) {
      sortedRowToModelRow[i] = i;
    }

    // If the SortableModel isn't implemented, try to do it the hard way.
    if (!(model instanceof SortableModel)) {
      Strategist.DEBUG("not sortable model, doing things the hard way");
      values = new Object[model.getRowCount()];
      for (int i=0; i<values.length; i++) {
        values[i] = model.getValueAt(i, col);
      }
    } else {
      // getColumnData must return one value per model row, indexed by model row.
      values = ((SortableModel)model).getColumnData(col);
    }

    // now do the actual sort of the sortedRowToModelRow mapping
    shuttlesort(sortedRowToModelRow.clone(), sortedRowToModelRow, 0, sortedRowToModelRow.length);
    // construct the other side of the mapping
    for (int i=0; i<sortedRowToModelRow.length; i++) {
      // Inverse mapping, e.g. sortedRowToModelRow {2,0,1} gives modelRowToSortedRow {1,2,0}.
      modelRowToSortedRow[sortedRowToModelRow[i]] = i;
    }

    // tell the table we are done sorting
    tableChanged(new TableModelEvent(model, 0, getRowCount()));
    getTableHeader().repaint();
    Strategist.DEBUG("compares: " + compares);
  }

  // re-sort when rows are inserted or deleted after the table has
  // been sorted
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);

    switch (e.getType()) {
      case TableModelEvent.INSERT:
      case TableModelEvent.DELETE:
        // Re-sort only once a sort exists; sortOnColumn resizes the mappings to the new row count.
        if (sortedRowToModelRow != null) {
          sortOnColumn(sortColumn, ascendingSort);
        }
        break;
      case TableModelEvent.UPDATE:
        // A full change or a new model may bring another row count, which the mappings no longer
        // fit; the rows show in model order until the next sort.
        if (sortedRowToModelRow != null && sortedRowToModelRow.length != getRowCount()) {
          sortedRowToModelRow = null;
          modelRowToSortedRow = null;
          sortColumn = -1;
        }
        break;
    }
  }

  /**
   * compare the values at model rows row1 and row2 of the sorted
   * column.  Return -1, 0 or 1 depending on if row1's value is less
   * than, equal to, or greater than row2's value (reversed when
   * sorting descending).  Nulls sort first and NaNs are treated as
   * the smallest numbers.
   */
  public int compare(int row1, int row2) {
    /* increment our compare counter */
    compares++;

    int result = 0;

    // values is indexed by model row, because shuttlesort orders model row indexes.
    Object o1 = values[row1];
    Object o2 = values[row2];

    if (o1 == null && o2 == null) {
      result = 0;
    } else if (o1 == null) {
      // Nulls sort first ascending; the flip below puts them last descending.
      result = -1;
    } else if (o2 == null) {
      result = 1;
    } else if (o1 instanceof Number) {
      Number v1 = (Number)o1;
      // Both values in a column must be the same kind; a Number beside a non-Number throws
      // ClassCastException here.
      Number v2 = (Number)o2;
      // A Double NaN stays at -Double.MAX_VALUE, so it sorts below every finite number and ties
      // with -Double.MAX_VALUE itself. Only Double NaN is checked.
      double d1 = -Double.MAX_VALUE;
      double d2 = -Double.MAX_VALUE;

      // NaNs keep the lowest value
      if (!(v1 instanceof Double) || !((Double)v1).isNaN()) d1 = v1.doubleValue();
      if (!(v2 instanceof Double) || !((Double)v2).isNaN()) d2 = v2.doubleValue();

      if (d1 < d2) {
        result = -1;
      } else if (d1 > d2) {
        result = 1;
      } else {
        // equal
        result = 0;
      }
    } else if (o1 instanceof Boolean) {
      // false sorts before true
      boolean b1 = ((Boolean)o1).booleanValue();
      boolean b2 = ((Boolean)o2).booleanValue();

      if (b1 == b2) {
        result = 0;
      } else if (b1) {
        // b1 is true!
        result = 1;
      } else {
        // b1 is false and b2 is true
        result = -1;
      }
    } else {
      // o1 is a String or not one of the cases which we already know how to handle correctly
      String s1 = o1.toString();
      String s2 = o2.toString();
      // Case is ignored, so "apple" and "Apple" tie and keep model order.
      result = s1.compareToIgnoreCase(s2);

      // compareTo can return any negative or positive number, so
      // reduce it to -1 or 1
      if (result < 0) {
        result = -1;
      } else if (result > 0) {
        result = 1;
      } else {
        // equal
        result = 0;
      }
    }

    // flip the result if we're sorting descending
    if (result != 0) {
      // Ties are never flipped, so descending sorts stay stable too.
      result = ascendingSort ? result : -result;
    }

    return result;
  }

  /**
   * Merge sort of the row indexes in <code>from</code> into
   * <code>to</code> between low (inclusive) and high (exclusive),
   * using compare to order them.
   */
  public void shuttlesort(int[] from, int[] to, int low, int high) {
    // Ranges of 0 or 1 rows are left in place without copying; this works only because from and to
    // start with the same contents.
    if (high - low < 2) {
      return;
    } else {
      int middle = (low + high) / 2;
      // The halves are sorted with from and to swapped, so each half's sorted rows land in from,
      // ready to merge into to.
      shuttlesort(to, from, low, middle);
      shuttlesort(to, from, middle, high);

      int p = low;
      int q = middle;
      // the two halves are already in order, just copy them
      if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
        for (int i = low; i < high; i++) {
          to[i] = from[i];
        }
        return;
      }

      // This is a classic merge sort routine to merge the item index
      // array.
      for (int i = low; i < high; i++) {
        // Take from the right half only when the left is used up or strictly greater, so ties keep
        // model order and the sort is stable; equal values at model rows 2 and 5 stay 2 then 5.
        if (q < high && (p >= middle || compare(from[p], from[q]) > 0)) {
          to[i] = from[q++];
        } else {
          to[i] = from[p++];
        }
      }
    }
  }

  /**
   * Swaps values at two indexes in the sortedRowToModelRow array.
   */
  public void swap(int i, int j) {
    int tmp = sortedRowToModelRow[i];
    sortedRowToModelRow[i] = sortedRowToModelRow[j];
    sortedRowToModelRow[j] = tmp;
  }

  private static class HeaderMouseListener extends MouseAdapter {
    HeaderMouseListener(StrategistTable table) {
      strategistTable = table;
      lastX = -1;
      lastY = -1;
    }

    public void mousePressed(MouseEvent e) {
      // first kill any editing of a cell that might be going on
      strategistTable.editingStopped(new ChangeEvent(this));

      lastX = e.getX();
      lastY = e.getY();
    }

    public void mouseReleased(MouseEvent e) {
      // if the mouse didn't move, it was a click on the header
      if (lastX == e.getX() && lastY == e.getY()) {
        TableColumnModel columnModel = strategistTable.getColumnModel();
        // Kept before sortOnColumn overwrites sortColumn, to tell a repeat click.
        int lastColumn = strategistTable.sortColumn;
        int sortTableColumn = columnModel.getColumnIndexAtX(e.getX());
        // A model index, since sorting and the header renderer compare model columns; it becomes
        // the sort column only when the table is sorted on it.
        int sortColumn = strategistTable.convertColumnIndexToModel(sortTableColumn);

        // A popup-trigger release leaves the sort as it is.
        if (!e.isPopupTrigger()) {
          // clicking the sorted column again flips the sort direction
          strategistTable.sortOnColumn(sortColumn, (sortColumn == lastColumn ? (!strategistTable.ascendingSort) : (strategistTable.ascendingSort)));
        }
      }
    }

    final StrategistTable strategistTable;
    int lastX;
    int lastY;
  }

  public static class HeaderRenderer extends DefaultTableCellRenderer {
    public HeaderRenderer(StrategistTable table) {
      super();
      strategistTable = table;

      // Icons are static, loaded once and shared by every header.
      if (ascendingIcon == null || descendingIcon == null) {
        ascendingIcon = Strategist.getIcon("ascending.gif");
        descendingIcon = Strategist.getIcon("descending.gif");
      }

      setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                             boolean isSelected, boolean hasFocus,
                                             int row, int column) {
      setText(String.valueOf(value));
      // Model indexes are compared so the marker follows the column when it is moved.
      if (strategistTable.sortColumn == strategistTable.convertColumnIndexToModel(column)) {
        setBackground(sortedColor);
        setForeground(UIManager.getColor("window"));
        setBorder(sortedBorder);
        setIcon(strategistTable.ascendingSort ? ascendingIcon : descendingIcon);
        setHorizontalTextPosition(SwingConstants.LEFT);
      } else {
        setBackground(unsortedColor);
        setForeground(UIManager.getColor("TableHeader.foreground"));
        setBorder(unsortedBorder);
        setIcon(null);
        setHorizontalTextPosition(SwingConstants.CENTER);
      }

      return this;
    }

    final StrategistTable strategistTable;
  }

  public static class StrategistTableEditor extends DefaultCellEditor {
    JColorChooser chooser = null;
    Class type = null;

    public StrategistTableEditor() {
      super(new JTextField());

      // color buttons
      colorButton.setBorder(BorderFactory.createEmptyBorder());
      colorButton.setOpaque(true);
      colorButton.setBackground(UIManager.getColor("textHighlight"));
      colorButton.setFocusPainted(false);
      colorButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (chooser == null) {
            chooser = new JColorChooser((Color)value);
          }

          Color c = chooser.showDialog(SwingUtilities.windowForComponent(table), "Choose Color for Player", (Color)value);
          if (c != null) {
            value = c;
            Strategist.DEBUG("new color = " + value);
            // The chosen colour is stored only when the column type is Color, because only then
            // does getCellEditorValue return value.
            table.editingStopped(new ChangeEvent(this));
            Strategist.getStrategistWindow().redraw();
          }
        }
      });
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
      Component c = null;

      // Kept for the colour button and getCellEditorValue.
      this.value = value;
      if (table instanceof StrategistTable) {
        type = ((StrategistTable)table).getColumnType(table.convertColumnIndexToModel(column));
      }

      // check if this value is a Color
      if (value instanceof Color) {
        if (swatch == null) {
          swatch = new ColorSwatch();
        }
        // Used as the dialog parent and to stop editing after a colour is chosen.
        this.table = table;

        swatch.setBackground((Color)value);
        colorButton.setIcon(swatch);
        c = colorButton;
      } else {
        c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
      }

      return c;
    }

    public Object getCellEditorValue() {
      if (type == Color.class) {
        return value;
      } else if (type == StrategistURL.class) {
        // Text typed into URL columns is wrapped as a StrategistURL.
        return new StrategistURL(super.getCellEditorValue().toString());
      } else {
        return super.getCellEditorValue();
      }
    }

    Object value = null;
    JTable table = null;
    private JButton colorButton = new JButton();
    private static ColorSwatch swatch = null; // shared swatch for all Color cells
  }

  public static class AltRowRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus,
                                                  int row, int col) {
      JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // The renderer component is reused for every cell, so an icon or border left by a Color cell
      // must be cleared.
      c.setBorder(null);
      c.setIcon(null);

      // Selected rows keep the selection colour set by super.
      if (!isSelected) {
        StrategistTable t = (StrategistTable)table;
        // row is the view row; odd rows take the row background, even rows (row 0 too) the
        // alternate one.
        Color bg = (row % 2 == 1 ? t.getRowBackground() : t.getAlternateRowBackground());
        c.setBackground(bg);
        c.setOpaque(true);
      }

      if (value instanceof Number) {
        c.setHorizontalAlignment(JLabel.RIGHT);
      } else if (value instanceof Color) {
        if (swatch == null) {
          swatch = new ColorSwatch();
        }

        swatch.setBackground((Color)value);
        swatch.setForeground(c.getForeground());
        // Text is cleared so only the swatch shows.
        c.setText("");
        c.setIcon(swatch);
        c.setHorizontalAlignment(JLabel.CENTER);
      } else if (value instanceof StrategistURL && ((StrategistURL)value).isProbableURL()) {
        // show a URL value as a link in html
        c.setText("<html><body><font face=dialog size=-1><a href=\"\">" +
                  value + "</a></font></body></html>");
      } else {
        c.setHorizontalAlignment(JLabel.LEFT);
      }

      return c;
    }

    private static ColorSwatch swatch = null; // shared swatch for all Color cells
  }

  // private members
  private TableModel model = null;

  // row background stuff
  private Color rowBg = null;
  private Color altRowBg = null;
  /**
   * Defaults are shared by every table and changed through addOptions.
   */
  private static Color defaultRowBg = UIManager.getColor("window");
  private static Color defaultAltRowBg = new Color(225, 225, 255);

  // preferences
  private boolean preflock = false;
  private String preferenceKey = null;

  // sorting stuff
  private MouseListener headerListener = new HeaderMouseListener(this);
  private boolean ascendingSort = true;
  /**
   * -1 means no column is sorted and no header shows an icon.
   */
  private int sortColumn = -1;

  // misc
  private static Icon ascendingIcon = null;
  private static Icon descendingIcon = null;
  private static Color sortedColor = UIManager.getColor("TableHeader.background").darker();
  private static Color unsortedColor = UIManager.getColor("TableHeader.background");
  private static Border sortedBorder = BorderFactory.createLoweredBevelBorder();
  private static Border unsortedBorder = BorderFactory.createRaisedBevelBorder();

  // row mappings used for sorting
  private int[] sortedRowToModelRow = null; // a mapping from what the user see on the screen (sorted rows) to where the data is stored in the table model (model rows)
  private int[] modelRowToSortedRow = null; // the reverse mapping (model rows to sorted rows)
  private int compares = 0;
  private Object[] values = null;
}
