package ralteno.strategist.data;

import ralteno.strategist.component.SortableModel;
import ralteno.strategist.component.StrategistProgressBar;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * This table model holds column data, with the data columns kept separately for each year
 */
public abstract class YearBasedModel extends AbstractTableModel implements SortableModel
{
	/**
	 * This method adds a row to the table model. Returns the added row index
	 */
	protected int addRow()
	{
		int newIndex = getRowCount();
	
		// Per-year columns get a null cell in every year's list and single-value columns one null
		// cell, keeping all lists the same length.
		for (int i = 0; i < getColumnCount(); i++)
		{
			if (i >= getFirstDataColumnIndex())
			{
				for (int j = 0; j < years.size(); j++)
				{
					((ArrayList) data[i].get(j)).add(null);
				}
			}
			else
			{
				data[i].add(null);
			}
		}

		return newIndex;
	}

	/**
	 * This method adds a year, keeping the years sorted.
	 * @return <code>true</code> if the year was not there before
	 */
	public boolean addYear(int year)
	{
		boolean isNew = false;
		
		// Only absent years are added, so years never holds duplicates.
		if (years.indexOf(new Integer(year)) == -1)
		{
			int i = 0;
			// Empty loop body: it stops at the first year greater than the new one, so adding 2002
			// to [2001, 2003] gives position 1.
			for (i = 0; i < years.size() && ((Integer)(years.get(i))).intValue() <= year; i++);
			
			years.add(i, new Integer(year));
			// The current year keeps its index when an earlier year goes in before it.
			if (currentYearIndex >= i)
			{
				currentYearIndex++;
			}

			for (int j = getFirstDataColumnIndex(); j < data.length; j++)
			{
				// For every row in that column, set to null
				ArrayList newYear = new ArrayList(getRowCount());

				for (int k = 0; k < getRowCount(); k++)
				{
					newYear.add(null);	
				}

				// Each per-year column gets a null-filled list at the same position, so a year
				// index means the same year in every column.
				data[j].add(i, newYear);
			}

			isNew = true;
		}
		return isNew;
	}
	
	/**
	 * This method removes a year, and all the data under it
	 */
	public void removeYear(int year)
	{
		int index = years.indexOf(new Integer(year));
		
		if (index != -1)
		{
			// Removing the current year moves the current index to the previous year, or to -1
			// when it was the first; removing an earlier year keeps the current one.
			if (currentYearIndex >= index)
			{
				currentYearIndex--;
			}
			
			for (int j = getFirstDataColumnIndex(); j < data.length; j++)
			{
				data[j].remove(index);
			}
			
			years.remove(index);
		}
	}
	
	/**
	 * Writes the XML data from this table to a PrintWriter
	 */
	protected void writeXML(StrategistProgressBar p, XMLPrintWriter s) throws Exception
	{
		// Indent the output
		s.increaseDepth();

		for (int i = 0; i < getRowCount(); i++)
		{
			p.showProgress(i, getRowCount());
			for (int j = 0; j < Math.max(years.size(), 1); j++)
			{
				// The first year of every row is always written; later years only when
				// hasDataToExport allows. With no year, the single-value columns are written once.
				if (j == 0 || hasDataToExport(i, j))
				{
					s.print("<" + getXMLElementName() + (years.isEmpty() ? " " : " year=\"" + years.get(j) + "\" "));
	
					for (int k = 0; k < (years.isEmpty() ? getFirstDataColumnIndex() : getColumnCount()); k++)
					{
						Object val = getValueAtYear(i, k, j);
						if (val != null)
						{
							Class columnType = types[k];
		
							// Matching is by the exact column type, not by the class of the value.
							if (columnType == String.class)
							{
								if (((String) val).trim().length() > 0)
								{
									val = XMLPrintWriter.fixValue((String) val);
								}
								else
								{
									// Skips only this blank attribute; the element is still
									// written.
									continue;
								}
							}
							else
							{
								if (columnType == Color.class)
								{
									Color col = ((Color) val);
									// Colours are written as "red,green,blue", so pure red becomes
									// "255,0,0".
									val = (new StringBuffer()).append(col.getRed()).append(",").append(col.getGreen()).append(",").append(col.getBlue()).toString();
								}
								else
								{
									val = XMLPrintWriter.fixValue(val.toString());
								}
							}
		
							// Values of other types are written in their toString form, escaped.
							s.print(keys[k] + "=\"" + val + "\" ");
						}
					}
					s.println(" />");
				}
			}
		}

		// Unindent the output
		s.decreaseDepth();
	}
	
	/**
	 * By default, we want to export the data
	 */
	public boolean hasDataToExport(int rowIndex, int yearIndex)
	{
		return true;
	}
	
	/**
	 * This method sets a particular column value at the current year.
	 */
	protected void setYearColumnElement(Object val, int index, int column, boolean override)
	{
		ArrayList vals = getCurrentYearColumnData(column);
		// Without override only empty cells are filled, so the first value set wins. This needs a
		// current year and sends no table event.
		if (override || vals.get(index) == null)
		{
			vals.set(index, val);
		}
	}
	
	/**
	 * This method gets the current year column data
	 */
	private ArrayList getCurrentYearColumnData(int column)
	{
		return (ArrayList) data[column].get(currentYearIndex);
	}
	
	/**
	 * This method sets the current year of the table
	 */
	public void setCurrentYear(int yearToSet)
	{
		// An unknown year gives index -1, which leaves the table with no current year.
		setCurrentYearIndex(getYearIndex(yearToSet));
	}
	
	/**
	 * This method sets the current year index, and notifies listeners if it changed
	 */
	public void setCurrentYearIndex(int yearIndex)
	{
		if (yearIndex != currentYearIndex)
		{
			currentYearIndex = yearIndex;
			fireTableRowsUpdated(0, getRowCount() - 1);
		}
	}
	
	/**
	 * This method gets the year index
	 */
	public int getYearIndex(int yearToFind)
	{
		return years.indexOf(new Integer(yearToFind));
	}

	/**
	 * Get the integer year for the current index
	 */
	public int getCurrentYear()
	{
		int retVal = -1;
		if (currentYearIndex != -1)
		{
			retVal = ((Integer) (years.get(currentYearIndex))).intValue();
		}
		return retVal;
	}
	
	/**
	 * This method gets an <code>int[]</code> array of years for this table
	 */
	public int[] getYears()
	{
		int[] yearsToReturn = new int[years.size()];
		for (int i = 0; i < years.size(); i++)
		{
			yearsToReturn[i] = ((Integer) years.get(i)).intValue();
		}
		return yearsToReturn;
	}
	
	/**
	 * Get the index of the current year
	 */
	public int getCurrentYearIndex()
	{
		return currentYearIndex;
	}
	
	/**
	 * This method returns the index of the first column that holds per-year data.
	 * Columns before it hold a single value per row.
	 */
	protected abstract int getFirstDataColumnIndex();
	
	/**
	 * This method returns the XML element name to be written for each row
	 */
	public abstract String getXMLElementName();
	
	// =====================================================
    // The fields that contain the data
	// =====================================================

	/** The ArrayList of years that this table's data supports */
	protected ArrayList years = new ArrayList(1);
	/** The current active year in table terms */
	protected int currentYearIndex = -1;
	/** 3D array of the table data, first level is column, second level is year, third is all data in that column in that year */
	protected ArrayList data[];
	/** The table's XML keys */
	protected String[] keys;
	/** The types of the table columns */
	protected Class[] types;
	/** The columns names */
	protected String[] columnNames;

	// ==============================================
    // These functions implement the TableModel methods
	// ==============================================
	
	public int getRowCount()
	{
		// Row count is read from column 0, so that column must be a single-value column.
		return data[0].size();
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}
	
	/**
	 * This method looks through the <CODE>columnNames[]</CODE> array and returns the index
	 * of the column name specified, or -1 if it is not found.  Note that the comparison
	 * ignores case.
	 */
	public int getColumnIndex(String columnName)
	{
		int theColumn = -1;
		
		for (int i = 0; i < columnNames.length; i++)
		{
			// Returns the first match; a null name matches nothing.
			if (columnNames[i].equalsIgnoreCase(columnName))
			{
				theColumn = i;
				break;
			}
		}
		
		return theColumn;
	}
	
	/**
	 * This method gets the values of the given column at the current year.
	 */
	public Object[] getColumnData(int column)
	{
		ArrayList values = null;
		// Single-value columns ignore the year. With no current year, per-year columns give an
		// all-null array as long as the row count.
		if (column < getFirstDataColumnIndex())
		{
			values = data[column];
		}
		else if (currentYearIndex == -1)
		{
			values = new ArrayList(getRowCount());

			for (int i = 0; i < getRowCount(); i++)
			{
				values.add(null);
			}
		}
		else
		{
			values = getCurrentYearColumnData(column);
		}

		return values.toArray(new Object[0]);
	}
	
	/**
	 * This method returns the column types
	 */
	public Class getColumnType(int column)
	{
		return types[column];
	}

	/**
	 * This is the default method for getting the values.
	 */
	public Object getValueAtYear(int rowIndex, int columnIndex, int yearIndex)
	{
		Object retVal = null;
		if (columnIndex < getFirstDataColumnIndex())
		{
			retVal = data[columnIndex].get(rowIndex);
		}
		else if (yearIndex != -1)
		{
			retVal = ((ArrayList) data[columnIndex].get(yearIndex)).get(rowIndex);
		}
		else
		{
			// Placeholder text is shown instead of per-year data when no year is selected.
			retVal = "No Data Loaded";
		}
		return retVal;
	}
	
	/**
	 * This is the default method for setting the values.
	 */
	public void setValueAtYear(Object val, int rowIndex, int columnIndex, int yearIndex)
	{
		if (columnIndex < getFirstDataColumnIndex())
		{
			data[columnIndex].set(rowIndex, val);
		}
		else if (yearIndex != -1)
		{
			((ArrayList) data[columnIndex].get(yearIndex)).set(rowIndex, val);
		}
		
		// With year index -1 a per-year write is dropped, yet the update event still fires.
		fireTableRowsUpdated(rowIndex, rowIndex);
	}
	
	/**
	 * This method gets the TableCellEditor for this column.
	 */
	public TableCellEditor getColumnEditor(int col)
	{
		return null;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return getValueAtYear(rowIndex, columnIndex, currentYearIndex);
	}

	public void setValueAt(Object val, int rowIndex, int columnIndex)
	{
		setValueAtYear(val, rowIndex, columnIndex, currentYearIndex);
	}

}
