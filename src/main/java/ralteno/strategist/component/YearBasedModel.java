package ralteno.strategist.component;

import ralteno.strategist.data.XMLPrintWriter;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Columns below getFirstDataColumnIndex() hold one list of row values. Later columns hold one list
 * per entry in years, each a list of row values. Subclasses must fill data, keys, types and
 * columnNames with one entry per column, and every list must keep the same row count.
 */
public abstract class YearBasedModel extends AbstractTableModel {
  protected ArrayList years = new ArrayList(1);
  /**
   * A value of -1 means no year is selected.
   */
  protected int currentYearIndex = -1;

  // can be String, Double, Integer, etc //
  protected ArrayList[] data;
  
  protected String[] keys;
  protected Class[] types;
  protected String[] columnNames;
  
  public YearBasedModel() {
  }//end YearBasedModel()
  
  protected abstract int getFirstDataColumnIndex();
  
  public abstract String getXMLElementName();
  
  /**
   * A null is appended to every column and, for year columns, to every year's list. No table event
   * is fired here.
   */
  public int addRow() {
    int row = getRowCount();
    
    for(int i=0;i<getColumnCount();i++) {
      if(i>=getFirstDataColumnIndex()) {
        for(int j=0;j<years.size();j++) {
          ((ArrayList)data[i].get(j)).add(null);
        }//end for loop
      } else {
        data[i].add(null);
      }//end if(before first year column)
    }//end for loop
    return row;
  }//end addRow()
  
  /**
   * A duplicate year is ignored. The new year's lists are null-filled to the current row count,
   * and the current year index is left unchanged.
   */
  public void addYear(int year) {
    if(years.indexOf(new Integer(year)) != -1) return;
    years.add(new Integer(year));
    for(int i=getFirstDataColumnIndex();i<data.length;i++) {
      ArrayList newYear = new ArrayList(getRowCount());
      for(int j=0;j<getRowCount();j++) {
        newYear.add(null);
      }//end for loolp
      data[i].add(newYear);
    }//end for loop
  }//end addYear(int)
  /**
   * Later years shift down by one. The current year keeps its place when an earlier year goes; when
   * it goes itself, the year before it becomes current, or none when it was the first.
   */
  public void removeYear(int year) {
    int index = years.indexOf(new Integer(year));
    if(index == -1) return;
    if(currentYearIndex >= index) currentYearIndex--;
    for(int i=getFirstDataColumnIndex();i<data.length;i++) {
      data[i].remove(index);
    }//end for loop
    years.remove(index);
  }//end removeYear(int)
  
  /**
   * This writes one element per row per year, repeating the non-year columns in each. Nulls and
   * blank strings are skipped, and with no years nothing is written.
   */
  protected void writeXML(XMLPrintWriter s) throws Exception {
    s.increaseDepth();
    for(int row=0;row<getRowCount();row++) {
      for(int year=0;year<years.size();year++) {
        s.print(new StringBuffer("<").append(getXMLElementName()).append(" year=\"")
            .append(years.get(year)).append("\" ").toString());
        for(int col=0;col<getColumnCount();col++) {
          Object value = getValueAtYear(row, col, year);
          // The year index here is never -1, so "No Data Loaded" cannot be written.
          if(value == null) continue;
          Class type = types[col];
          if(type == String.class) {
            // Only String values are escaped with fixValue; other values use their toString.
            if(((String)value).trim().length() == 0) continue;
            value = XMLPrintWriter.fixValue((String)value);
          } else if(types[col] == Color.class) {
            // A Color is written as red,green,blue, so pure red gives "255,0,0".
            Color color = (Color)value;
            value = new StringBuffer().append(color.getRed()).append(",")
                .append(color.getGreen()).append(",").append(color.getBlue()).toString();
          }//end if(value is String) //else if(value is Color) 
          s.print(new StringBuffer(String.valueOf(keys[col])).append("=\"")
              .append(value).append("\" ").toString());
        }//end for loop
        s.println(" />");
      }//end for loop
    }//end for loop
    s.decreaseDepth();
  }//end writeXML(XMLPrintWriter)

  /**
   * This writes only into the current year, which must be selected, and col must be a year column.
   * Without overwrite, an existing non-null value is kept.
   */
  protected void setYearColumnElement(Object val, int row, int col, boolean overwrite) {
    ArrayList data = getCurrentYearColumnData(col);
    if(overwrite || data.get(row) == null) {
      data.set(row, val);
    }//end if(overwrite or value is null) 
  }//end setYearColumnElement(Object, int, int, boolean)
  
  private ArrayList getCurrentYearColumnData(int col) {
    return (ArrayList)data[col].get(currentYearIndex);
  }//end getCurrentYearColumnData(int)
  
  public void setCurrentYear(int year) {
    // An unknown year gives -1, which deselects and makes year cells read "No Data Loaded".
    setCurrentYearIndex(years.indexOf(new Integer(year)));
  }//end setCurrentYear(int)
  public void setCurrentYearIndex(int newYearIndex) {
    if(newYearIndex == currentYearIndex) return;
    currentYearIndex = newYearIndex;
    // Every row is notified because all year cells change with the year.
    fireTableRowsUpdated(0, getRowCount());
  }//end setCurrentYearIndex(int)
  public int getCurrentYear() {
    int year = -1;
    if(currentYearIndex != -1) year = ((Integer)years.get(currentYearIndex)).intValue();
    return year;
  }//end getCurrentYear()
  public int[] getYears() {
    int[] yearArray = new int[years.size()];
    for(int i=0;i<years.size();i++) {
      yearArray[i] = ((Integer)years.get(i)).intValue();
    }//end for loop
    return yearArray;
  }//end getYears()
  public int getCurrentYearIndex() {
    return currentYearIndex;
  }//end getCurrentYearIndex()
  
  public int getRowCount() {
    // The row count comes from column 0, so data must have at least one column.
    return data[0].size();
  }//end getRowCount()
  public boolean isCellEditable(int row, int col) {
    return false;
  }//end isCellEditable(int)
  public int getColumnCount() {
    return columnNames.length;
  }//end getColumnCount()
  public String getColumnName(int column) {
    return columnNames[column];
  }//end getColumnName(int)
  public Object[] getColumnData(int col) {
    ArrayList columnData = null;
    if(col < getFirstDataColumnIndex()) {
      columnData = data[col];
    } else if(currentYearIndex == -1) {
      // With no year selected, the result is a column of nulls rather than the "No Data Loaded"
      // text that getValueAt returns.
      columnData = new ArrayList(getRowCount());
      for(int i=0;i<getRowCount();i++) {
        columnData.add(null);
      }//end for loop
    } else {
      columnData = getCurrentYearColumnData(col);
    }//end if(col is not year based) //else if(currentYearIndex == -1) //else
    return columnData.toArray(new Object[0]);
  }//end getColumnData(int)
  
  public Object getValueAtYear(int row, int col, int yearIndex) {
    Object retVal = null;
    
    if(col < getFirstDataColumnIndex()) {
      retVal = data[col].get(row);
    } else if(yearIndex != -1) {
      retVal = ((ArrayList)data[col].get(yearIndex)).get(row);
    } else {
      retVal = "No Data Loaded";
    }//end if(col is not year based) //else if(yearIndex != -1) //else
    
    return retVal;
  }//end getValueAtYear(int, int, int)
  public Object getValueAt(int row, int col) {
    return getValueAtYear(row, col, currentYearIndex);
  }//end getValueAt(int, int)
}//end class YearBasedModel
