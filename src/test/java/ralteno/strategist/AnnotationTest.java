/*
 * Drives the annotation pane with synthetic mouse events. It picks the Line tool, drags across the
 * starmap, then checks the pane's table row and that a pixel on the line differs from the
 * background. It then deletes the row and checks that both the row and the paint are gone. Event
 * dispatch and painting run inside invokeAndWait, so the assertions outside see finished work.
 */
package ralteno.strategist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ralteno.strategist.component.AnnotationPane;
import ralteno.strategist.component.Starmap;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AnnotationTest {

	@Test
	public void aShapeDrawnOnTheMapIsListedAndPaintedUntilDeleted() throws Exception {
		Gui.window().setProject(Gui.twoYears());
		final AnnotationPane pane = (AnnotationPane) Gui.all(Gui.window().getContentPane(), AnnotationPane.class).get(0);
		final JTable table = (JTable) Gui.all(pane, JTable.class).get(0);
		final Starmap map = Gui.window().getMap();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Gui.window().validate();
				Gui.button(pane, "Line").doClick();
				mouse(map, MouseEvent.MOUSE_PRESSED, 20, 20);
				mouse(map, MouseEvent.MOUSE_DRAGGED, 40, 30);
				// The middle point (40, 30) lies on the straight line from (20, 20) to (60, 40),
				// and it is the pixel paintedAt probes afterwards.
				mouse(map, MouseEvent.MOUSE_DRAGGED, 60, 40);
				mouse(map, MouseEvent.MOUSE_RELEASED, 60, 40);
			}
		});
		assertEquals(1, table.getRowCount());
		assertEquals("Line", table.getValueAt(0, 0));
		assertEquals(map.getForeground(), table.getValueAt(0, 2));
		assertEquals("false", table.getValueAt(0, 3));
		assertTrue(paintedAt(map, 40, 30));

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(0, 0);
				Gui.button(pane, "Delete").doClick();
			}
		});
		assertEquals(0, table.getRowCount());
		assertTrue(!paintedAt(map, 40, 30));
	}

	static void mouse(Starmap map, int id, int x, int y) {
		// Every event carries button one both in its modifiers and in its button field, with a
		// click count of 1.
		map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Whether the map, painted on the event thread, differs from its background at (x, y). */
	static boolean paintedAt(final Starmap map, final int x, final int y) throws Exception {
		final boolean[] painted = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				map.redraw();
				// The paint goes to a throwaway 1x1 graphics and is made only for its effect on
				// map.getImage().
				map.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
				Rectangle view = map.getVisibleRect();
				// The visible rectangle's origin is subtracted, so the image is read as covering
				// the view only.
				painted[0] = map.getImage().getRGB(x - view.x, y - view.y) != map.getBackground().getRGB();
			}
		});
		return painted[0];
	}
}
