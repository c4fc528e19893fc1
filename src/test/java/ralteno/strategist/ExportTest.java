/*
 * Exercises what the program writes out: a universe map file, a planet report re-read as a new
 * year, the map as a GIF, copied table rows, and image saving. It also covers find, selection
 * clearing and cell editing on the shared window. Each test builds its data with Gui.twoYears,
 * which loads four map planets and reports for 2400 and 2401. The find helper and the direct find
 * calls pass a Runnable that counts down a latch, and the test thread waits on it before reading
 * the selection.
 */
package ralteno.strategist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralteno.strategist.component.StrategistProgressBar;
import ralteno.strategist.component.StrategistTable;
import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.PlayerModel;
import ralteno.strategist.data.StrategistData;
import ralteno.strategist.image.GifEncoder;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.image.ImagingOpException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class ExportTest {

	@Test
	public void aUniverseDefinitionReadsBackToTheSamePlanets() throws Exception {
		StrategistData data = Gui.twoYears();
		File file = File.createTempFile("strategist-test", ".map");
		file.deleteOnExit();
		// The exported file is read back as a brand new project. The expected table comes from
		// Gui.newProject, which has no years, so assertSameTable needs an empty year list and
		// compares only columns 0 to 3.
		data.getPlanetTableModel().exportToStarsMAPFile(Gui.window(), file.getPath());
		PlanetModel read = StrategistData.createNewProject(Gui.window(), file.getPath()).getPlanetTableModel();
		ProjectFileTest.assertSameTable(Gui.newProject().getPlanetTableModel(), read);
	}

	@Test
	public void aPlanetReportReadsBackAsAnotherYear() throws Exception {
		StrategistData data = Gui.twoYears();
		PlanetModel planets = data.getPlanetTableModel();
		File file = File.createTempFile("strategist-test", ".pla");
		file.deleteOnExit();
		// Year 2401 is written as a planet report and loaded again as 2402 with the same flags
		// twoYears uses. Every column from 4 onward must then match between the two years.
		planets.exportToStarsPLAFile(new JDialog(Gui.window()), file.getPath(), 2401, false, null, null);
		data.loadPlanetData(2402, file.getPath(), true, false);
		// Columns 0 to 3 hold the map fields (number, name, X, Y) and do not vary by year, so the
		// loop starts at 4. text() makes null and blank compare equal.
		for (int row = 0; row < planets.getRowCount(); row++)
			for (int col = 4; col < planets.getColumnCount(); col++)
				assertEquals(row + "," + col, ProjectFileTest.text(planets.getValueAtYear(row, col, planets.getYearIndex(2401))),
						ProjectFileTest.text(planets.getValueAtYear(row, col, planets.getYearIndex(2402))));
	}

	@Test
	public void theMapImageIsWrittenAsAGif() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		// The map's image is drawn at 0,0 into this fixed 200 by 200 RGB buffer, and that buffer
		// is what gets encoded.
		final BufferedImage map = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// the map's image, taken on the event thread, which paints it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) YearDataTest.find(Gui.window().getContentPane(), JComboBox.class, "Territory Polygons")).setSelectedIndex(0);
				Gui.window().validate();
				// Painting into a throwaway 1 by 1 graphics makes the map draw itself, so getImage
				// returns current content on the next line.
				Gui.window().getMap().paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
				map.getGraphics().drawImage(Gui.window().getMap().getImage(), 0, 0, null);
			}
		});
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		new GifEncoder(map, gif, new StrategistProgressBar()).encode();
		// ImageIO decodes the encoded bytes so the pixels can be compared with the source.
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(gif.toByteArray()));
		assertEquals(map.getWidth(), read.getWidth());
		for (int y = 0; y < map.getHeight(); y++)
			for (int x = 0; x < map.getWidth(); x++)
				assertEquals(x + "," + y, map.getRGB(x, y) & 0xffffff, read.getRGB(x, y) & 0xffffff);
	}

	@Test
	public void aGifCannotHoldMoreThan256Colours() throws Exception {
		BufferedImage image = new BufferedImage(257, 1, BufferedImage.TYPE_INT_RGB);
		// Pixel x gets RGB value x, so the row holds 257 distinct colours. That is one more than a
		// GIF palette's 256 entries.
		for (int x = 0; x < 257; x++)
			image.setRGB(x, 0, x);
		// The encoder must throw ImagingOpException, and the empty catch means the test passed.
		try {
			new GifEncoder(image, new ByteArrayOutputStream(), new StrategistProgressBar()).encode();
			fail("257 colours were encoded");
		} catch (ImagingOpException e) {
		}
	}

	@Test
	public void copyPutsTheSelectedRowsOnTheClipboard() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		StrategistTable table = Gui.planetTable();
		table.setRowSelectionInterval(0, 1);
		// Rows 0, 1 and 3 are selected, so three lines are expected. Row 3 is Delta, map number 4.
		table.addRowSelectionInterval(3, 3);
		Gui.window().copySelection();
		String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		String[] lines = text.split("\n");
		assertEquals(3, lines.length);
		// Delta's line carries its 2401 values: owner Rabbitoids, empty starbase, report age 0,
		// population 8000, value -20, queue Factory.
		assertTrue(lines[2], lines[2].startsWith("4\tDelta\t1450\t1100\tRabbitoids\t\t0\t8000\t-20\tFactory\t"));
		// A split limit of -1 keeps trailing empty fields, so the field count equals the column
		// count even when the last columns are blank.
		assertEquals(table.getColumnCount(), lines[2].split("\t", -1).length);
	}

	@Test
	public void findSelectsTheMatchingRows() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		StrategistTable table = Gui.planetTable();
		// The search is case-insensitive over column -1, and "LPH" matches Alpha in row 0. With
		// all false, only the first match is selected.
		assertArrayEquals(new int[] {0}, find("LPH", false, -1, true));
		assertArrayEquals(new int[] {0}, find("Humanoids", true, 4, false));
		// In 2401 Humanoids own Alpha and Beta, so the next match is row 1. The search finishes on
		// its own, so the loop polls up to 100 times 50 ms.
		Gui.window().findNext();
		for (int i = 0; i < 100 && table.getSelectedRow() != 1; i++)
			Thread.sleep(50);
		assertArrayEquals(new int[] {1}, table.getSelectedRows());
		assertArrayEquals(new int[] {0, 1}, find("Humanoids", true, 4, true));
		// Only Delta's 2401 owner is Rabbitoids. Beta's Rabbitoids owner was in 2400, so the
		// search runs on the latest year.
		assertArrayEquals(new int[] {3}, find("rabbit", false, 4, true));
		// The search is case-sensitive in column 1, the name column, where no planet contains
		// "Rabbit".
		assertArrayEquals(new int[0], find("Rabbit", false, 1, true));
		find("Humanoids", true, 4, true);
		Gui.window().clearSelection();
		assertEquals(0, table.getSelectedRowCount());
	}

	@Test
	public void clearingTwoSelectedPlanetsLeavesAMapThatPaints() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		// Everything runs on the event thread, and invokeAndWait rethrows any exception from the
		// paint. A failure during painting after clearing the selection therefore fails the test.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				StrategistWindow window = Gui.window();
				window.validate();
				Gui.planetTable().setRowSelectionInterval(0, 1);
				window.clearSelection();
				window.getMap().paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		});
	}

	@Test
	public void findInTheSelectionOfASortedTableKeepsToThoseRows() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		final StrategistTable table = Gui.planetTable();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.sortOnColumn(1, false); // Gamma, Delta, Beta, Alpha
				// After the descending sort, view rows 2 and 3 are Beta and Alpha.
				table.setRowSelectionInterval(2, 3);
			}
		});
		final CountDownLatch done = new CountDownLatch(1);
		// Unlike the find helper, this call passes true as the sixth argument. Every name contains
		// "a", yet the selection must stay at view rows 2 and 3.
		Gui.window().find("a", false, 1, 0, true, true, null, new Runnable() {
			public void run() { done.countDown(); }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertArrayEquals(new int[] {2, 3}, table.getSelectedRows());
	}

	@Test
	public void aCellEditedAfterItsColumnMovedKeepsItsType() throws Exception {
		final StrategistData data = Gui.twoYears();
		Gui.window().setProject(data);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				StrategistTable table = Gui.table(data.getPlayerTableModel());
				// editCellAt and the editor work in view indices. After the move, the text goes to
				// whichever model column now sits at view position PLAYER_COLOR, and the assertion
				// expects that to be the real-name column with a text editor.
				table.moveColumn(PlayerModel.PLAYER_COLOR, PlayerModel.PLAYER_REAL_NAME);
				assertTrue(table.editCellAt(0, PlayerModel.PLAYER_COLOR));
				((JTextField) table.getEditorComponent()).setText("Sam");
				table.getCellEditor().stopCellEditing();
			}
		});
		assertEquals("Sam", data.getPlayerTableModel().getValueAt(0, PlayerModel.PLAYER_REAL_NAME));
	}

	@Test
	public void anImageNamedWithoutExtensionTakesTheChosenType() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		final File file = new File(System.getProperty("java.io.tmpdir"), "strategist-test-image");
		File png = new File(file.getPath() + ".png");
		// Any leftover PNG is deleted so that the length check below starts from zero.
		png.delete();
		png.deleteOnExit();
		// This stops Gui's closer thread from disposing the modal Save Image dialog while the test
		// drives it. The finally block turns closing back on.
		Gui.closing = false;
		try {
			// saveImage opens a modal dialog that blocks until it is closed, so it runs through
			// invokeLater. invokeAndWait here would block this thread, which must work the dialog.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { Gui.window().saveImage(); }
			});
			final JFileChooser chooser = (JFileChooser) Gui.all(Gui.dialog("Save Image...").getContentPane(), JFileChooser.class).get(0);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					FileFilter[] filters = chooser.getChoosableFileFilters();
					for (int i = 0; i < filters.length; i++)
						if (filters[i].getDescription().startsWith("Portable"))
							chooser.setFileFilter(filters[i]);
					// The chosen file has no extension and the Portable filter is selected, so the
					// saved file is expected at the same path plus ".png".
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			});
		} finally {
			Gui.closing = true;
		}
		// The loop waits up to 5 seconds for the file to have bytes. The extra 200 ms lets the
		// write finish before it is decoded.
		for (int i = 0; i < 100 && png.length() == 0; i++)
			Thread.sleep(50);
		Thread.sleep(200);
		assertTrue(ImageIO.read(png).getWidth() > 0);
	}

	/** Runs a search from the first row and returns the selected rows. */
	static int[] find(String text, boolean caseSensitive, int column, boolean all) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// Column is the third argument, the fourth is fixed at 0, the sixth at false and the
		// seventh at null. The Runnable releases the latch once the search ends.
		Gui.window().find(text, caseSensitive, column, 0, all, false, null, new Runnable() {
			public void run() { done.countDown(); }
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return Gui.planetTable().getSelectedRows();
	}
}
