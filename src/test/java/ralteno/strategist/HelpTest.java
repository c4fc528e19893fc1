/*
 * Checks the version dialog against the host named by the strategist.host property, then against
 * an address where nothing listens. Both tests read the dialog's text from Gui.nextDialog after
 * Gui's closer thread disposes it.
 */
package ralteno.strategist;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Needs the version server stand-in listening, as .ci/run starts it. */
public class HelpTest {

	@Test
	public void theVersionCheckListsTheServersVersionsAndMarksOurs() throws Exception {
		Gui.window();
		// Earlier dialog texts are cleared so that nextDialog returns this check's dialog.
		Gui.dialogs.clear();
		Gui.window().checkVersion();
		String text = Gui.nextDialog();
		assertTrue(text, text.indexOf("Current Available Versions") != -1);
		assertTrue(text, text.indexOf("Map Converter") != -1);
		// The text from "0.90" up to its row's closing tag must say "Your version", while the 0.91
		// row must not.
		String ours = text.substring(text.indexOf("0.90"));
		assertTrue(text, ours.substring(0, ours.indexOf("</tr>")).indexOf("Your version") != -1);
		String beta = text.substring(text.indexOf("0.91"));
		assertTrue(text, beta.substring(0, beta.indexOf("</tr>")).indexOf("Your version") == -1);
	}

	@Test
	public void theVersionCheckSaysWhyWhenNothingListens() throws Exception {
		Gui.window();
		Gui.dialogs.clear();
		String host = System.getProperty("strategist.host");
		System.setProperty("strategist.host", "127.0.0.2");
		try {
			Gui.window().checkVersion();
		} finally {
			System.setProperty("strategist.host", host);
		}
		String text = Gui.nextDialog();
		assertTrue(text, text.indexOf("Could not check for new version: Connection") != -1);
		assertTrue(text, text.indexOf("refused") != -1);
	}
}
