/*
 * Checks that the application starts with a visible window and can create a project from a map
 * file. A new project fills the planet table and makes the window savable. Enter on a focused
 * button must fire it exactly once. A map file that lacks the expected header must be refused with
 * a RuntimeException.
 */
package ralteno.strategist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;
import javax.swing.JButton;

import org.junit.Test;

public class StartupTest {

	@Test
	public void startsAndCreatesAProjectFromAMap() throws Exception {
		StrategistWindow window = Gui.window();
		assertTrue(window.isShowing());
		StrategistData data = Gui.newProject();

		PlanetModel planets = data.getPlanetTableModel();
		// Row 1 is the map's second planet; getValueAt returns boxed values, so the integers are
		// compared as Integer objects.
		assertEquals(4, planets.getRowCount());
		assertEquals("Beta", planets.getValueAt(1, 1));
		assertEquals(new Integer(1300), planets.getValueAt(1, 2));
		assertEquals(new Integer(1250), planets.getValueAt(1, 3));
		assertTrue(window.isProjectOpen());
		assertTrue(window.isSavable());
		assertTrue(window.getMap().getPreferredSize().width > 0);
	}

	@Test
	public void enterOnAButtonClicksItOnce() throws Exception {
		Gui.window();
		JButton button = new JButton();
		// A one-element array, because the anonymous listener can only change a local through a
		// final reference.
		final int[] clicks = { 0 };
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { clicks[0]++; }
		});
		// Press, typed and release are sent in order, as one key stroke would be; a count of 1
		// shows the stroke does not fire the button twice.
		int[] ids = { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED };
		// KeyEvent rejects a KEY_TYPED event whose key code is not VK_UNDEFINED, so only the press
		// and release carry VK_ENTER.
		for (int i = 0; i < ids.length; i++)
			FocusManager.getCurrentManager().processKeyEvent(button, new KeyEvent(button, ids[i], 0, 0,
					ids[i] == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.VK_ENTER, '\n'));
		assertEquals(1, clicks[0]);
	}

	@Test
	public void refusesAFileWithoutTheMapHeader() throws Exception {
		try {
			// The file's first line is a plain column row rather than the map header, so
			// createNewProject has to throw before any project exists.
			StrategistData.createNewProject(Gui.window(), Gui.write("bad.map", "#\tX\tY\tPlanet\n1\t2\t3\tA\n").getPath());
			fail("a file without the map header was read");
		} catch (RuntimeException e) {
			// The message doubles as the assertion text, so a failure shows what was thrown
			// instead.
			assertTrue(e.getMessage(), e.getMessage().indexOf("valid") != -1);
		}
	}
}
