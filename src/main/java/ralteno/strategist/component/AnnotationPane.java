/*
 * Shows the map's annotations as an editable table under a toolbar of drawing buttons. The shape
 * buttons ask the Starmap to start drawing, and the map reports each finished shape through an
 * "annotation" property change, which appends it to the AnnotationModel. The model's list is
 * handed to the map at construction. Table edits write straight into the Annotation objects and
 * trigger a map redraw, and Delete removes the selected row and redraws too. The Category column
 * uses one shared combo box per role, filled from the static types array, to render and to edit.
 */
package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class AnnotationPane extends JPanel implements ActionListener,
												      ListSelectionListener {

	private StrategistButton lineButton =
		StrategistButton.createToolbarButton("Line", Strategist.getIcon("newchart.gif"));
	
	private StrategistButton circleButton =
		StrategistButton.createToolbarButton("Circle", Strategist.getIcon("newchart.gif"));
		
	private StrategistButton rectButton =
		StrategistButton.createToolbarButton("Rectangle", Strategist.getIcon("newchart.gif"));

	private StrategistButton textButton =
		StrategistButton.createToolbarButton("Text", Strategist.getIcon("newchart.gif"));

	private StrategistButton deleteButton =
		StrategistButton.createToolbarButton("Delete", Strategist.getIcon("delete.gif"));
		
	private Starmap map;
	
	private final StrategistTable table;

	/**
	 * Built by a field initializer, which runs before the constructor body, so the model already
	 * exists when its list is passed to the map. The pane reference it keeps is how setValueAt
	 * reaches the map to redraw.
	 */
	private AnnotationModel annotations = new AnnotationModel(this);

	public AnnotationPane(Starmap map) {
	
		super(new BorderLayout(0, 0));
		this.map = map;

		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.add(lineButton);
		toolbar.add(circleButton);
		toolbar.add(rectButton);
		toolbar.add(textButton);
		toolbar.add(deleteButton);
		add(toolbar, BorderLayout.NORTH);

		table = new StrategistTable(annotations, "annotation");
		// Passes the map the same list object that addAnnotation and deleteAnnotation change,
		// before any row exists.
		map.setAnnotations(annotations.data);
		// Each shape drawn on the map becomes a row.
		map.addPropertyChangeListener("annotation", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				annotations.addAnnotation((Annotation) e.getNewValue());
			}
		});

		add(new JScrollPane(table), BorderLayout.CENTER);

		table.getSelectionModel().addListSelectionListener(this);

		Strategist.DEBUG("table has "+table.getColumnCount()+" columns ");
		
		/* set the type editor */
		table.getColumnModel().getColumn(1).setCellEditor(new AnnotationComboEditor());
		table.getColumnModel().getColumn(1).setCellRenderer(new AnnotationComboRenderer());
	
		/* register listeners */
		lineButton.addActionListener(this);
		circleButton.addActionListener(this);
		rectButton.addActionListener(this);
		textButton.addActionListener(this);
		deleteButton.addActionListener(this);
		
		// No row is selected yet, so this disables Delete at startup. The event argument is never
		// read, which makes null acceptable.
		valueChanged(null);
	}
	
	/**
	 * Returns a copy, so callers cannot change the shared types array.
	 */
	public static final String[] getAnnotationTypes() {
		return types.clone();
	}
	
	
	
	/***************************************
	 *                                     *
	 *          ListSelectionListener      *
	 *                                     *
	 ***************************************/
	 
	public void valueChanged(ListSelectionEvent e) {
		// getSelectedRow is -1 when nothing is selected, so Delete is enabled only while a row is
		// selected.
		deleteButton.setEnabled(table.getSelectedRow() != -1);
	}

	/***************************************
	 *                                     *
	 *            ActionListener           *
	 *                                     *
	 ***************************************/
	  
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == lineButton) {
			map.drawLine();
		} else if(e.getSource() == rectButton) {
			map.drawRectangle();
		} else if(e.getSource() == circleButton) {
			map.drawCircle();
		} else if(e.getSource() == textButton) {
			map.drawText();
		} else if(e.getSource() == deleteButton) {
			// Delete is enabled only while a row is selected, so the index is not -1. Clearing the
			// selection then disables Delete again through valueChanged, and the map is repainted
			// after the removal.
			annotations.deleteAnnotation(table.getSelectedRow());
			table.clearSelection();
			map.redraw();
		}
	}
	
	/***************************************
	 *                                     *
	 *           AnnotationModel           *
	 *                                     *
	 ***************************************/
		 
	protected static class AnnotationModel extends AbstractTableModel
									 implements SortableModel {

		/**
		 * Names and the classes reported through SortableModel share indexes: 0 Item, 1 Category,
		 * 2 Color, 3 Filled. Filled is typed String because getValueAt gives it as the text "true"
		 * or "false".
		 */
		private String cols[];		
		private Class columnTypes[];
		private ArrayList data;
		
		final AnnotationPane pane;
				 
		protected AnnotationModel(AnnotationPane pane) {
		
			super();
			this.pane = pane;
			
			/* set up class types for use when sorting */
			cols = new String[] {"Item", "Category", "Color", "Filled" };
			columnTypes = new Class[] {String.class, String.class, Color.class, String.class };
			
			data = new ArrayList();
		}
		
		public void addAnnotation(Annotation a) {
			data.add(a);
			// The new row is the last one. With three rows before the add, size becomes 4 and row
			// 3 alone is reported inserted.
			fireTableRowsInserted(getRowCount()-1, getRowCount()-1);
		}
		
		public void deleteAnnotation(int row) {
			data.remove(row);
			// The row must be a valid index; ArrayList.remove throws IndexOutOfBoundsException
			// otherwise, before any event fires.
			fireTableRowsDeleted(row, row);
		}
		
		public int getRowCount() {
			return data.size();
		}
		
		public int getColumnCount() {
			return cols.length;
		}
		
		public String getColumnName(int col) {
			return cols[col];
		}

		public Class getColumnType(int col) {
			return columnTypes[col];
		 }

		 public Object[] getColumnData(int col) {
		   return new Object[getRowCount()];
		 }
		 
		 public boolean isCellEditable(int row, int col) {
		 	return true;
		 }
				 
		 public Object getValueAt(int row, int col) {

			Object val = null;

			if (col == 0)
				val = ((Annotation)data.get(row)).getText(); 
			else if (col == 1)
				val = ((Annotation)data.get(row)).getType(); 
			else if (col == 2)
				val = ((Annotation)data.get(row)).getColor(); 
			else if (col == 3)
				val = String.valueOf(((Annotation)data.get(row)).isFilled());
			 
			 return val;
		 }

		 public void setValueAt(Object o, int row, int col) {

			if (col == 0)
				((Annotation)data.get(row)).setText(o == null ? "" : o.toString()); 
			else if (col == 1)
				((Annotation)data.get(row)).setType(o == null ? "" : o.toString()); 
			else if (col == 2)
				((Annotation)data.get(row)).setColor((Color)o); 
			else if (col == 3) {
				// Any text other than "true", ignoring case, gives false. A null value makes
				// toString throw, the exception is swallowed, and filled is cleared.
				boolean b = false;
				try {
					b = Boolean.valueOf(o.toString()).booleanValue();
				} catch (Exception ignored) {
				}
				((Annotation)data.get(row)).setFilled(b);
			}
			// Every edit, in any column, ends in a map redraw so the change shows at once.
			pane.map.redraw();
		 }
	}
	
	/***************************************
	 *                                     *
	 *         AnnotationComboRenderer    *
	 *                                     *
	 ***************************************/
	 
	protected static class AnnotationComboRenderer extends StrategistTable.AltRowRenderer {
		
		/**
		 * One combo box serves every Category cell; it is reset on each call, so only its state at
		 * paint time matters.
		 */
		private JComboBox typesCombo;
		
		private Border empty;
		
		public AnnotationComboRenderer() {
			
			typesCombo = new JComboBox(types);
			empty = BorderFactory.createEmptyBorder();
		}
		
		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected,
													   boolean hasFocus,
													   int row,
													   int column) {
													   												
			JComponent c = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, 
																	 	   hasFocus, row, column);
																	 	   
			// Copies the colours the AltRowRenderer chose for this row and selection state, so the
			// combo matches the alternating row shading.
			typesCombo.setBackground(c.getBackground());
			typesCombo.setForeground(c.getForeground());
			typesCombo.setBorder(empty);				
			typesCombo.setSelectedItem(value);

			return typesCombo;
		}
	}
	
	/***************************************
	 *                                     *
	 *        AnnotationComboEditor        *
	 *                                     *
	 ***************************************/
	 
	protected static class AnnotationComboEditor extends StrategistTable.StrategistTableEditor {
	
		private JComboBox typesCombo;
		private Border empty;
	
		public AnnotationComboEditor() {

			typesCombo = new JComboBox(types);
			empty = BorderFactory.createEmptyBorder();
		}
	
		public boolean isCellEditable(EventObject anEvent) 
			{return true;}
		
		/**
		 * A single click on a Category cell opens the combo for editing.
		 */
		public int getClickCountToStart() 
			{return 1;}
	
		public Component getTableCellEditorComponent(JTable table,
													 Object value,
													 boolean isSelected,
													 int row,
													 int column) {
		
			typesCombo.setSelectedItem(value);
			typesCombo.setBorder(empty);
		
			return typesCombo;		
		}
	
		/**
		 * The chosen type goes back to the model's setValueAt, which stores its toString as the
		 * annotation type.
		 */
		public Object getCellEditorValue() {
			return typesCombo.getSelectedItem();
		}
	}
	
	/**
	 * Category choices shown by both combo boxes. Static initialization finishes before any
	 * instance is built, so the constructors can use this array even though it is declared last.
	 */
	private static final String types[] = new String[] {"Borders", "Trade", "Battle Plans", "Notes", "General"};	
}
