/*
 * Tests how yearly planet reports fill the planet and player tables of a project, and how the
 * timeline slider sets the current year of both tables at once. They cover redrawing the map and
 * updating the toolbar combo after data changes. The overwrite and ignore-value flags of
 * loadPlanetData are checked, and a failed load must leave the years unchanged. Adding or removing
 * another year must keep the year on screen. The find helper locates a slider by one of its change
 * listeners, or a combo box by the text of one of its entries.
 */
package ralteno.strategist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralteno.strategist.component.Starmap;
import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.PlayerModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class YearDataTest {

	@Test
	public void loadsAYearIntoThePlanetTable() throws Exception {
		// The project holds two report years, 2400 and 2401, for a map of four planets.
		StrategistData data = Gui.twoYears();
		PlanetModel planets = data.getPlanetTableModel();
		assertEquals("[2400, 2401]", Arrays.toString(planets.getYears()));
		int y2400 = planets.getYearIndex(2400);
		assertEquals("Rabbitoids", planets.getValueAtYear(1, 4, y2400));
		assertEquals(new Integer(12000), planets.getValueAtYear(1, 7, y2400));
		assertEquals(new Integer(60), planets.getValueAtYear(1, 8, y2400));
		assertEquals(new Float(1.0f), planets.getValueAtYear(1, 23, y2400));
		assertEquals(new Integer(20), planets.getValueAtYear(1, 24, y2400));
		// Row 3 has no owner in 2400 but holds a value in 2401, so each year keeps its own cells.
		assertNull(planets.getValueAtYear(3, 4, y2400));
		assertEquals(new Integer(-20), planets.getValueAtYear(3, 8, planets.getYearIndex(2401)));
	}

	@Test
	public void countsPlanetsStarbasesAndPopulationPerPlayer() throws Exception {
		PlayerModel players = Gui.twoYears().getPlayerTableModel();
		assertEquals("[2400, 2401]", Arrays.toString(players.getYears()));
		// Player rows are looked up by name because their order is not fixed by the test.
		int humanoids = players.getPlayerRow("Humanoids");
		int rabbitoids = players.getPlayerRow("Rabbitoids");
		int y2401 = players.getYearIndex(2401);
		assertEquals(new Integer(2), players.getValueAtYear(humanoids, PlayerModel.PLAYER_PLANETS, y2401));
		assertEquals(new Integer(2), players.getValueAtYear(humanoids, PlayerModel.PLAYER_STARBASES, y2401));
		// Population is summed over a player's planets in that year, while planets and starbases
		// are counted.
		assertEquals(new Integer(45000), players.getValueAtYear(humanoids, PlayerModel.PLAYER_POPULATION, y2401));
		assertEquals(new Integer(1), players.getValueAtYear(rabbitoids, PlayerModel.PLAYER_PLANETS, y2401));
		assertEquals(new Integer(0), players.getValueAtYear(rabbitoids, PlayerModel.PLAYER_STARBASES, y2401));
		assertEquals(new Integer(12000), players.getValueAtYear(rabbitoids, PlayerModel.PLAYER_POPULATION, players.getYearIndex(2400)));
	}

	@Test
	public void theTimelineChangesTheYearOfBothTables() throws Exception {
		StrategistData data = Gui.twoYears();
		StrategistWindow window = Gui.window();
		window.setProject(data);
		// The window itself is among the timeline slider's change listeners, which is how find
		// picks that slider out.
		JSlider slider = (JSlider) find(window.getContentPane(), JSlider.class, window);
		// Two years give slider positions 0 and 1, and each position is an index into getYears().
		assertEquals(1, slider.getMaximum());
		slider.setValue(0);
		assertEquals(2400, data.getPlanetTableModel().getCurrentYear());
		assertEquals(2400, data.getPlayerTableModel().getCurrentYear());
		// getValueAt without a year reads the current year, so row 1 changes owner as the slider
		// moves.
		assertEquals("Rabbitoids", data.getPlanetTableModel().getValueAt(1, 4));
		slider.setValue(1);
		assertEquals(2401, data.getPlanetTableModel().getCurrentYear());
		assertEquals(2401, data.getPlayerTableModel().getCurrentYear());
		assertEquals("Humanoids", data.getPlanetTableModel().getValueAt(1, 4));
	}

	@Test
	public void anOpenedProjectShowsTheYearOfTheSliderEverywhere() throws Exception {
		StrategistWindow window = Gui.window();
		window.setProject(Gui.twoYears());
		JSlider slider = (JSlider) find(window.getContentPane(), JSlider.class, window);
		// The slider is moved off its latest position first, so the check below means something
		// after the reload.
		slider.setValue(0);
		File file = File.createTempFile("strategist-test", ".spj");
		file.deleteOnExit();
		window.getProject().saveData(window, file.getPath());
		// Reloading replaces the project, while the slider keeps its value; the year at that index
		// must become current in both new tables.
		window.loadProject(file.getPath());
		int year = window.getProject().getPlanetTableModel().getYears()[slider.getValue()];
		assertEquals(year, window.getProject().getPlanetTableModel().getCurrentYear());
		assertEquals(year, window.getProject().getPlayerTableModel().getCurrentYear());
	}

	@Test
	public void aReportAddedToTheYearOnScreenRedrawsTheMap() throws Exception {
		final StrategistData data = Gui.twoYears();
		Gui.window().setProject(data);
		final File report = Gui.write("changed.p1", Gui.PLA_HEADER + "\n" + Gui.row("Alpha", "Rabbitoids", "", 30000, 80));
		final int[][] images = new int[2][];
		// loaded on the event thread, as Add Info To Project loads it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) find(Gui.window().getContentPane(), JComboBox.class, "Owners")).setSelectedIndex(1);
				// The window is laid out before painting, so the map has a size when it draws its
				// image.
				Gui.window().validate();
				Starmap map = Gui.window().getMap();
				try {
					for (int i = 0; i < 2; i++) {
						// The map is painted into a throwaway 1x1 graphics; only the image it
						// keeps, read through getImage, is compared.
						map.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
						// Pass 0 captures the image before the report is loaded; pass 1 captures
						// it after the report changed Alpha's owner in the current year.
						images[i] = map.getImage().getRGB(0, 0, map.getImage().getWidth(), map.getImage().getHeight(), null, 0, map.getImage().getWidth());
						// The load in pass 1 repeats the same report and comes after the last
						// capture, so it has no effect on the comparison.
						data.loadPlanetData(data.getPlanetTableModel().getCurrentYear(), report.getPath(), true, false);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// The images must differ, so a report loaded into the year on screen has to make the map
		// redraw.
		assertTrue(!Arrays.equals(images[0], images[1]));
	}

	@Test
	public void touchingTheTimelineOfAProjectWithNoYearsBreaksNothing() throws Exception {
		// A new project has no report years, so the slider has no year to point to.
		StrategistData data = Gui.newProject();
		StrategistWindow window = Gui.window();
		JSlider slider = (JSlider) find(window.getContentPane(), JSlider.class, window);
		// Starting and ending an adjustment fires change events while there are no years, which
		// must not throw.
		slider.setValueIsAdjusting(true);
		slider.setValueIsAdjusting(false);
		data.loadPlanetData(2400, Gui.write("first.pla", Gui.PLA_HEADER + "\n" + Gui.row("Alpha", "Humanoids", "", 1, 1)).getPath(), true, false);
		// A later load into that project still adds its year normally.
		assertEquals("[2400]", Arrays.toString(data.getPlanetTableModel().getYears()));
	}

	@Test
	public void aKnownPlayerShowsAtOnceInTheToolbar() throws Exception {
		StrategistData data = Gui.twoYears();
		Gui.window().setProject(data);
		// The player is only added to the player table; the toolbar combo must pick it up without
		// any further call.
		data.getPlayerTableModel().addPlayer("Insectoids");
		// The combo box that lists "Territory Polygons" is also the one that shows the players.
		JComboBox players = (JComboBox) find(Gui.window().getContentPane(), JComboBox.class, "Territory Polygons");
		ListModel model = players.getModel();
		assertEquals("Insectoids", model.getElementAt(model.getSize() - 1).toString());
	}

	@Test
	public void withoutOverwriteAndIgnoringValueTheYearKeepsItsData() throws Exception {
		StrategistData data = Gui.twoYears();
		// The third argument off keeps data already in 2401, and the fourth argument on skips the
		// report's last column of each row.
		data.loadPlanetData(2401, Gui.write("again.pla", Gui.PLA_HEADER + "\n" + Gui.row("Alpha", "Rabbitoids", "", 99, 99)
				+ Gui.row("Gamma", "Rabbitoids", "", 500, 33)).getPath(), false, true);
		PlanetModel planets = data.getPlanetTableModel();
		int y2401 = planets.getYearIndex(2401);
		// Alpha already has data in 2401, so the report's 99 and 99 are dropped.
		assertEquals("Humanoids", planets.getValueAtYear(0, 4, y2401));
		assertEquals(new Integer(30000), planets.getValueAtYear(0, 7, y2401));
		// Gamma was empty in 2401 and takes the report's owner, but its column 8 stays null
		// because that value was ignored.
		assertEquals("Rabbitoids", planets.getValueAtYear(2, 4, y2401));
		assertNull(planets.getValueAtYear(2, 8, y2401));
	}

	@Test
	public void withOverwriteAndIgnoringValueTheYearKeepsItsValueOnly() throws Exception {
		StrategistData data = Gui.twoYears();
		// With overwrite on and ignore-value on, Beta in 2400 takes the report's owner and column
		// 7 (500), while column 8 keeps 60 instead of 99.
		data.loadPlanetData(2400, Gui.write("other.pla", Gui.PLA_HEADER + "\n" + Gui.row("Beta", "Insectoids", "", 500, 99)).getPath(), true, true);
		PlanetModel planets = data.getPlanetTableModel();
		int y2400 = planets.getYearIndex(2400);
		assertEquals("Insectoids", planets.getValueAtYear(1, 4, y2400));
		assertEquals(new Integer(500), planets.getValueAtYear(1, 7, y2400));
		assertEquals(new Integer(60), planets.getValueAtYear(1, 8, y2400));
	}

	@Test
	public void aPlayerWhoLosesEveryPlanetInAnOverwrittenYearHasNoCounts() throws Exception {
		StrategistData data = Gui.twoYears();
		// Overwriting 2401 gives both planets the Humanoids held in that year to Reptiles.
		data.loadPlanetData(2401, Gui.write("lost.p1", Gui.PLA_HEADER + "\n" + Gui.row("Alpha", "Reptiles", "", 500, 80)
				+ Gui.row("Beta", "Reptiles", "", 500, 60)).getPath(), true, false);
		PlayerModel players = data.getPlayerTableModel();
		int y2401 = players.getYearIndex(2401);
		// A player with no planets left shows null rather than 0.
		assertNull(players.getValueAtYear(players.getPlayerRow("Humanoids"), PlayerModel.PLAYER_PLANETS, y2401));
		assertEquals(new Integer(2), players.getValueAtYear(players.getPlayerRow("Reptiles"), PlayerModel.PLAYER_PLANETS, y2401));
	}

	@Test
	public void aPlanetTheMapLacksTakesTheLoadedYearAwayAgain() throws Exception {
		StrategistData data = Gui.twoYears();
		data.setCurrentYear(2400);
		try {
			// Zeta is not one of the map's four planets, so the load fails partway through after
			// the year 2399 has been opened for it.
			data.loadPlanetData(2399, Gui.write("unknown.pla", Gui.PLA_HEADER + "\n" + Gui.row("Alpha", "Humanoids", "", 1, 1)
					+ Gui.row("Zeta", "Humanoids", "", 1, 1)).getPath(), true, false);
			fail("a planet the map lacks was loaded");
		} catch (NoSuchElementException e) {
		}
		// The failed load must take 2399 out again and leave the current year at 2400.
		assertEquals("[2400, 2401]", Arrays.toString(data.getPlanetTableModel().getYears()));
		assertEquals(2400, data.getPlanetTableModel().getCurrentYear());
	}

	@Test
	public void aFileWithoutThePlanetReportHeaderAddsNothing() throws Exception {
		StrategistData data = Gui.twoYears();
		try {
			// The header line is not the planet report header, so loadPlanetData throws a
			// RuntimeException whose message names the PLA file.
			data.loadPlanetData(2402, Gui.write("bad.pla", "Name\tOwner\nAlpha\tHumanoids\n").getPath(), true, false);
			fail("a file without the planet report header was read");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("PLA file") != -1);
		}
		// Year 2402 must not be left behind by the refused file.
		assertEquals("[2400, 2401]", Arrays.toString(data.getPlanetTableModel().getYears()));
	}

	@Test
	public void anEarlierYearComingOrGoingKeepsTheYearOnScreen() throws Exception {
		PlanetModel planets = Gui.twoYears().getPlanetTableModel();
		planets.setCurrentYear(2401);
		// 2399 sorts before 2401 and shifts the index of every later year; the current year must
		// follow by value, not by index.
		planets.addYear(2399);
		assertEquals(2401, planets.getCurrentYear());
		planets.removeYear(2399);
		assertEquals(2401, planets.getCurrentYear());
	}

	/** The first component of the type that holds the marker: a change listener or a combo entry. */
	static Component find(Container parent, Class type, Object marker) {
		List found = Gui.all(parent, type);
		for (int i = 0; i < found.size(); i++) {
			Component c = (Component) found.get(i);
			// A slider matches when one of its change listeners equals the marker.
			if (c instanceof JSlider && Arrays.asList(((JSlider) c).getChangeListeners()).contains(marker))
				return c;
			if (c instanceof JComboBox) {
				ListModel m = ((JComboBox) c).getModel();
				for (int j = 0; j < m.getSize(); j++)
					if (marker.equals(String.valueOf(m.getElementAt(j))))
						return c;
			}
		}
		return null;
	}
}
