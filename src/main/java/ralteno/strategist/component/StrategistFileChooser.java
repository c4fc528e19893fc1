/*
 * A JFileChooser that shows itself in its own modal dialog and remembers the last directory and
 * dialog size in Strategist preferences. showDialog builds the dialog and restores the saved
 * settings. It then blocks in show() until approveSelection, cancelSelection or Escape hides the
 * dialog, saves the settings and returns returnValue. Files are classed by lowercase extension:
 * planet files end in .pla or .p1 to .p16, and fleet files in .fle or .f1 to .f16. The file view
 * and the three filters all use these tests.
 */
package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

public class StrategistFileChooser extends JFileChooser 
{
	public StrategistFileChooser() {
		super();
		
		setFileView(new StrategistFileView(this));
		
		/* set up our extension sets */
		for (int i = 1; i < 17; i++) {
			plaFileExtensions.add(".p"+i);
			fleFileExtensions.add(".f"+i);
		}
		plaFileExtensions.add(".pla");
		fleFileExtensions.add(".fle");
	}
	
	
	
	public int showDialog(Component parent, String approveButtonText)
	{
	    // Starts as cancel, so a dialog hidden by Escape or by closing the window reports
	    // CANCEL_OPTION. Only approveSelection changes it.
	    returnValue = CANCEL_OPTION;
	
	    if (approveButtonText != null) {
		setApproveButtonText(approveButtonText);
		setDialogType(CUSTOM_DIALOG);
	    }
	
	    // The dialog's owner is parent itself if it is a Frame, otherwise its nearest Frame
	    // ancestor.
	    final Frame dialogOwner =
		parent instanceof Frame ?
		    (Frame)parent :
		    	(Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
	
	    final String title = getDialogTitle();
	    dialog = new JDialog(dialogOwner, title, true);
	    Container contentPane = dialog.getContentPane();
	    contentPane.setLayout(new BorderLayout());
	    contentPane.add(this, BorderLayout.CENTER);
		// The accessory set through setAccessory is placed under the chooser in this dialog rather
		// than handed to JFileChooser.
		if (accessory != null)
			contentPane.add(accessory, BorderLayout.SOUTH);
		dialog.pack();
		
		// A missing or non-numeric preference makes parseInt throw, and the rest is skipped. The
		// directory and size are restored only when both dimensions parse; otherwise the packed
		// size is kept.
		try {
			int w = Integer.parseInt(Strategist.getPreference(FILE_DIALOG_W));
			int h = Integer.parseInt(Strategist.getPreference(FILE_DIALOG_H));
			setCurrentDirectory(new File(Strategist.getPreference(FILE_DIALOG_DIR)));
			dialog.setSize(new Dimension(w, h));
		} catch (Exception e) {
		}
		
		dialog.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					dialog.setVisible(false);
			}
		});
			
		dialog.setLocationRelativeTo(parent);
	    rescanCurrentDirectory();
	    // The dialog is modal, so this blocks until it is hidden. The preferences below then
	    // record the directory and size the user left.
	    dialog.show();

	    Strategist.setPreference(FILE_DIALOG_DIR, getCurrentDirectory().toString());
	    Strategist.setPreference(FILE_DIALOG_W, String.valueOf(dialog.getWidth()));
	    Strategist.setPreference(FILE_DIALOG_H, String.valueOf(dialog.getHeight()));
	    // Each showing builds its own dialog, so this one is released.
	    dialog.dispose();

	    return returnValue;
	}
	
	public void setAccessory(JComponent c) {
		accessory = c;
	}

	public JComponent getAccessory() {
		return accessory;
	}


	public void approveSelection() {

		// Hiding the dialog lets show() return inside showDialog, which then returns this value.
		returnValue = APPROVE_OPTION;

		if (dialog != null)
			dialog.setVisible(false);
			
		fireActionPerformed(JFileChooser.APPROVE_SELECTION);
	}
	
	
	public void cancelSelection() {
	
		returnValue = CANCEL_OPTION;
		
		if (dialog != null)
			dialog.setVisible(false);
			
		fireActionPerformed(JFileChooser.CANCEL_SELECTION);
	}

	public boolean isPlanetFile(String name) {

		boolean planet = plaFileExtensions.contains(getExtension(name));

		return planet;
	}

	public boolean isFleetFile(String name) {

		boolean fleet = fleFileExtensions.contains(getExtension(name));

		return fleet;
	}

	public static String getExtension(String name) {

		String ext = "";
		// Takes the text from the last dot on, lowercased: "turn.P3" gives ".p3", "a.b.fle" gives
		// ".fle", and a name without a dot gives an empty string.
		int index = name.lastIndexOf('.');
		if (index != -1)
			ext = name.substring(index).toLowerCase();
		
		return ext;
	}

	private Set plaFileExtensions = new HashSet(17);
	private Set fleFileExtensions = new HashSet(17);

	private static final String FILE_DIALOG_DIR = "FileDialogDir";
	private static final String FILE_DIALOG_W = "FileDialogW";
	private static final String FILE_DIALOG_H = "FileDialogH";


	protected JDialog dialog;
	protected int returnValue;
	protected JComponent accessory;

	private static class StrategistFileView extends FileView {

		final StrategistFileChooser chooser;

		StrategistFileView(StrategistFileChooser chooser) {
			this.chooser = chooser;
		}

		/**
		 * Returning null from these lets JFileChooser fall back to the look and feel's own file
		 * view.
		 */
		public String getTypeDescription(File f) 
			{return null;}

		public String getName(File f) 
			{return null;}

		public String getDescription(File f) 
			{return null;}

		public Icon getIcon(File f) {

			// Directories and null get no custom icon. Files ending in .map or .spj share the
			// Stars icon with fleet and planet files.
			if (f == null || f.isDirectory())
				return null;

			String name = f.getName().toLowerCase();

			if (name.endsWith(".map") 
					|| chooser.isFleetFile(name) 
					|| chooser.isPlanetFile(name) 
					|| name.endsWith(".spj"))
				return starsIcon;
			return null;
		}

		public Boolean isTraversable(File f) 
			{return null;}
	}

	/**
	 * Loaded once and shared by every chooser's file view.
	 */
	private static Icon starsIcon = Strategist.getIcon("starsfile.gif");
	
	
	/****************************************************************************
	 *                                                                          *
	 *                                Filters                                   *
	 *                                                                          *
	 ****************************************************************************/
	
	/*****************************************
	 *                                       *
	 *         StarsDataFileFilter           *
	 *                                       *
	 *****************************************/
	
	public static class StarsDataFileFilter extends FileFilter {

		final StrategistFileChooser chooser;

		public StarsDataFileFilter(StrategistFileChooser chooser)
			{this.chooser = chooser;}

		public boolean accept(File file) {
			// Only regular files whose extension marks a fleet or planet file pass.
			if (file.isFile() && (chooser.isFleetFile(file.getName())
					|| chooser.isPlanetFile(file.getName())))
				return true;
			return false;
		}

		public String getDescription()
			{return "Stars! Data File";}
	}
	
		
	/*****************************************
	 *                                       *
	 *           FleetFileFilter             *
	 *                                       *
	 *****************************************/
	
	public static class FleetFileFilter extends FileFilter {

		final StrategistFileChooser chooser;

		public FleetFileFilter(StrategistFileChooser chooser)
			{this.chooser = chooser;}

		public boolean accept(File file) {
			if (file.isFile() && chooser.isFleetFile(file.getName()))
				return true;
			return false;
		}

		public String getDescription()
			{return "Stars! Fleet File";}
	}
	
	/*****************************************
	 *                                       *
	 *          PlanetFileFilter             *
	 *                                       *
	 *****************************************/
	
	public static class PlanetFileFilter extends FileFilter {

		final StrategistFileChooser chooser;

		public PlanetFileFilter(StrategistFileChooser chooser)
			{this.chooser = chooser;}

		public boolean accept(File file) {
			if (file.isFile() && chooser.isPlanetFile(file.getName()))
				return true;
			return false;
		}

		public String getDescription()
			{return "Stars! Planet File";}
	}
}
