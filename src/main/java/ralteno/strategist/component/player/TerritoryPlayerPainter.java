/*
 * Replaces per-planet drawing with one filled territory per player. paintPlayer records each
 * distinct planet's screen position under its owner. endPaint asks createTerritory for a shape per
 * visible player and fills it in a translucent player colour. createTerritory builds a convex-hull
 * polygon by gift wrapping when there are three or more points, and a line for two points or one.
 * Subclasses reuse points, unique and createTerritory, and endPaint clears both collections for
 * the next frame.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.component.player.hull.Gpoint;
import ralteno.strategist.component.player.hull.Gsegment;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Plugs into the StarMapPanel to draw territories rather than paint each planet
 * individually. The territory is drawn as a polygon formed by lines connecting the
 * outermost planets along their convex hull
 */
public class TerritoryPlayerPainter extends DefaultPlayerPainter {

    /**
     * Screen points per player, filled by addPoint and consumed by createTerritory.
     */
    protected Hashtable/*<String,ArrayList<Gpoint>>*/ points = new Hashtable();
    /**
     * Planet names already recorded this frame, so repeated paints of a planet add one point.
     */
    protected HashSet unique            = new HashSet();

    public void paintPlayer(StrategistData data, Graphics2D graphics, int modelIndex, int screenX, int screenY, boolean highlight, boolean targetSys) {
        PlanetModel model = data.getPlanetTableModel();
        String player = (String)model.getValueAt(modelIndex,4);
        String planetName = (String)model.getValueAt(modelIndex,1);
        if (player != null && !player.equals("No Data Loaded") && !unique.contains(planetName)) {
            unique.add(planetName);
            addPoint(player, screenX, screenY);
        }
    }

    /**
     * A player's list is created on first use, so any list present holds at least one point.
     */
    protected void addPoint(String player, int screenX, int screenY) {
        ArrayList p = (ArrayList)points.get(player);
        if (p == null) {
            p = new ArrayList(5);
            points.put(player, p);
        }
        p.add(new Gpoint(screenX,screenY));
    }

    public void endPaint(StrategistData data, Graphics2D graphics, Rectangle viewPort, float scalex, float scaley) {
        Enumeration keys = points.keys();
        while (keys.hasMoreElements()) {
            String player = (String)keys.nextElement();
            if (data.getPlayerTableModel().isPlayerVisible(player)) {
		        //create territory based on convex hull of planets
		        Shape territory = createTerritory(player);
		        if (territory != null) {
		        	Color c = data.getPlayerColor(player);
		        	c = new Color(c.getRed(),c.getGreen(),c.getBlue(),100);
		            graphics.setColor(c);
		            graphics.fill(territory);
		        }
		    }
        }
        // Clearing both collections makes the next frame start with no points and no remembered
        // planets.
        points.clear();
        unique.clear();
    }
    
    /**
     * Returns null only when the player has no collected points.
     */
    protected Shape createTerritory(String player) { 
        ArrayList ps = (ArrayList)points.get(player);
        Shape territory = null;
        // gift-wrapping convex hull
        if (ps != null) {
	        // The array is reordered in place: positions 0 to nhull-1 hold hull points found so
	        // far and the rest are still candidates.
	        Gpoint array[] = (Gpoint[])ps.toArray(new Gpoint[0]);
	        if (array.length > 2) {
	        int i,nhull=0;
	        int M1;
	        double maxY = array[0].y;
	
	        // get the bottom-most point
	        M1 = 0;
	        for(i=1; i<array.length; i++) {
	            Gpoint q = array[i];
	            double y = q.y;
	            // Screen y grows downward, so the largest y is the bottom-most point; ties go to
	            // the smaller x, which gives a unique starting vertex.
	            if (y > maxY || ((y == maxY)  && (q.x < array[M1].x))) {M1=i; maxY = y;}
	        }
	
	        // start the hull at that point
	        Vector hullEdges = new Vector();
	        Gpoint temp;
	        // Swapping the start to index 0 keeps it out of the candidate range, which begins at
	        // nhull.
	        temp   = array[M1]; array[M1]  = array[0]; array[0] = temp;
	        Gpoint q1 = temp;
	        Gpoint q2 = null;
	        nhull++;
	
	        Gsegment q2q1, q1q, bestEdge=null;
	        for(;;) {
	        double angle;
	        // There is no previous edge on the first step, so the first choice uses the
	        // single-segment angle instead of an angle between two edges.
	        q2q1= (q2 == null) ? null : new Gsegment(q2, q1);
		    if (q2q1 != null) hullEdges.addElement(q2q1);
	        
	        // find the edge that makes the smallest angle with q2-q1
	        double minAngle = 2*Math.PI;
	        M1 = 0;
	        // Only points not yet on the hull are candidates; the start point is tested separately
	        // below so the walk can close.
	        for(i=nhull; i<array.length; i++) {
	            Gpoint q = array[i];
	            q1q = new Gsegment(q1,q);
	            angle = (q2q1 == null) ? q1q.angle() : q2q1.angle(q1q);
	            if (angle < minAngle) {
	                minAngle = angle;
	                M1 = i;
	                bestEdge = new Gsegment(q1q.start(), q1q.end());
	            }
	        }
	
	        // if we've run around, we're done (test the angle to the first edge)
	        if (nhull > 2) {
	            double angleToStart = q2q1.angle(new Gsegment(q1, array[0]));
	            // If the turn back to the start is smaller than the turn to every remaining
	            // candidate, the hull is complete.
	            if (angleToStart < minAngle) {
	            q2q1= new Gsegment(q1, array[0]); // add the "edge back to start"
	            hullEdges.addElement(q2q1);
                // convert to a Polygon
                Polygon p = new Polygon();
                // Each edge's start point becomes one polygon vertex, in walk order, beginning
                // with the bottom-most point.
                for (int index = 0; index < hullEdges.size(); index++) {
                    Gsegment segment = (Gsegment)hullEdges.elementAt(index);
                    Gpoint startPoint = segment.start;
                    p.addPoint((int)startPoint.x, (int)startPoint.y);
                }
                territory = p;
	            break;
	            }
	        }
	
	        // add the point to the hull
	        q2 = q1;
	        // The chosen point is swapped into slot nhull, which marks it as used and makes it the
	        // new current hull point.
	        temp   = array[M1]; array[M1]  = array[nhull]; array[nhull] = temp;
	        q1 = temp;
	        nhull++;
	        } // for (;;)
	        } // if (array.length > 2) {
	        else { 
	            Gpoint p1;
	            Gpoint p2;
	            if (array.length == 2) {
	                p1 = array[0];
	                p2 = array[1];
	            }
	            else { //single planet
	                p1 = array[0];
	                p2 = array[0];
	            }
	            // Two planets give a line between them, and a single planet gives a line with both
	            // ends at that planet.
	            territory = new Line2D.Double(p1.x,p1.y,p2.x,p2.y);
	        }
        }
        return territory;
    }
}
