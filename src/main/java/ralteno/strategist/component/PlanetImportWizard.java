/*
 * Runs a modal, seven-page wizard that gathers the settings for writing one year of planet data to
 * a .pla file, then hands them to the planet model's exportToStarsPLAFile. The pages are cards in
 * a CardLayout keyed by the titles array. showPage moves between them, checks only forward moves
 * through canLeaveCurrentPage, and skips the specific-planet and specific-column pages when their
 * radio options are off. The two checkbox lists edit the shared planetMask and columnMask arrays
 * in place. PreviewTableModel reads those same arrays, together with the radio buttons and the
 * chosen year, to build the preview shown before Finish.
 */
package ralteno.strategist.component;

import ralteno.strategist.Strategist;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The dialog listens to its own four navigation buttons and to the file button; actionPerformed
 * tells them apart by event source.
 */
public class PlanetImportWizard extends JDialog implements ActionListener{
	final StrategistData project;
	/**
	 * Index of the preview card; Next is disabled there.
	 */
	private static final int LAST_PAGE=6;
	/**
	 * Shown in the read-only file field until a file is picked; page 0 compares against this exact
	 * text to know that none was chosen.
	 */
	private static final String FILE_TEXT="Click the \"...\" button to choose a file";
	private CardLayout cardLayout=new CardLayout();
	private JPanel content=new JPanel(cardLayout);
	/**
	 * Index into titles of the visible card; only showPage changes it after construction.
	 */
	private int currentPage=0;

	private JButton previousButton=new JButton("<< Previous"), nextButton=new JButton("Next >>"),
	  cancelButton=new JButton("Cancel"), finishButton=new JButton("Finish");
	/**
	 * Each title is both the card's name in content and the suffix of the dialog title, so the
	 * order here must match the page numbers.
	 */
	private String titles[]={"Choose Year, File","Choose Planets","Choose Specific Planets","Choose Columns","Choose Specific Columns","Misinformation","Preview"};
	/**
	 * Built inside addPages, which runs before the constructor selects the current year.
	 */
	private JComboBox yearCombo=null;
	private JTextField fileField=new JTextField();
	private JButton fileButton=new JButton("...");
	/**
	 * The with-data option is the default, and with it the preview overwrites planetMask with what
	 * hasDataToExport reports.
	 */
	private JRadioButton allPlanetsRadioButton=new JRadioButton("All Planets"), allPlanetsWithDataRadioButton=new JRadioButton("All Planets with data (Like Stars!)", true),
	  specificPlanetsRadioButton=new JRadioButton("Only Specific Planets");
	private JRadioButton allColumnsRadioButton=new JRadioButton("All Columns (Like Stars!)", true),
	  specificColumnsRadioButton=new JRadioButton("Only Specific Columns");
	/**
	 * planetMask holds one flag per planet row; columnMask holds one per planet column after the
	 * first four, so index i stands for model column i+4.
	 */
	boolean planetMask[], columnMask[];
	private StrategistTable previewTable;

	public PlanetImportWizard(JFrame parent, StrategistData project, int currentYear){
		super(parent,"Export Planet Information Wizard",true);
		this.project=project;

		// create buttons panel
		JPanel buttons=new JPanel(new FlowLayout(FlowLayout.RIGHT));

		Dimension buttonSize=new Dimension(100,24);
		nextButton.setPreferredSize(buttonSize);
		previousButton.setPreferredSize(buttonSize);
		cancelButton.setPreferredSize(buttonSize);
		finishButton.setPreferredSize(buttonSize);

		nextButton.addActionListener(this);
		previousButton.addActionListener(this);
		cancelButton.addActionListener(this);
		finishButton.addActionListener(this);

		finishButton.setEnabled(false);
		previousButton.setEnabled(false);

		buttons.add(previousButton);
		buttons.add(nextButton);
		buttons.add(cancelButton);
		buttons.add(finishButton);

		// The cards must exist before showPage(0) asks the CardLayout to show one.
		addPages(content);

		JLabel pretty=new JLabel("placeholder");
		pretty.setOpaque(true);
		pretty.setBackground(Color.white);
		pretty.setPreferredSize(new Dimension(100,300));

		JPanel dividerPanel=new JPanel(new BorderLayout());
		dividerPanel.add(new JSeparator(),BorderLayout.NORTH);
		dividerPanel.add(buttons,BorderLayout.SOUTH);

		getContentPane().add(pretty,BorderLayout.WEST);
		getContentPane().add(dividerPanel,BorderLayout.SOUTH);
		getContentPane().add(content,BorderLayout.CENTER);
		setSize(500,400);
		setLocationRelativeTo(parent);
		// The requested page equals currentPage, so no validation runs here.
		showPage(0);

		addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
					dispose();
			}
		});
		// The listener above hears only the dialog itself; this binding hears any child with focus.
		Strategist.addKeyAction(this, KeyEvent.VK_ESCAPE, new AbstractAction(){
			public void actionPerformed(ActionEvent e){
				dispose();
			}
		});
		// If the year is not among the items, an uneditable JComboBox keeps its current selection,
		// which is the first year.
		if(yearCombo!=null)
			yearCombo.setSelectedItem(String.valueOf(currentYear));
	}

	/**
	 * Builds the seven cards in page order and sizes both masks from the planet model as it stands
	 * at this moment.
	 */
	protected void addPages(Container content){
		// Choose year, file
		int years[]=project.getPlanetTableModel().getYears();
		String items[]=new String[years.length];
		for(int i=0; i<years.length; i++)
			items[i]=String.valueOf(years[i]);
		yearCombo=new JComboBox(items);

		// year and file
		{
			JComponent label=new MultiLineLabel(this, "Choose which year to export data for,\nand which file to export to.");
			JPanel step0=new JPanel();
			step0.setLayout(new BoxLayout(step0, BoxLayout.Y_AXIS));
			step0.add(label);

			// year
			JPanel wrapper=new JPanel();
			wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
			Dimension d=new Dimension(50,24);
			label=new JLabel("Year:");
			label.setPreferredSize(d);
			wrapper.add(label);
			wrapper.add(yearCombo);
			step0.add(wrapper);

			// file
			wrapper=new JPanel();
			wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));

			label=new JLabel("File: ");
			label.setPreferredSize(d);
			wrapper.add(label);

			// The field is not editable, so only the file chooser in actionPerformed replaces this
			// placeholder.
			fileField.setText(FILE_TEXT);
			fileField.setPreferredSize(d);
			fileField.setEditable(false);
			wrapper.add(fileField);

			fileButton.addActionListener(this);
			wrapper.add(fileButton);

			JPanel wrapper2=new JPanel(new BorderLayout());
			wrapper2.add(wrapper,BorderLayout.NORTH);
			step0.add(wrapper2);


			step0.setBorder(BorderFactory.createEmptyBorder(10,10,50,10));
			content.add(step0,titles[0]);
		}

		// Choose Planets option
		{
			JComponent label=new MultiLineLabel(this, "Choose which Planets you wish to export");
			JPanel step1=new JPanel(new BorderLayout());
			step1.add(label,BorderLayout.NORTH);

			// add option buttons
			JPanel buttons=new JPanel();
			buttons.setLayout(new BoxLayout(buttons,BoxLayout.Y_AXIS));
			ButtonGroup step1group=new ButtonGroup();
			step1group.add(allPlanetsRadioButton);
			step1group.add(allPlanetsWithDataRadioButton);
			step1group.add(specificPlanetsRadioButton);
			buttons.add(allPlanetsRadioButton);
			buttons.add(allPlanetsWithDataRadioButton);
			buttons.add(specificPlanetsRadioButton);
			step1.add(buttons,BorderLayout.WEST);

			 step1.setBorder(BorderFactory.createEmptyBorder(10,10,50,10));
			content.add(step1,titles[1]);
		}

		// Choose Planets
		{
			// create list
			final EditableList list=new EditableList();
			// The mask is sized once here, while the list model below asks the planet model for
			// its row count on every call.
			planetMask=new boolean[project.getPlanetTableModel().getRowCount()];
			list.setModel(new AbstractTableModel(){
				PlanetModel planets=project.getPlanetTableModel();
				public int getRowCount(){
					return planets.getRowCount();
				}
				public int getColumnCount(){
					return 3;
				}
				// Column 0 is the checkbox backed by planetMask, column 1 is model column 1, and
				// column 2 is model column 4 for the selected year, with null shown as an empty
				// string.
				public Object getValueAt(int row, int col){
					if(col==0)
						return (planetMask[row]?Boolean.TRUE:Boolean.FALSE);
					else if(col==1)
						return planets.getValueAt(row,1);
					else if(col==2){
						// The year is read on each call, so this column follows later changes to
						// the year combo.
						String val=(String)planets.getValueAtYear(row,4,planets.getYearIndex(getSelectedYear()));
						return (val==null?"":val);
					}
					return null;
				}
				public void setValueAt(Object o, int row, int col){
					if(col==0){
						planetMask[row]=(Boolean)o;
						// Firing the update is what drives the count label listener registered
						// below.
						fireTableRowsUpdated(row,row);
					}
				}
				public boolean isCellEditable(int row, int col){
					if(col==0)
						return true;
					return false;
				}
			});
			list.getColumnModel().getColumn(0).setCellEditor(new CheckBoxEditor(this));
			list.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxEditor(this));
			list.getColumnModel().getColumn(0).setWidth(20);
			list.getColumnModel().getColumn(0).setPreferredWidth(20);
			list.getColumnModel().getColumn(1).setWidth(100);
			list.getColumnModel().getColumn(1).setPreferredWidth(100);
			list.getColumnModel().getColumn(2).setWidth(100);
			list.getColumnModel().getColumn(2).setPreferredWidth(100);

			JPanel step2=new JPanel(new BorderLayout());

			// label
			JComponent label=new MultiLineLabel(this, "Choose which Planets you wish to export:");
			step2.add(label,BorderLayout.NORTH);

			step2.add(new JScrollPane(list), BorderLayout.CENTER);

			// create selection aids panel
			JButton checkBelongingToButton=new JButton("Select / Deselect planets belonging to: ");
			final JComboBox playerCombo=project.getPlayerTableModel().getPlayerCombo(true);
			final JLabel selectedCountLabel=new JLabel("0 Planets will be exported");
			checkBelongingToButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Object comboValue=playerCombo.getSelectedItem();
					// Matching rows are flipped, not set: a checked row whose column 2 value
					// equals the combo item becomes unchecked, so a second press restores the
					// first state.
					for(int i=0; i<list.getRowCount(); i++){
						Object listValue=list.getValueAt(i,2);
						boolean toggle=(((listValue==null) && (comboValue==null)) ||
							((listValue!=null) && (comboValue!=null) && (listValue.equals(comboValue))));
						if(toggle)
							list.setValueAt((planetMask[i]?Boolean.FALSE:Boolean.TRUE),i,0);
					}
				}
			});
			final JButton allButton=new JButton("Select All");
			final JButton noneButton=new JButton("Select None");
			ActionListener listener=new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// One listener serves both buttons; the event source picks true for Select All
					// and false for Select None.
					boolean on=(e.getSource()==allButton);
					for(int i=0; i<list.getRowCount(); i++)
						list.setValueAt(on?Boolean.TRUE:Boolean.FALSE, i,0);
				}
			};
			allButton.addActionListener(listener);
			noneButton.addActionListener(listener);

			list.getModel().addTableModelListener(new TableModelListener(){
				public void tableChanged(TableModelEvent e){
					// Produces text such as "3 of 40 Planets will be exported", counted from
					// planetMask against all planet rows.
					selectedCountLabel.setText(new StringBuffer().append(countMask(planetMask)).append(" of ").append(project.getPlanetTableModel().getRowCount()).append(" Planets will be exported").toString());
				}
			});

			JPanel buttonPanel=new JPanel(new BorderLayout());
			JPanel wrapper=new JPanel();
			wrapper.add(allButton);
			wrapper.add(noneButton);
			buttonPanel.add(wrapper, BorderLayout.NORTH);
			// The combo takes the width the button leaves, so it stays in view in a narrow dialog.
			wrapper=new JPanel(new BorderLayout());
			wrapper.add(checkBelongingToButton, BorderLayout.WEST);
			wrapper.add(playerCombo, BorderLayout.CENTER);
			buttonPanel.add(wrapper, BorderLayout.SOUTH);

			JPanel southPanel=new JPanel(new BorderLayout(10,10));
			southPanel.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));
			southPanel.add(buttonPanel, BorderLayout.NORTH);
			southPanel.add(selectedCountLabel,BorderLayout.SOUTH);
			step2.add(southPanel,BorderLayout.SOUTH);

			step2.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

			content.add(step2,titles[2]);
		}

		// Choose columns option
		{
			JComponent label=new MultiLineLabel(this, "Choose which Columns of data you wish to export");
			JPanel step3=new JPanel(new BorderLayout());
			step3.add(label,BorderLayout.NORTH);

			// add option buttons
			JPanel buttons=new JPanel();
			buttons.setLayout(new BoxLayout(buttons,BoxLayout.Y_AXIS));
			ButtonGroup step3group=new ButtonGroup();
			step3group.add(allColumnsRadioButton);
			step3group.add(specificColumnsRadioButton);
			buttons.add(allColumnsRadioButton);
			buttons.add(specificColumnsRadioButton);
			step3.add(buttons,BorderLayout.WEST);

			 step3.setBorder(BorderFactory.createEmptyBorder(10,10,50,10));
			content.add(step3,titles[3]);
		}

		// Choose columns
		{
			// create list
			final EditableList list=new EditableList();
			// The first flag starts on, so model column 4 is checked by default.
			columnMask=new boolean[project.getPlanetTableModel().getColumnCount()-4];
			columnMask[0]=true;
			list.setModel(new AbstractTableModel(){
				PlanetModel planets=project.getPlanetTableModel();
				public int getRowCount(){
					return planets.getColumnCount()-4;
				}
				public int getColumnCount(){
					return 2;
				}
				public Object getValueAt(int row, int col){
					if(col==0)
						return (columnMask[row]?Boolean.TRUE:Boolean.FALSE);
					else
						return planets.getColumnName(row+4);
				}
				public void setValueAt(Object o, int row, int col){
					if(col==0)
						columnMask[row]=(Boolean)o;
				}
				public boolean isCellEditable(int row, int col){
					if(col==0)
						return true;
					return false;
				}
			});
			list.getColumnModel().getColumn(0).setCellEditor(new CheckBoxEditor(this));
			list.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxEditor(this));
			list.getColumnModel().getColumn(0).setWidth(20);
			list.getColumnModel().getColumn(0).setPreferredWidth(20);
			list.getColumnModel().getColumn(1).setWidth(200);
			list.getColumnModel().getColumn(1).setPreferredWidth(200);

			JPanel step4=new JPanel(new BorderLayout());

			// label
			JComponent label=new MultiLineLabel(this, "Choose which Columns you wish to export:\n(Planet Name is required, so it is not in the list)");
			step4.add(label,BorderLayout.NORTH);

			step4.add(new JScrollPane(list), BorderLayout.CENTER);

			 step4.setBorder(BorderFactory.createEmptyBorder(10,10,50,10));

			content.add(step4,titles[4]);
		}

		// Misinformation
		{
			JComponent label=new MultiLineLabel(this, "In the future, this step will allow you to create \"misinformation\".\n\n"+
			  "It will allow you to artificially inflate or deflate numeric values,\n"+
			  "change the owners of planets, etc.");
			label.setBorder(BorderFactory.createEmptyBorder(80,10,50,10));
			content.add(label,titles[5]);
		}

		// Preview
		{
			// table
			JComponent label=new MultiLineLabel(this, "This is the information that will be included in the export file,\nexactly as it will appear.");
			final JLabel previewCountLabel=new JLabel("0 Planets will be exported");
			JPanel step6=new JPanel(new BorderLayout());
			step6.add(label,BorderLayout.NORTH);
			// The count label is refreshed whenever a model is set, which happens each time
			// showPage builds a new preview.
			previewTable=new StrategistTable(){
				public void setModel(TableModel model){
					super.setModel(model);
					try{
						previewCountLabel.setText(new StringBuffer().append(model.getRowCount()).append(" of ").append(project.getPlanetTableModel().getRowCount()).append(" Planets will be exported").toString());
					}catch(Exception e){}
				}
			};
			step6.add(new JScrollPane(previewTable),BorderLayout.CENTER);
			step6.add(previewCountLabel,BorderLayout.SOUTH);

			step6.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			content.add(step6,titles[6]);
		}
	}

	public void actionPerformed(ActionEvent e){
		Object source=e.getSource();
		if(source==cancelButton)
			dispose();
		else if(source==nextButton)
			showPage(currentPage+1);
		else if(source==previousButton)
			showPage(currentPage-1);
		else if(source==finishButton){
			finish();
		}else if(source==fileButton){
			JFileChooser chooser=new StrategistFileChooser();
			chooser.setDialogTitle("Choose Export File...");

			chooser.addChoosableFileFilter(new ExtensionFileFilter("pla", "Stars! Planet Export"));
			// Only the .pla filter is offered in the save dialog.
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
			if(chooser.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
				String fileName=chooser.getSelectedFile().getPath();
				// The check ignores case: "empire" becomes "empire.pla", while "EMPIRE.PLA" stays
				// as it is.
				if(!fileName.toLowerCase().endsWith(".pla"))
					fileName+=".pla";
				fileField.setText(fileName);
			}
		}
	}

	/**
	 * Only pages 0, 2 and 4 can refuse, and pages 2 and 4 only when their specific option is
	 * selected; every other page always passes.
	 */
	protected boolean canLeaveCurrentPage(){
		boolean canLeave=true;
		if((currentPage==0)&&(fileField.getText().equals(FILE_TEXT))){
			JOptionPane.showMessageDialog(this, "Please choose a file to export to", "Planet Export", JOptionPane.WARNING_MESSAGE);
			canLeave=false;
		}else if((currentPage==2)&&(specificPlanetsRadioButton.isSelected())){
			// check anything checked
			if(countMask(planetMask)==0){
				JOptionPane.showMessageDialog(this, "You must check at least one Planet to export", "Planet Export", JOptionPane.WARNING_MESSAGE);
				canLeave=false;
			}
		}else if((currentPage==4)&&(specificColumnsRadioButton.isSelected())){
			// check anything checked
			if(countMask(columnMask)==0){
				JOptionPane.showMessageDialog(this, "You must check at least one Column to export", "Planet Export", JOptionPane.WARNING_MESSAGE);
				canLeave=false;
			}
		}
		return canLeave;
	}

	/**
	 * Counts true flags, for example {true,false,true} gives 2; an empty array gives 0.
	 */
	protected int countMask(boolean mask[]){
		int count=0;
		for(int i=0; i<mask.length; i++)
			if(mask[i])
				count++;
		return count;
	}

	/**
	 * Moving back never validates. Moving forward first asks canLeaveCurrentPage and stays put if
	 * it refuses. Page numbers index titles, from 0 to 6, and 6 (LAST_PAGE) is the preview.
	 */
	protected void showPage(int page){
		// Backward moves skip validation. Forward skips: from page 1, Next with specific planets
		// off lands on 3; from page 3, Previous lands on 1, and the column skip works the same way
		// between pages 3 and 5.
		if(page<=currentPage || canLeaveCurrentPage()){
			// skip specific planets screen if they don't care about specific planets
			if((currentPage==1)&&(page==2)&&(specificPlanetsRadioButton.isSelected()==false))
				page=3;
			else if((currentPage==3)&&(page==2)&&(specificPlanetsRadioButton.isSelected()==false))
				page=1;

			// skip specific columns screen if they don't care about specific columns
			if((currentPage==3)&&(page==4)&&(specificColumnsRadioButton.isSelected()==false))
				page=5;
			else if((currentPage==5)&&(page==4)&&(specificColumnsRadioButton.isSelected()==false))
				page=3;

			// Entering page 5 from either side builds a fresh preview, so going back from 6 and
			// forward again reflects changed choices.
			if(page==5)
				previewTable.setModel(new PreviewTableModel(this));

			currentPage=page;
			setTitle(new StringBuffer().append("Export Planet Information: ").append(titles[page]).toString());
			cardLayout.show(content, titles[page]);
			previousButton.setEnabled((page==0?false:true));
			nextButton.setEnabled((page==LAST_PAGE?false:true));
			// Finish is enabled on page 5 as well as on the preview page.
			finishButton.setEnabled(((page==LAST_PAGE)||(page==5)?true:false));
		}
	}

	protected int getSelectedYear(){
		// Parses the String item built in addPages back into an int.
		return Integer.parseInt(yearCombo.getSelectedItem().toString());
	}

	protected void finish(){
		try{
			int exportYear=getSelectedYear();
			// Each mask is passed only when its specific option is selected, and null otherwise;
			// the with-data choice travels as a separate flag.
			project.getPlanetTableModel().exportToStarsPLAFile(this, fileField.getText().trim(), exportYear,
			  allPlanetsWithDataRadioButton.isSelected(), (specificPlanetsRadioButton.isSelected()?planetMask:null),
			  (specificColumnsRadioButton.isSelected()?columnMask:null));
			JOptionPane.showMessageDialog(this,
			  new StringBuffer().append("Data for ").append(exportYear)
			    .append(" was successfully exported to ").append(new File(fileField.getText()).getName()).toString(),
			  "Planet Export", JOptionPane.INFORMATION_MESSAGE);
			dispose();
		}catch(Throwable t){
			Strategist.showErrorDialog(this, "Could not export Planet Information:", t);
		}
	}

	public void showWizard(){
		setVisible(true);
	}

	/**
	 * A plain-text editor pane breaks lines at each \n and is styled from UIManager colours and
	 * font to look like a label.
	 */
	protected static class MultiLineLabel extends JEditorPane{
		final PlanetImportWizard wizard;
		public MultiLineLabel(PlanetImportWizard wizard, String s){
			super("text/plain", s);
			this.wizard=wizard;
			setEditable(false);
			setBackground(UIManager.getColor("control"));
			setForeground(UIManager.getColor("controlText"));
			setFont(UIManager.getFont("label"));
		}
	}

	/**
	 * One class serves as both renderer and editor for the checkbox column, with a separate
	 * instance in each role.
	 */
	protected static class CheckBoxEditor extends DefaultCellEditor implements TableCellRenderer{
		JCheckBox check;
		final PlanetImportWizard wizard;

		public CheckBoxEditor(PlanetImportWizard wizard){
			super(new JCheckBox());
			this.wizard=wizard;
		}

		/**
		 * One click starts editing, so the box toggles on the first click.
		 */
		public int getClickCountToStart(){
			return 1;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			return getTableCellEditorComponent(table,value,isSelected,row,column);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
			// Not through super, which asks the column's renderer (this editor) for its colours and
			// so would call back here without end.
			delegate.setValue(value);
			JCheckBox c=(JCheckBox)getComponent();
			c.setSelected(((Boolean)value).booleanValue());
			c.setOpaque(true);
			if(!isSelected){
				// The table must be a StrategistTable, or this cast fails.
				c.setBackground(((StrategistTable)table).getRowBackground());
				c.setForeground(table.getForeground());
			}else{
				c.setBackground(UIManager.getColor("textHighlight"));
				c.setForeground(UIManager.getColor("textHighlightText"));
			}
			c.setHorizontalAlignment(SwingConstants.CENTER);
			// Kept so getCellEditorValue can read the state of the box that was last handed out.
			this.check=c;
			return c;
		}

		public Object getCellEditorValue(){
			return ((check.isSelected())?Boolean.TRUE:Boolean.FALSE);
		}
	}

	/**
	 * Builds a snapshot at construction time: the planet rows to show and the year are fixed then,
	 * and rowTransform maps each preview row to its model row.
	 */
	protected static class PreviewTableModel extends AbstractTableModel{
		final PlanetImportWizard wizard;
		PlanetModel planets;
		int yearIndex;
		int rowCount;
		int rowTransform[];
		boolean allColumns;

		public PreviewTableModel(PlanetImportWizard wizard){
			this.wizard=wizard;
			planets=wizard.project.getPlanetTableModel();
			yearIndex=planets.getYearIndex(wizard.getSelectedYear());
			// With specific columns off, allColumns is true and hasDataToExport receives a null
			// mask below.
			allColumns=!wizard.specificColumnsRadioButton.isSelected();

			// now loop through and check for planets to export
			if(wizard.allPlanetsWithDataRadioButton.isSelected())
				for(int i=0; i<planets.getRowCount(); i++)
					wizard.planetMask[i]=planets.hasDataToExport(i, yearIndex, (allColumns?null:wizard.columnMask));

			// now init variables
			rowCount=(wizard.allPlanetsRadioButton.isSelected()?planets.getRowCount():wizard.countMask(wizard.planetMask));
			rowTransform=new int[rowCount];

			// now init the index array
			if(wizard.allPlanetsRadioButton.isSelected()){
				for(int i=0; i<rowTransform.length; i++)
					rowTransform[i]=i;
			}else{
				// For example, mask {false,true,false,true} gives rowCount 2 and rowTransform
				// {1,3}.
				int transformIndex=0;
				for(int i=0; i<wizard.planetMask.length; i++)
					if(wizard.planetMask[i])
						rowTransform[transformIndex++]=i;
			}
		}

		public int getRowCount(){
			return rowCount;
		}

		public int getColumnCount(){
			// For example, a model with 10 columns gives 7 preview columns: the name plus the six
			// optional columns.
			return planets.getColumnCount()-3; // subtract 3 because that leaves exactly 1 of Planet Name
		}

		public Object getValueAt(int row, int col){
			// value of the column for the selected year
			Object val="";
			if(col==0)
				val=planets.getValueAtYear(rowTransform[row], 1, yearIndex);
			else{
				// Preview column c≥1 uses mask index c-1 and model column c+3, so column 1 maps to
				// mask[0] and model column 4. An unchecked column stays in the table but shows
				// empty strings.
				if((allColumns)||(wizard.columnMask[col-1]))
					val=planets.getValueAtYear(rowTransform[row], col+3, yearIndex);
			}
			return val;
		}

		public String getColumnName(int col){
			// Column names follow the same mapping as getValueAt, with preview column 0 named
			// after model column 1.
			return (col==0?planets.getColumnName(1):
			  planets.getColumnName(col+3));
		}
	}
}
