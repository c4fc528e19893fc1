/*
 * Swing-level tests of the starmap, its side panes, the charts, the contour tracer and a planet
 * painter. Each test loads a project through Gui and drives components by events or direct calls.
 * Work on components runs inside SwingUtilities.invokeAndWait; an assertion failing inside comes
 * back wrapped in an InvocationTargetException and still fails the test. Static helpers find a
 * planet's pixel by scanning, send shift-drag zoom gestures, delete chart rows, build charts
 * through the New Chart dialog, compare contour segments in either direction and count pixels of
 * one colour.
 */
package ralteno.strategist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ralteno.strategist.component.Starmap;
import ralteno.strategist.component.TitleBarPanel;
import ralteno.strategist.component.chart.Chart;
import ralteno.strategist.component.chart.StrategistChartPane;
import ralteno.strategist.component.planet.MiningRatePlanetPainter;
import ralteno.strategist.component.player.contour.Conrec;
import ralteno.strategist.component.player.contour.Render;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.junit.Test;

public class DisplayTest {

	@Test
	public void theMapPaintsWithEachPlanetAndPlayerDisplay() throws Exception {
		final StrategistData data = Gui.twoYears();
		Gui.window().setProject(data);
		// painted on the event thread, as the window paints it
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Gui.window().validate();
				Starmap map = Gui.window().getMap();
				JComboBox planetDisplays = (JComboBox) YearDataTest.find(Gui.window().getContentPane(), JComboBox.class, "Stargate Routes");
				JComboBox playerDisplays = (JComboBox) YearDataTest.find(Gui.window().getContentPane(), JComboBox.class, "Territory Polygons");
				BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
				for (int planet = 0; planet < planetDisplays.getItemCount(); planet++) {
					planetDisplays.setSelectedIndex(planet);
					// Only the first 13 entries of the player displays are tried.
					for (int player = 0; player < 13; player++) {
						if (playerDisplays.getItemAt(player) instanceof String)
							continue; // a separator
						playerDisplays.setSelectedIndex(player);
						// player % 2 alternates years 0 and 1 across successive displays, so both
						// loaded years get painted.
						data.setCurrentYearIndex(player % 2);
						map.redraw();
						map.paint(image.getGraphics());
						// The legend is painted too, so it meets every combination of displays.
						map.getLegendComponent().paint(image.getGraphics());
					}
				}
			}
		});
		// When the loop ends, the last planet display is the selected one, and its name is
		// expected in the MapPlanetMode preference.
		assertEquals("Stargate Routes", Strategist.getPreference("MapPlanetMode"));
	}

	@Test
	public void aZoomedAndScrolledMapDrawsThePlanetsWhereTheyAreClicked() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		final List missed = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) YearDataTest.find(Gui.window().getContentPane(), JComboBox.class, "Selected")).setSelectedItem("None");
				Starmap map = Gui.window().getMap();
				map.setZoom(2);
				Gui.window().validate();
				((JViewport) map.getParent()).setViewPosition(new Point(150, 100));
				map.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
				Rectangle view = map.getVisibleRect();
				BufferedImage image = map.getImage();
				// Every pixel in the view that differs from the background must map back to some
				// planet. The view origin is added because the image covers the visible part only.
				for (int x = 0; x < view.width; x++)
					for (int y = 0; y < view.height; y++)
						if (image.getRGB(x, y) != map.getBackground().getRGB()
								&& map.getIndexFromPixelPoint(view.x + x, view.y + y) == -1)
							missed.add(x + "," + y);
				assertTrue(view.x > 0 && view.y > 0);
			}
		});
		// Comparing the list's text to "[]" makes a failure print the missed pixel coordinates.
		assertEquals("[]", missed.toString());
	}

	@Test
	public void aShiftDragZoomsOnTheDraggedRegion() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Starmap map = Gui.window().getMap();
				map.setZoom(1);
				Gui.window().validate();
				// straight down: the drag's height alone sets the zoom
				Point alpha = pixelOf(map, 0, new Rectangle(map.getSize()));
				// The drag is 40 pixels tall with zero width.
				zoomDrag(map, alpha.x, alpha.y, alpha.x, alpha.y + 40);
				// Even a drag with zero width must leave the preferred size bounded.
				assertTrue(map.getPreferredSize().width < 100000);
				// zoomed and scrolled far from the origin
				map.setZoom(6);
				Gui.window().validate();
				Dimension size = map.getPreferredSize();
				Point hit = pixelOf(map, 3, new Rectangle(size));
				// a planet is found 5 * zoom around its centre
				Point delta = new Point(hit.x + 30, hit.y + 30);
				((JViewport) map.getParent()).setViewPosition(new Point(delta.x - 100, delta.y - 100));
				// delta lies past the first screen's width, so the test truly runs on a scrolled
				// view.
				assertTrue(delta.x > map.getVisibleRect().width);
				zoomDrag(map, delta.x - 20, delta.y - 20, delta.x + 20, delta.y + 20);
				// factor is the new preferred width over the old one.
				double factor = (double) map.getPreferredSize().width / size.width;
				// the view starts at the dragged corner
				assertEquals((delta.x - 20) * factor, map.getVisibleRect().x, 2);
				assertEquals((delta.y - 20) * factor, map.getVisibleRect().y, 2);
			}
		});
	}

	/**
	 * Scans column by column over every second pixel in both directions and returns the first
	 * point that hits the planet, or null. The step of 2 means a hit area only one pixel wide can
	 * be missed.
	 */
	static Point pixelOf(Starmap map, int planet, Rectangle area) {
		for (int x = area.x; x < area.x + area.width; x += 2)
			for (int y = area.y; y < area.y + area.height; y += 2)
				if (map.getIndexFromPixelPoint(x, y) == planet)
					return new Point(x, y);
		return null;
	}

	/**
	 * Sends press, drag and release with shift and button one held. The drag goes in one step
	 * straight to the release point.
	 */
	static void zoomDrag(Starmap map, int x1, int y1, int x2, int y2) {
		int mods = InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK;
		map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, mods, x1, y1, 1, false));
		map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_DRAGGED, 0, mods, x2, y2, 1, false));
		map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, 0, mods, x2, y2, 1, false));
	}

	@Test
	public void collapsingTheListWhileTheDetailsAreCollapsedGivesTheDetailsTheRoom() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Gui.window().validate();
				List bars = Gui.all(Gui.window().getContentPane(), TitleBarPanel.class);
				TitleBarPanel details = null, list = null;
				// Among TitleBarPanels whose panel is showing and whose parent is a JSplitPane,
				// the first met in component order is taken as the details bar and the second as
				// the list bar.
				for (int i = 0; i < bars.size(); i++) {
					TitleBarPanel bar = (TitleBarPanel) bars.get(i);
					if (bar.getPanel().isShowing() && bar.getParent() instanceof JSplitPane)
						if (details == null) details = bar; else list = bar;
				}
				JSplitPane splitter = (JSplitPane) details.getParent();
				((AbstractButton) Gui.all(details, JToggleButton.class).get(0)).doClick();
				((AbstractButton) Gui.all(list, JToggleButton.class).get(0)).doClick();
				assertFalse(details.isHidden());
				// With both collapsed, the divider must leave the list exactly its preferred
				// height, so all the remaining room goes to the details.
				assertEquals(splitter.getHeight() - list.getPreferredSize().height, splitter.getDividerLocation());
			}
		});
	}

	@Test
	public void showTooltipsUntickedShowsNoPlanetTooltips() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Starmap map = Gui.window().getMap();
				Gui.window().validate();
				AbstractButton show = Gui.button(Gui.window().getContentPane(), "Show Tooltips");
				Point planet = new Point();
				while (map.getIndexFromPixelPoint(planet.x, planet.y) == -1)
					planet.setLocation((planet.x + 1) % map.getWidth(), planet.y + (planet.x + 1) / map.getWidth());
				MouseEvent moved = new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, planet.x, planet.y, 0, false);
				map.dispatchEvent(moved);
				// The press lands on the found planet before the box is unticked.
				map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, planet.x, planet.y, 1, false));
				show.doClick();
				map.dispatchEvent(moved);
				// Unticked, the map must no longer have ToolTipManager among its mouse listeners,
				// and must give no tooltip text for the same move.
				assertFalse(Arrays.asList(map.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
				assertNull(map.getToolTipText(moved));
				show.doClick();
				map.dispatchEvent(moved);
				// Ticking the box again must put the ToolTipManager back among the map's mouse
				// listeners.
				assertTrue(Arrays.asList(map.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
			}
		});
	}

	@Test
	public void theTopmostPlanetIsDrawnBelowTheTopEdge() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		Starmap map = Gui.window().getMap();
		map.setZoom(1);
		// At zoom 1, no pixel of the top row, across the whole preferred width, may belong to a
		// planet.
		for (int x = 0; x < map.getPreferredSize().width; x++)
			assertEquals(-1, map.getIndexFromPixelPoint(x, 0));
	}

	@Test
	public void theRightmostPlanetHasAsMuchRoomAsTheLeftmost() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		Starmap map = Gui.window().getMap();
		map.setZoom(1);
		Dimension size = map.getPreferredSize();
		int left = Integer.MAX_VALUE, right = 0;
		// The scan goes 10 pixels past each side, so a hit area spilling over an edge still
		// counts.
		for (int x = -10; x < size.width + 10; x++)
			for (int y = 0; y < size.height; y++)
				if (map.getIndexFromPixelPoint(x, y) != -1) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
		// The gap before the leftmost hit must equal the gap after the rightmost. With a width of
		// 500, a left of 7 needs a right of 493.
		assertEquals(left, size.width - right);
	}

	@Test
	public void theContoursOfAYearComeFromThatYearAlone() throws Exception {
		final StrategistData data = Gui.twoYears();
		Gui.window().setProject(data);
		final List images = new ArrayList();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JComboBox players = (JComboBox) YearDataTest.find(Gui.window().getContentPane(), JComboBox.class, "Territory Contours (SLOW)");
				for (int i = 0; i < players.getItemCount(); i++)
					if ("Territory Contours (SLOW)".equals(String.valueOf(players.getItemAt(i))))
						players.setSelectedIndex(i);
				Gui.window().validate();
				Starmap map = Gui.window().getMap();
				// Year 1 is painted between two paints of year 0; the picture of year 0 must not
				// change, and the year 1 image is not compared.
				int[] years = {0, 1, 0};
				for (int i = 0; i < years.length; i++) {
					data.setCurrentYearIndex(years[i]);
					map.redraw();
					map.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
					images.add(map.getImage().getRGB(0, 0, map.getImage().getWidth(), map.getImage().getHeight(), null, 0, map.getImage().getWidth()));
				}
			}
		});
		assertTrue(Arrays.equals((int[]) images.get(0), (int[]) images.get(2)));
	}

	@Test
	public void deletingTheChartOnScreenShowsTheMapAgain() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		final StrategistChartPane pane = (StrategistChartPane) Gui.all(Gui.window().getContentPane(), StrategistChartPane.class).get(0);
		for (int i = 0; i < 3; i++)
			newChart(pane);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// rows: the map, then charts 1 to 3; the last one made is on screen
				delete(pane, 1);
				// Deleting chart 1, which is not on screen, leaves the map hidden.
				assertFalse(Gui.window().getMap().isShowing());
				// After that deletion the rows are the map, chart 2 and chart 3. Row 2 is now
				// chart 3, the one on screen, so deleting it must bring the map back.
				delete(pane, 2);
				assertTrue(Gui.window().getMap().isShowing());
			}
		});
	}

	static void delete(StrategistChartPane pane, int row) {
		((JTable) Gui.all(pane, JTable.class).get(0)).setRowSelectionInterval(row, row);
		Gui.button(pane, "Delete").doClick();
	}

	static void newChart(final StrategistChartPane pane) throws Exception {
		// Gui.closing is false while the dialog is in use and is set back to true in finally, even
		// when a step fails.
		Gui.closing = false;
		try {
			// The click is queued with invokeLater rather than waited on, so this thread can go on
			// to fetch the dialog with Gui.dialog.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { Gui.button(pane, "New").doClick(); }
			});
			final JDialog dialog = Gui.dialog("New Chart...");
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					((JList) Gui.all(dialog.getContentPane(), JList.class).get(0)).setSelectedIndex(0);
					Gui.button(dialog.getContentPane(), "Next >>").doClick();
					Gui.button(dialog.getContentPane(), "Finish").doClick();
				}
			});
		} finally {
			Gui.closing = true;
		}
	}

	@Test
	public void theMiningRateBarsShowEachMineral() throws Exception {
		StrategistData data = Gui.twoYears();
		BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = (Graphics2D) image.getGraphics();
		new MiningRatePlanetPainter().paintPlanet(data, g, 0, 20, 50, false, false);
		// rates 50, 40 and 30 at a scale of 0.08 give bars of 4, 3 and 2 pixels
		assertEquals(4, count(image, 16, Color.blue));
		// Each colour is counted down a single pixel column: x 16 for blue, 20 for yellow and 24
		// for green.
		assertEquals(3, count(image, 20, Color.yellow));
		assertEquals(2, count(image, 24, Color.green));
	}

	@Test
	public void conrecDrawsWhereTheLevelCrossesTheGrid() {
		final List segments = new ArrayList();
		Render render = new Render() {
			public void drawContour(double x1, double y1, double x2, double y2, double level) {
				segments.add(new double[] {x1, y1, x2, y2, level});
			}
		};
		double[] axis = {0, 1};
		// one corner high: the level cuts off that corner, through the cell's centre triangles
		new Conrec(render).contour(new double[][] {{0, 0}, {0, 4}}, 0, 1, 0, 1, axis, axis, 2, new double[] {2, 9});
		assertEquals(2, segments.size());
		assertSegment((double[]) segments.get(0), 2 / 3.0, 2 / 3.0, 0.5, 1, 2);
		assertSegment((double[]) segments.get(1), 2 / 3.0, 2 / 3.0, 1, 0.5, 2);
		// a level through the centre: a straight line across the cell
		segments.clear();
		// The values rise from 0 at x 0 to 1 at x 1, so the centre sits exactly on level 0.5. It
		// counts as a point only in the two triangles whose other corners straddle the level, so
		// the line comes out as two halves meeting at (0.5, 0.5).
		new Conrec(render).contour(new double[][] {{0, 0}, {1, 1}}, 0, 1, 0, 1, axis, axis, 1, new double[] {0.5});
		assertEquals(2, segments.size());
		assertSegment((double[]) segments.get(0), 0.5, 0.5, 0.5, 1, 0.5);
		assertSegment((double[]) segments.get(1), 0.5, 0.5, 0.5, 0, 0.5);
	}

	@Test
	public void eachChartTypeIsBuiltAndDrawn() throws Exception {
		Gui.window();
		String[] types = new StrategistChartPane().getChartTypes();
		// Exactly five chart types are expected.
		assertEquals(5, types.length);
		// two years, then a single year, then a single year with no player
		for (int project = 0; project < 3; project++) {
			if (project == 0)
				Gui.window().setProject(Gui.twoYears());
			else {
				Gui.window().setProject(Gui.newProject());
				Gui.window().getProject().loadPlanetData(2400, Gui.write("one.pla", Gui.PLA_HEADER + "\n"
						+ Gui.row("Alpha", project == 1 ? "Humanoids" : "", "", 25000, 80)).getPath(), true, false);
			}
			// the charts of one player need a player; those of all players (2 and 3) are drawn with none
			for (int i = project == 2 ? 2 : 0; i < (project == 2 ? 4 : types.length); i++) {
				Chart chart = (Chart) Class.forName(types[i]).newInstance();
				chart.setData(Gui.window().getProject());
				chart.getCreationUI();
				BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
				chart.drawChart((Graphics2D) image.getGraphics(), new Dimension(400, 300), Color.white, Color.black);
				assertTrue(types[i], chart.getDescription().length() > 0);
				// At least one pixel must differ from black, so the chart put something on the 400
				// by 300 image.
				assertTrue(types[i], count(image, Color.black) < 400 * 300);
			}
		}
	}

	static void assertSegment(double[] segment, double x1, double y1, double x2, double y2, double level) {
		// Either endpoint order is accepted. The expected order is flipped when the stored first
		// point isn't (x1, y1) within 1e-9.
		boolean forward = Math.abs(segment[0] - x1) < 1e-9 && Math.abs(segment[1] - y1) < 1e-9;
		double[] expected = forward ? new double[] {x1, y1, x2, y2, level} : new double[] {x2, y2, x1, y1, level};
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], segment[i], 1e-9);
	}

	/**
	 * Counts the pixels of exactly that colour down column x.
	 */
	static int count(BufferedImage image, int x, Color color) {
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++)
			if (image.getRGB(x, y) == color.getRGB())
				count++;
		return count;
	}

	/**
	 * Sums the per-column counts over every column of the image.
	 */
	static int count(BufferedImage image, Color color) {
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++)
			count += count(image, x, color);
		return count;
	}
}
