package ralteno.strategist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import org.junit.Test;

public class StartupTest {

	@Test
	public void startsAndCreatesAProjectFromAMap() throws Exception {
		StrategistWindow window = Gui.window();
		assertTrue(window.isShowing());
		StrategistData data = Gui.newProject();

		PlanetModel planets = data.getPlanetTableModel();
		assertEquals(4, planets.getRowCount());
		assertEquals("Beta", planets.getValueAt(1, 1));
		assertEquals(new Integer(1300), planets.getValueAt(1, 2));
		assertEquals(new Integer(1250), planets.getValueAt(1, 3));
		assertTrue(window.isProjectOpen());
		assertTrue(window.isSavable());
		assertTrue(window.getMap().getPreferredSize().width > 0);
	}

	@Test
	public void refusesAFileWithoutTheMapHeader() throws Exception {
		try {
			StrategistData.createNewProject(Gui.window(), Gui.write("bad.map", "#\tX\tY\tPlanet\n1\t2\t3\tA\n").getPath());
			fail("a file without the map header was read");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("valid") != -1);
		}
	}
}
