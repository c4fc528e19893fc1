/*
 * Shows the charts in a sortable table with New, Delete and View toolbar buttons, and keeps the
 * starmap fixed at model row 0. The table model holds two parallel lists: the Chart objects and
 * the keys that the Strategist window uses to find each chart's component. New opens a modal
 * two-step dialog that creates every chart type by reflection, lets the user pick one and
 * configure it, and returns the chosen chart. The pane then adds the chart to the model, registers
 * its component with the window under a new key and shows it. Selection changes enable or disable
 * the buttons, and model changes repaint the window.
 */
package ralteno.strategist.component.chart;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.SortableModel;
import ralteno.strategist.component.StrategistButton;
import ralteno.strategist.component.StrategistTable;
import ralteno.strategist.data.StrategistData;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Pane that lists the charts and lets the user create, delete and view them.
 */
public class StrategistChartPane extends JPanel implements ActionListener, ListSelectionListener, TableModelListener {

	/**
	 * All three buttons report to this pane, and actionPerformed tells them apart by event source.
	 */
	private StrategistButton newButton = StrategistButton.createToolbarButton("New", Strategist.getIcon("newchart.gif"));
	private StrategistButton deleteButton = StrategistButton.createToolbarButton("Delete", Strategist.getIcon("delete.gif"));
	private StrategistButton viewButton = StrategistButton.createToolbarButton("View", Strategist.getIcon("starmap.gif"));
	/**
	 * The table may display rows in sorted order while the model keeps insertion order, so every
	 * selected view row is passed through convertSortedRowToModelRow before it indexes the model.
	 */
	private ChartModel chartModel;
	private StrategistTable charts;

    public StrategistChartPane() {
        super(new BorderLayout(0, 0));

        chartModel = new ChartModel(this);
        charts = new StrategistTable(chartModel, "Charts");

		newButton.addActionListener(this);
		deleteButton.addActionListener(this);
		viewButton.addActionListener(this);

		JPanel toolbar = new JPanel();
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));

		toolbar.add(newButton);
		toolbar.add(deleteButton);
		toolbar.add(viewButton);

		add(toolbar, BorderLayout.NORTH);

		charts.getSelectionModel().addListSelectionListener(this);
		charts.getModel().addTableModelListener(this);

		add(new JScrollPane(charts), BorderLayout.CENTER);

		// Sets the starting button state: nothing is selected yet, so Delete and View both start
		// disabled. The event argument is never read, so null is acceptable.
		valueChanged(null);
		charts.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A double-click is routed to actionPerformed with a null event, which that
					// method treats the same as View.
					if (e.getClickCount() == 2 && !e.isPopupTrigger())
						actionPerformed(null);
				}
			});
    }

	public void actionPerformed(ActionEvent e) {
		if (e == null || e.getSource() == viewButton) {
			// show the selected chart (also used for double-clicks, which pass null)

			int row = charts.convertSortedRowToModelRow(charts.getSelectedRow());
			// The key is the starmap's title for row 0 and a numeric string from chartId for every
			// added chart.
			Strategist.getStrategistWindow().showChart(chartModel.getKey(row));
		} else if (e.getSource() == newButton) {
			// get the NewChartDialog

			NewChartDialog dialog = new NewChartDialog(this);
			// The dialog is modal, so show() blocks until it is disposed; getChart then returns
			// null after Cancel.
			dialog.show();
			Chart chart = dialog.getChart();
			if (chart != null) {
				int row = chartModel.addChart(chart);
				String key = chartModel.getKey(row);
				// A chart that is not itself a component is wrapped in a ChartContainer before it
				// is handed to the window.
				JComponent chartComponent = (chart instanceof JComponent) ? (JComponent)chart : new ChartContainer(chart);
				Strategist.getStrategistWindow().addChart(chartComponent, key, chartModel.isTimelineAvailable(row));

				Strategist.getStrategistWindow().showChart(key);
			}
		} else if (e.getSource() == deleteButton) {
			// The selection is read before deleteChart fires its event, which changes the
			// selection.
			int row = charts.convertSortedRowToModelRow(charts.getSelectedRow());
			// The window component is removed first because its key is looked up by row, and that
			// row no longer exists once deleteChart runs.
			Strategist.getStrategistWindow().removeChart(chartModel.getKey(row));
			chartModel.deleteChart(row);
		}
	}

	/**
	 * Any model change, such as a title edit or an added or deleted row, invalidates and repaints
	 * the window's content pane.
	 */
	public void tableChanged(TableModelEvent e) {
		Strategist.getStrategistWindow().getContentPane().invalidate();
		Strategist.getStrategistWindow().getContentPane().repaint();
	}

	public void valueChanged(ListSelectionEvent e) {
		// the starmap (model row 0) cannot be deleted
		boolean deletable = (charts.getSelectedRow() != -1 && charts.convertSortedRowToModelRow(charts.getSelectedRow()) != 0);
		deleteButton.setEnabled(deletable);
		viewButton.setEnabled(charts.getSelectedRow() != -1);
	}

	// some utility methods used by charts to draw--but that are shared, so
	// I'll put them here
	private static final double THREE_HALVES_PI = 1.5 * Math.PI;
	/**
	 * Draws text turned by 3π/2 so it reads upward, starting at (x + a quarter of the font height,
	 * y + the text width) and ending near y. For example, a font height of 16 shifts x by 4, and a
	 * 50-pixel string starts at y+50. The rotation and translation are undone in reverse order so
	 * the caller's transform is restored.
	 */
	public static final void drawRotatedString(Graphics2D graphics, FontMetrics fm, String text, int x, int y) {
		int fontHeight = fm.getHeight()/2; // roughly half the height
		int pixelWidth = SwingUtilities.computeStringWidth(fm, text);
		graphics.translate(x + fontHeight/2, y + pixelWidth);
		graphics.rotate(THREE_HALVES_PI);
		graphics.drawString(text, 0, 0);
		graphics.rotate(-THREE_HALVES_PI);
		graphics.translate(-x - fontHeight/2, -y - pixelWidth);
	}

	/**
	 * Get the original default Chart types that came with Strategist.
	 *
	 * All of these Chart types are instantiated via reflection.
	 */
	public String[] getChartTypes() {
		// NewChartDialog loads each of these names with Class.forName and newInstance, so each
		// class needs an accessible no-argument constructor.
		String[] ret = new String[] {
			BarChart.class.getName(),
			LineChart.class.getName(),
			AllPlayersBarChart.class.getName(),
			AllPlayersLineChart.class.getName(),
			PlayerAllPlanetsLineChart.class.getName(),
		};
		return ret;
	}

	/**
	 * A static counter shared by all models. It only increments, so a deleted chart's key is never
	 * handed out again.
	 */
	static int chartId = 0;

	// inner class used to model the list of charts
    private static class ChartModel extends AbstractTableModel implements SortableModel {
		/**
		 * Index i in contents and index i in keys always describe the same chart; addChart and
		 * deleteChart change both lists together.
		 */
		private ArrayList contents;	// List of Chart objects
		private ArrayList keys;		// list of String objects (the StrategistWindow keys to the charts)

		final StrategistChartPane pane;

		public ChartModel(StrategistChartPane pane) {
			this.pane = pane;

			contents = new ArrayList(0);
			keys = new ArrayList(0);

			// Seeds row 0 with the starmap, keyed by its own title; isCellEditable and the pane's
			// valueChanged rely on it staying at row 0.
			StarmapChart starmap = new StarmapChart();
			contents.add(starmap);
			keys.add(starmap.getTitle());
		}

        public int getColumnCount() { return 2; }
        public int getRowCount() { return contents.size(); }
        public String getColumnName(int col) { return col == 0 ? "Chart Title" : "Chart Type"; }
        /**
         * Only the title column is editable, and never for the starmap.
         */
        public boolean isCellEditable(int row, int col) { return row != 0 && col == 0; }
        public Object getValueAt(int row, int col) {
        	Chart c = ((Chart)contents.get(row));
        	return col == 0 ? c.getTitle() : c.getName();
        }
		/**
		 * A blank or whitespace-only title is ignored and the old one is kept. Otherwise the
		 * untrimmed value is stored, so "  Foo " stays as "  Foo ". The change event fires either
		 * way.
		 */
		public void setValueAt(Object val, int row, int col) {
			if (col == 0) {
				Chart c = ((Chart)contents.get(row));
				String title = val.toString().trim();
				if (title.length() > 0)
					c.setTitle(val.toString());
				fireTableDataChanged();
			}
		}

		public String getKey(int row) { return (String)keys.get(row); }
		public boolean isTimelineAvailable(int row) { return ((Chart)contents.get(row)).isTimelineAvailable(); }

		/**
		 * Returns the new model row, which is always the last one. With only the starmap present
		 * and chartId at 0, the first chart lands at row 1 with key "0".
		 */
		public int addChart(Chart c) {
			contents.add(c);
			fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);

			String key = String.valueOf(chartId++);
			keys.add(key);

			return getRowCount() - 1;
		}

		/**
		 * Removing from both lists shifts the later rows down together, so each remaining key
		 * stays paired with its chart.
		 */
		public void deleteChart(int row) {
			contents.remove(row);
			keys.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Returns the column's cells as strings in model order; getColumnType reports String for
		 * both columns.
		 */
		public Object[] getColumnData(int col) {
			String[] data = new String[getRowCount()];
			for (int i=0; i<data.length; i++)
				data[i] = getValueAt(i, col).toString();
			return data;
		}

		public Class getColumnType(int col) {
			return String.class;
		}
    }

	// dialog used to pick a chart type and then configure the new chart
	// in a second step
	static class NewChartDialog extends JDialog implements ListSelectionListener, ActionListener {
		/**
		 * The list holds ChartWrapper objects so that the JList shows each chart's name through
		 * toString.
		 */
		private DefaultListModel listModel;
		private JList list;
		private JEditorPane description;
		JButton nextButton, cancelButton;
		private JButton previousButton;
		/**
		 * Stays null unless Finish is pressed; the caller treats null as cancellation.
		 */
		private Chart chart;

		/**
		 * Two cards share centerPanel: "charts" for choosing a type and "chartui" for configuring
		 * it.
		 */
		private CardLayout cardLayout;
		private JPanel centerPanel;

		final StrategistChartPane pane;

		public NewChartDialog(StrategistChartPane pane) {
			super(Strategist.getStrategistWindow(), "New Chart...", true);
			this.pane = pane;

			listModel = new DefaultListModel();
			list = new JList(listModel);
			description = new JEditorPane("text/html", "");
			nextButton = new JButton("Next >>");
			cancelButton = new JButton("Cancel");
			previousButton = new JButton("<< Previous");

			chart = null;

			// lay out the dialog
			cardLayout = new CardLayout();
			centerPanel = new JPanel(cardLayout);

			// populate the list
			String[] types = pane.getChartTypes();
			// Each type is instantiated and given the current project data. A type that throws
			// anything is logged and left out, so the list can be shorter than getChartTypes.
			for (int i=0; i<types.length; i++) {
				try {
					Chart c = (Chart)(Class.forName(types[i]).newInstance());
					c.setData(Strategist.getStrategistWindow().getProject());
					listModel.addElement(new ChartWrapper(c));
				} catch (Throwable t) {
					Strategist.DEBUG("Could not instantiate Chart of class " + types[i]);
					Strategist.DEBUG(t);
				}
			}
			list.addListSelectionListener(this);

			JPanel chartsPanel = new JPanel(new BorderLayout());
			chartsPanel.add(new JLabel("Available Chart Types: "), BorderLayout.NORTH);

			description.setBackground(UIManager.getColor("control"));
			description.setForeground(UIManager.getColor("controlText"));
			JScrollPane scroll = new JScrollPane(description);
			scroll.setPreferredSize(new Dimension(400, 100)); scroll.setBorder(BorderFactory.createTitledBorder("Description"));
			chartsPanel.add(scroll, BorderLayout.SOUTH);

			chartsPanel.add(scroll = new JScrollPane(list), BorderLayout.CENTER);
			scroll.setPreferredSize(new Dimension(400, 200));

			centerPanel.add(chartsPanel, "charts");

			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(cancelButton);
			buttonPanel.add(previousButton);
			buttonPanel.add(nextButton);

			cancelButton.addActionListener(this);
			nextButton.addActionListener(this);
			previousButton.addActionListener(this);

			JPanel content = (JPanel)getContentPane();
			content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
			content.add(buttonPanel, BorderLayout.SOUTH);
			content.add(centerPanel, BorderLayout.CENTER);

			// Next stays disabled until a type is selected, and Previous until the configuration
			// card is showing.
			nextButton.setEnabled(false);
			previousButton.setEnabled(false);

			pack(); setLocationRelativeTo(Strategist.getStrategistWindow());
			// Enter and Escape act as clicks on Next and Cancel.
			addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
							nextButton.doClick();
						else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
							cancelButton.doClick();
					}
				});
		}

		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// The Next button's label records which card is showing: "Finish" means the
			// configuration card.
			if (source == nextButton) {
				// get the configuration of the chart
				if (nextButton.getText().equals("Finish")) {
					// we're done--get the chart
					chart = ((ChartWrapper)list.getSelectedValue()).chart;
					dispose();
				} else {
					// get the chart UI
					JPanel panel = new JPanel(new BorderLayout());
					// A chart without a creation UI gets a placeholder label; otherwise its UI is
					// placed inside a titled border panel.
					JComponent chartUI = ((ChartWrapper)list.getSelectedValue()).chart.getCreationUI();
					if (chartUI == null)
						chartUI = new JLabel("This chart has no configuration step.");
					else{
						JPanel p= new JPanel(new BorderLayout(5, 5));
						p.add(chartUI, BorderLayout.CENTER);
						p.setBorder(BorderFactory.createTitledBorder("Chart Configuration"));
						chartUI = p;
					}
					panel.add(chartUI, BorderLayout.CENTER);
					
					centerPanel.add(panel, "chartui");

					// go to the chart UI in the card layout
					cardLayout.show(centerPanel, "chartui");
					nextButton.setText("Finish");
					previousButton.setEnabled(true);
				}
			} else if (source == previousButton) {
				// go back
				cardLayout.show(centerPanel, "charts");
				nextButton.setText("Next >>");
				previousButton.setEnabled(false);
			} else if (source == cancelButton) {
				// close without creating a chart
				dispose();
			}
		}

		/**
		 * The description is wrapped in HTML with a small dialog font. Clearing the selection
		 * disables Next only on the first card, so Finish stays usable on the configuration card.
		 */
		public void valueChanged(ListSelectionEvent e) {
			String desc = "";
			if (list.getSelectedIndex() != -1) {
				desc = "<html><body><font face=dialog size=-1>" + ((ChartWrapper)list.getSelectedValue()).chart.getDescription() + "</font></body></html>";
				nextButton.setEnabled(true);
			} else {
				if (nextButton.getText().equals("Next >>"))
					nextButton.setEnabled(false);
			}
			description.setText(desc);
		}

		public Chart getChart() { return chart; }
	}

	// represents the starmap as the first, non-deletable entry in the chart list
	private static class StarmapChart implements Chart {
		/**
		 * The starmap has a fixed name and title, ignores new titles and data, draws nothing and
		 * always reports a timeline.
		 */
		StarmapChart() {
		}

		public final String getName() { return "StarMap"; }
		public final String getDescription() { return getName(); }
		public final JComponent getCreationUI() { return null; }
		public final void setData(StrategistData data) {}
		public final void setTitle(String title) {}
		public final String getTitle() { return getName(); }
		public final void drawChart(Graphics2D g, Dimension size, Color fg, Color bg) {}
		public boolean isTimelineAvailable() { return true; }
	}

	/**
	 * Exists only so that toString returns the chart's name for the list.
	 */
	private static class ChartWrapper {
		protected final Chart chart;

		public ChartWrapper(Chart chart) {
			this.chart = chart;
		}

		public final String toString() { return chart.getName(); }
	}
}
