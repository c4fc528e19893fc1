/*
 * Implements FleetPainter with empty paintFleet and endPaint bodies, so using it draws nothing for
 * fleets and keeps no state between calls.
 */
package ralteno.strategist.component.fleet;

import ralteno.strategist.component.FleetPainter;
import ralteno.strategist.data.StrategistData;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DefaultFleetPainter implements FleetPainter {
	public void paintFleet(StrategistData gd, Graphics2D g, int row, int x, int y, boolean overlap, boolean selected) {
	}

	public void endPaint(StrategistData gd, Graphics2D g, Rectangle screenSize) {
	}
}
