/*
 * Builds a titled panel holding a scrollable, single-column list of option rows. The constructor
 * lays out the panel, then passes itself to the map, the main window, StrategistTable and
 * TitleBarPanel so that each can append rows through the addOption methods. Colour rows read and
 * write their colour only through a ColorActionListener subclass.
 */
package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class StrategistOptionsPane extends TitleBarPanel {
	final JPanel content;
	
	public StrategistOptionsPane() {
		super("Options", new JPanel());
		
		JPanel panel = (JPanel) getPanel();
		
		//the options go into a scrollable "content pane"
		panel.setBackground(UIManager.getColor("window"));
		panel.setLayout(new BorderLayout(0, 0));
	
		content = new JPanel();
		// Zero rows and one column means each added option becomes a new full-width row, and all
		// rows get equal height.
		content.setLayout(new GridLayout(0, 1));
		content.setOpaque(true);
		content.setBackground(UIManager.getColor("window"));
		
		JScrollPane scroll = new JScrollPane(content);
		scroll.setBackground(content.getBackground());
		
		panel.add(scroll, BorderLayout.NORTH);

		//add options
		Strategist.getStrategistWindow().getMap().addOptions(this);
		Strategist.getStrategistWindow().addOptions(this);
		StrategistTable.addOptions(this);
		TitleBarPanel.addOptions(this);
	}
	
	public void addOption(final JComponent option) {
		content.add(option);
	}
	
	public void addOption(final String label, final JComponent option) {
		//create a wrapper
		JPanel outside = new JPanel(new BorderLayout(0, 0));
		JPanel wrap = new JPanel(new BorderLayout(0, 0));

		wrap.setOpaque(false);
		wrap.add(new JLabel(label+":"), BorderLayout.WEST);
		wrap.add(option, BorderLayout.EAST);
		
		outside.setOpaque(false);
		// The label sits left and the control right; NORTH keeps the pair at its preferred height
		// inside its grid cell.
		outside.add(wrap, BorderLayout.NORTH);

		addOption(outside);
	}

	public void addColorOption(final String label, final ColorActionListener listener) {
		//create a button
		final JButton colorButton = new JButton(new ColorSwatch(listener.getColor()));
		colorButton.setOpaque(false);
		colorButton.setPreferredSize(new Dimension(25, 25));
		colorButton.setBorder(BorderFactory.createEmptyBorder());
		colorButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent ee) {
					// The listener runs first, so the swatch is repainted with whatever colour it
					// stored, which is unchanged after a cancel.
					listener.actionPerformed(ee);
					((ColorSwatch) colorButton.getIcon()).setBackground(listener.getColor());
				}
			}
		);

		addOption(label, colorButton);
	}
	
	public static abstract class ColorActionListener implements ActionListener{
		private static JColorChooser chooser = null;

		public void actionPerformed(final ActionEvent e) {
			if (chooser==null) chooser = new JColorChooser(getColor());
			Color c = JColorChooser.showDialog(
				SwingUtilities.windowForComponent((Component) e.getSource()), 
				getTitle(), getColor()
			);
			// showDialog returns null on cancel, which keeps the current colour.
			if (c!=null) setColor(c);			
		}

		public abstract String getTitle();
		public abstract Color getColor();
		public abstract void setColor(Color c);
	}
}
