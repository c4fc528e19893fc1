/*
 * Saves projects, reads them back and compares them, and checks the failure cases: a non-project
 * file, a hand-written gzipped XML project, and a save whose writes fail. assertSameTable compares
 * the year lists, the row counts and every cell as text, and text() treats null and empty as
 * equal. logOf reads the project's private log list by reflection.
 */
package ralteno.strategist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralteno.strategist.component.StrategistURL;
import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.PlayerModel;
import ralteno.strategist.data.StrategistData;
import ralteno.strategist.data.YearBasedModel;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import javax.swing.ListModel;

import org.junit.Test;

public class ProjectFileTest {

	@Test
	public void aSavedProjectOpensAsItWas() throws Exception {
		StrategistData data = Gui.twoYears();
		PlayerModel players = data.getPlayerTableModel();
		int rabbitoids = players.getPlayerRow("Rabbitoids");
		// A colour, a relationship, a real name and a URL are set on one player. The ampersands in
		// the name and URL must survive the save and load.
		players.setValueAt(new Color(10, 200, 30), rabbitoids, PlayerModel.PLAYER_COLOR);
		players.setValueAt(PlayerModel.RELATIONSHIP_ENEMY, rabbitoids, PlayerModel.PLAYER_RELATIONSHIP);
		players.setValueAt("Sam & Co", rabbitoids, PlayerModel.PLAYER_REAL_NAME);
		players.setValueAt(new StrategistURL("http://example.org/game?id=1&race=2"), rabbitoids, PlayerModel.PLAYER_URL);
		data.addLogEntry("[USER] watch the north");
		File file = File.createTempFile("strategist-test", ".spj");
		file.deleteOnExit();
		data.saveData(Gui.window(), file.getPath());

		StrategistWindow window = Gui.window();
		// Loading through the window replaces the project and sets the title from the file name.
		window.loadProject(file.getPath());
		StrategistData loaded = window.getProject();
		assertEquals("Strategist - " + file.getName(), window.getTitle());
		assertSameTable(data.getPlanetTableModel(), loaded.getPlanetTableModel());
		assertSameTable(players, loaded.getPlayerTableModel());
		assertEquals(data.getPlayerTableModel().getRowCount(), loaded.getPlayerTableModel().getRowCount());
		assertTrue(loaded.isExistingProject());
		StringBuffer entries = new StringBuffer();
		ListModel logModel = logOf(loaded);
		for (int i = 0; i < logModel.getSize(); i++)
			entries.append(logModel.getElementAt(i)).append('\n');
		assertTrue(entries.toString(), entries.indexOf("[USER] watch the north") != -1);
		// Saving adds its own log entry naming the file, beside the user's entry.
		assertTrue(entries.toString(), entries.indexOf("Saved Project as " + file.getName()) != -1);
	}

	@Test
	public void aMapOnlyProjectKeepsItsPlanets() throws Exception {
		StrategistData data = Gui.newProject();
		// The map-only project starts with no players, so Insectoids is expected back at row 0.
		data.getPlayerTableModel().addPlayer("Insectoids");
		File file = File.createTempFile("strategist-test", ".spj");
		file.deleteOnExit();
		data.saveData(Gui.window(), file.getPath());
		StrategistData loaded = StrategistData.loadExistingProject(Gui.window(), file.getPath());
		// With no years, assertSameTable compares only the four map columns at year index 0. The
		// planet count must still be 4.
		assertSameTable(data.getPlanetTableModel(), loaded.getPlanetTableModel());
		assertEquals(4, loaded.getPlanetTableModel().getRowCount());
		assertEquals(0, loaded.getPlayerTableModel().getPlayerRow("Insectoids"));
	}

	@Test
	public void aFileThatIsNoProjectLeavesTheOpenProject() throws Exception {
		StrategistData open = Gui.newProject();
		StrategistWindow window = Gui.window();
		// The closer thread disposes the error dialog and keeps its text. The window must still
		// hold the project that was open.
		window.loadProject(Gui.write("notes.spj", "just some text\n").getPath());
		assertTrue(Gui.nextDialog().indexOf("Could not open project") != -1);
		assertSame(open, window.getProject());
	}

	@Test
	public void aPlayersLaterYearGoesIntoItsOwnRow() throws Exception {
		File file = File.createTempFile("strategist-test", ".spj");
		file.deleteOnExit();
		// A gzipped XML project is written by hand. It has no planets, two players in 2400, and
		// only Humanoids in 2401.
		Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)));
		w.write("<?xml version=\"1.0\"?>\n<strategist-project version=\"0.90\">\n<planets count=\"0\"></planets>\n<players>\n"
				+ "<player-data year=\"2400\" name=\"Humanoids\" planets=\"1\" />\n<player-data year=\"2400\" name=\"Rabbitoids\" planets=\"2\" />\n"
				+ "<player-data year=\"2401\" name=\"Humanoids\" planets=\"3\" />\n</players>\n</strategist-project>\n");
		w.close();
		PlayerModel players = StrategistData.loadExistingProject(Gui.window(), file.getPath()).getPlayerTableModel();
		int y2401 = players.getYearIndex(2401);
		assertEquals(new Integer(3), players.getValueAtYear(players.getPlayerRow("Humanoids"), PlayerModel.PLAYER_PLANETS, y2401));
		// Rabbitoids has no 2401 entry, so its planets cell for that year is null rather than a
		// carried-over value.
		assertNull(players.getValueAtYear(players.getPlayerRow("Rabbitoids"), PlayerModel.PLAYER_PLANETS, y2401));
	}

	@Test
	public void aSaveThatCannotBeWrittenFails() throws Exception {
		StrategistData data = Gui.twoYears();
		try {
			// On Linux, /dev/full opens for writing but every write fails for lack of space. The
			// save must therefore throw, and the project must not be marked as existing.
			data.saveData(Gui.window(), "/dev/full");
			fail("a save to a full disk passed");
		} catch (RuntimeException e) {
		}
		assertFalse(data.isExistingProject());
	}

	static void assertSameTable(YearBasedModel expected, YearBasedModel actual) {
		assertEquals(Arrays.toString(expected.getYears()), Arrays.toString(actual.getYears()));
		assertEquals(expected.getRowCount(), actual.getRowCount());
		// Math.max makes one pass at year index 0 even when there are no years. In that case the
		// condition compares only columns 0 to 3.
		for (int year = 0; year < Math.max(1, expected.getYears().length); year++)
			for (int row = 0; row < expected.getRowCount(); row++)
				for (int col = 0; col < expected.getColumnCount(); col++)
					if (expected.getYears().length > 0 || col < 4)
						assertEquals(row + "," + col + "," + year, text(expected.getValueAtYear(row, col, year)),
								text(actual.getValueAtYear(row, col, year)));
	}

	/** A blank text is written as no value. */
	static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	static ListModel logOf(StrategistData data) throws Exception {
		// The private field named log is read and cast to ListModel, so it must hold a list model.
		Field log = StrategistData.class.getDeclaredField("log");
		log.setAccessible(true);
		return (ListModel) log.get(data);
	}
}
