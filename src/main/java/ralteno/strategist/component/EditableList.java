package ralteno.strategist.component;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.table.TableModel;

/*	EditableList
	Provides an alternative to JList that automatically supports inline cell editing.  
	Similar to a JTable but does not display a border or column headers.
	Inherits from StrategistTable, so we also set the background color
	appropriately.
	
*/
	
public class EditableList extends StrategistTable {

   public EditableList () {
   	
   	 super();
		// The same window color is used for rows, alternate rows and the table, so the list shows
		// no striping.
		Color bg = UIManager.getColor("window");
		setRowBackground(bg);
		setAlternateRowBackground(bg);
		setBackground(bg);
   }

	public void setModel(TableModel newDataModel) {
	
		super.setModel(newDataModel);		
		// Done here so it applies both to the model JTable sets during construction and to any
		// later model.
		setTableHeader(null);
		setShowGrid(false);
	}
	
}
