package ralteno.strategist;

import ralteno.strategist.component.RunnableProgressDialog;
import ralteno.strategist.component.StrategistTable;
import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.data.StrategistData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program once through Strategist.main, makes projects from files it
 * writes, and closes each modal dialog the program opens, keeping the dialog's text.
 */
public class Gui {

	public static final String PLA_HEADER = "Planet Name\tOwner\tStarbase\tReport Age\tPopulation\tValue\tProduction Queue\tMines\tFactories\tDef %\tSurface Ironium\tSurface Boranium\tSurface Germanium\tIronium MR\tBoranium MR\tGermanium MR\tIronium MC\tBoranium MC\tGermanium MC\tResources\tGrav\tTemp\tRad\tGrav Orig\tTemp Orig\tRad Orig\tTerra %\tCap %\tScan\tPen\tDriver\tDriver Warp\tRoute To\tGate Range\tGate Mass\tPct Damage";

	/** Texts of the dialogs closed so far. */
	public static final List dialogs = new ArrayList();

	/** False while a test works a dialog itself. */
	public static volatile boolean closing = true;

	public static synchronized StrategistWindow window() {
		if (Strategist.getStrategistWindow() == null) {
			Strategist.main(new String[0]);
			Thread closer = new Thread() {
				public void run() {
					while (true) {
						if (closing)
							closeDialogs();
						try { Thread.sleep(100); } catch (InterruptedException e) { return; }
					}
				}
			};
			closer.setDaemon(true);
			closer.start();
		}
		return Strategist.getStrategistWindow();
	}

	/** Dialogs first seen on the last pass: one closed while its show() is still starting leaves the caller waiting. */
	static List seen = new ArrayList();

	static void closeDialogs() {
		Window[] windows = Window.getWindows();
		List showing = new ArrayList();
		for (int i = 0; i < windows.length; i++) {
			final Window w = windows[i];
			if (w instanceof JDialog && w.isShowing() && !(w instanceof RunnableProgressDialog)
					&& ((JDialog) w).isModal()) {
				if (!seen.contains(w)) {
					showing.add(w);
					continue;
				}
				StringBuffer text = new StringBuffer();
				collectText(w, text);
				synchronized (dialogs) {
					dialogs.add(text.toString());
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { w.dispose(); }
				});
			}
		}
		seen = showing;
	}

	static void collectText(Component c, StringBuffer text) {
		if (c instanceof JLabel)
			text.append(((JLabel) c).getText()).append('\n');
		else if (c instanceof JTextComponent)
			text.append(((JTextComponent) c).getText()).append('\n');
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++)
				collectText(children[i], text);
		}
	}

	/** Waits until a dialog has been closed and returns its text. */
	public static String nextDialog() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			synchronized (dialogs) {
				if (!dialogs.isEmpty())
					return (String) dialogs.remove(0);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog appeared");
	}

	/** Waits until a dialog with the title shows and returns it. */
	public static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
				if (windows[j].isShowing() && windows[j] instanceof JDialog && title.equals(((JDialog) windows[j]).getTitle()))
					return (JDialog) windows[j];
			Thread.sleep(50);
		}
		throw new AssertionError("no " + title + " dialog");
	}

	/** Every component of the type below the parent. */
	public static List all(Container parent, Class type) {
		List found = new ArrayList();
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				found.addAll(all((Container) children[i], type));
		}
		return found;
	}

	/** The button below the parent that shows the text. */
	public static AbstractButton button(Container parent, String text) {
		List buttons = all(parent, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++)
			if (text.equals(((AbstractButton) buttons.get(i)).getText()))
				return (AbstractButton) buttons.get(i);
		return null;
	}

	/** The window's planet table. */
	public static StrategistTable planetTable() {
		return table(window().getProject().getPlanetTableModel());
	}

	/** The window's table that shows the model. */
	public static StrategistTable table(TableModel model) {
		List tables = all(window().getContentPane(), StrategistTable.class);
		for (int i = 0; i < tables.size(); i++)
			if (((StrategistTable) tables.get(i)).getModel() == model)
				return (StrategistTable) tables.get(i);
		return null;
	}

	public static File write(String name, String text) throws Exception {
		File f = new File(System.getProperty("java.io.tmpdir"), "strategist-test-" + name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		f.deleteOnExit();
		return f;
	}

	public static File map() throws Exception {
		return write("uni.map", "#\tX\tY\tName\n1\t1100\t1200\tAlpha\n2\t1300\t1250\tBeta\n3\t1200\t1400\tGamma\n4\t1450\t1100\tDelta\n");
	}

	/** A planet report row: name, owner, starbase, population, value, then fixed values. */
	public static String row(String name, String owner, String starbase, int population, int value) {
		return name + "\t" + owner + "\t" + starbase + "\t0\t" + population + "\t" + value + "%\tFactory\t10\t20\t5.5%\t300\t200\t100\t50\t40\t30\t80\t60\t40\t150\t1.00g\t20 C\t50mR\t1.00g\t20 C\t50mR\t0%\t100%\t50\t0\t\t\t\t\t\t\n";
	}

	/** The planets of map() in a new project, set in the window. */
	public static StrategistData newProject() throws Exception {
		StrategistWindow w = window();
		dialogs.clear();
		StrategistData data = StrategistData.createNewProject(w, map().getPath());
		w.setProject(data);
		return data;
	}

	/** newProject() with reports for 2400 and 2401, loaded as Add Info To Project loads them. */
	public static StrategistData twoYears() throws Exception {
		StrategistData data = newProject();
		data.loadPlanetData(2400, write("y2400.pla", PLA_HEADER + "\n" + row("Alpha", "Humanoids", "Orbital Fort", 25000, 80)
				+ row("Beta", "Rabbitoids", "", 12000, 60) + row("Gamma", "", "", 0, 40)).getPath(), true, false);
		data.loadPlanetData(2401, write("y2401.p1", PLA_HEADER + "\n" + row("Alpha", "Humanoids", "Orbital Fort", 30000, 80)
				+ row("Beta", "Humanoids", "Space Station", 15000, 60) + row("Delta", "Rabbitoids", "", 8000, -20)).getPath(), true, false);
		return data;
	}
}
