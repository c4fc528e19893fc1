/*
 * Drives the planet export wizard for year 2401 of the two-year project, using buttons found by
 * their text, and checks the file it writes. Each page's choice is made through the shown controls
 * or the wizard's public planetMask and columnMask arrays. Next >> and << Previous move between
 * pages, and Finish writes the file and reports success in a dialog. The helpers read it back line
 * by line.
 */
package ralteno.strategist.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ralteno.strategist.Gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class PlanetImportWizardTest {

	@Test
	public void exportsTheCheckedPlanetsAndColumns() throws Exception {
		PlanetImportWizard wizard = new PlanetImportWizard(Gui.window(), Gui.twoYears(), 2401);
		File file = chooseFile(wizard);
		click(wizard, "Only Specific Planets");
		next(wizard, 2);
		JTable list = (JTable) Gui.all(wizard.getContentPane(), JTable.class).get(0);
		// Rendering and starting an edit on row 0 exercises the check box renderer and editor of
		// the planet list; the edit is then cancelled so no choice changes.
		list.prepareRenderer(list.getCellRenderer(0, 0), 0, 0);
		assertTrue(list.editCellAt(0, 0));
		list.getCellEditor().cancelCellEditing();
		// Select All followed by Select None leaves no planet chosen before owners are used.
		click(wizard, "Select All");
		click(wizard, "Select None");
		// The second combo box on the page holds the owner names.
		JComboBox owners = (JComboBox) Gui.all(wizard.getContentPane(), JComboBox.class).get(1);
		owners.setSelectedItem("Humanoids");
		// Toggles every planet of the chosen owner, which gives two of the four planets.
		click(wizard, "Select / Deselect planets belonging to: ");
		assertTrue(labels(wizard).contains("2 of 4 Planets will be exported"));
		click(wizard, "Only Specific Columns");
		wizard.columnMask[3] = true; // Population, with Owner checked from the start
		next(wizard, 3);
		click(wizard, "Finish");
		assertTrue(Gui.nextDialog().indexOf("successfully exported") != -1);

		List lines = read(file);
		assertEquals(3, lines.size());
		assertEquals(Gui.PLA_HEADER, lines.get(0));
		// Each row holds the name, the owner, two empty fields and the population; the 31 columns
		// that were not chosen are still written as empty fields rather than dropped.
		assertEquals("Alpha\tHumanoids\t\t\t30000" + tabs(31), lines.get(1));
		assertEquals("Beta\tHumanoids\t\t\t15000" + tabs(31), lines.get(2));
	}

	@Test
	public void allPlanetsWithDataLeavesOutThePlanetsWithout() throws Exception {
		PlanetImportWizard wizard = new PlanetImportWizard(Gui.window(), Gui.twoYears(), 2401);
		File file = chooseFile(wizard);
		// With the default choices the wizard exports only the planets that have data in 2401,
		// giving 3 of 4.
		next(wizard, 4);
		assertTrue(labels(wizard).contains("3 of 4 Planets will be exported"));
		click(wizard, "Finish");
		Gui.nextDialog();
		List lines = read(file);
		// The header plus three planet rows; Delta comes last.
		assertEquals(4, lines.size());
		assertTrue(((String) lines.get(3)).startsWith("Delta\tRabbitoids\t\t0\t8000\t-20\tFactory"));
	}

	@Test
	public void eachPageWarnsWhenNothingIsChosen() throws Exception {
		PlanetImportWizard wizard = new PlanetImportWizard(Gui.window(), Gui.twoYears(), 2401);
		// Next >> without a file name must show a warning instead of moving on.
		next(wizard, 1);
		assertTrue(Gui.nextDialog().indexOf("Please choose a file") != -1);
		chooseFile(wizard);
		click(wizard, "Only Specific Planets");
		next(wizard, 3);
		// No planet is chosen, so the wizard warns and stays on the planet page, as its unchanged
		// title shows.
		assertTrue(Gui.nextDialog().indexOf("at least one Planet") != -1);
		assertEquals("Export Planet Information: Choose Specific Planets", wizard.getTitle());
		wizard.planetMask[0] = true;
		click(wizard, "Only Specific Columns");
		// Column 0 is switched off here; with no column chosen the columns page must warn and keep
		// its title.
		wizard.columnMask[0] = false;
		next(wizard, 3);
		assertTrue(Gui.nextDialog().indexOf("at least one Column") != -1);
		assertEquals("Export Planet Information: Choose Specific Columns", wizard.getTitle());
	}

	@Test
	public void aSortedPreviewFollowsAnotherChoiceOfPlanets() throws Exception {
		PlanetImportWizard wizard = new PlanetImportWizard(Gui.window(), Gui.twoYears(), 2401);
		chooseFile(wizard);
		next(wizard, 4);
		// The preview is sorted descending on the name column before going back four pages.
		preview(wizard).sortOnColumn(0, false);
		for (int i = 0; i < 4; i++)
			click(wizard, "<< Previous");
		click(wizard, "All Planets");
		// The preview of the new, larger planet choice must show all four planets, even though the
		// earlier preview was sorted.
		next(wizard, 4);
		StrategistTable preview = preview(wizard);
		assertEquals(4, preview.getRowCount());
		assertEquals("Gamma", preview.getValueAt(2, 0));
		assertEquals("Delta", preview.getValueAt(3, 0));
	}

	/**
	 * Returns the first StrategistTable whose model is the wizard's preview model, or null if none
	 * is shown.
	 */
	static StrategistTable preview(PlanetImportWizard wizard) {
		List tables = Gui.all(wizard.getContentPane(), StrategistTable.class);
		for (int i = 0; i < tables.size(); i++)
			if (((StrategistTable) tables.get(i)).getModel() instanceof PlanetImportWizard.PreviewTableModel)
				return (StrategistTable) tables.get(i);
		return null;
	}

	static File chooseFile(PlanetImportWizard wizard) throws Exception {
		File file = File.createTempFile("strategist-test", ".pla");
		file.deleteOnExit();
		((JTextField) Gui.all(wizard.getContentPane(), JTextField.class).get(0)).setText(file.getPath());
		return file;
	}

	static void next(PlanetImportWizard wizard, int pages) {
		for (int i = 0; i < pages; i++)
			click(wizard, "Next >>");
	}

	/**
	 * Clicks every button with exactly this text; if none matches, nothing happens and no error is
	 * raised.
	 */
	static void click(PlanetImportWizard wizard, String text) {
		List buttons = Gui.all(wizard.getContentPane(), AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++)
			if (text.equals(((AbstractButton) buttons.get(i)).getText()))
				((AbstractButton) buttons.get(i)).doClick();
	}

	static List labels(PlanetImportWizard wizard) {
		List texts = new ArrayList();
		List labels = Gui.all(wizard.getContentPane(), JLabel.class);
		for (int i = 0; i < labels.size(); i++)
			texts.add(((JLabel) labels.get(i)).getText());
		return texts;
	}

	/**
	 * Lines come back without their terminators, so they compare directly with the expected
	 * strings.
	 */
	static List read(File file) throws Exception {
		List lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		for (String line = reader.readLine(); line != null; line = reader.readLine())
			lines.add(line);
		reader.close();
		return lines;
	}

	static String tabs(int count) {
		StringBuffer tabs = new StringBuffer();
		for (int i = 0; i < count; i++)
			tabs.append('\t');
		return tabs.toString();
	}
}
