/*
 * Draws player territories as contour lines of a population surface. paintPlayer stores one point
 * per distinct planet, grouped by owner, and tracks the largest screen x, y and population seen.
 * endPaint fills a grid (largest coordinate plus 100 in each axis) for each visible player in
 * turn, where each cell takes the strongest pop*(100/distance-1) from nearby planets. It hands
 * that grid to Conrec with four levels at 1/16, 1/8, 1/4 and 1/2 of the maximum population. Conrec
 * calls back drawContour, which draws on the graphics object saved at the start of endPaint, so
 * drawContour is only valid during endPaint. All collected state and counters are reset for the
 * next frame.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.PlayerPainter;
import ralteno.strategist.component.player.contour.Conrec;
import ralteno.strategist.component.player.contour.Render;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plugs into the StarMapPanel to draw player territories as contours of a population
 * surface that falls off with distance from each planet.
 * Uses the Conrec contour routines to do the actual work
 */
public class PlayerContourPainter  implements PlayerPainter, Render {

    /**
     * Planet names already counted this frame, so a planet painted twice adds only one point.
     */
    protected HashSet unique = new HashSet();
    Map/*<String,List<PopulationPoint>>*/ race2PointList = new HashMap();
    /**
     * Held only so the Conrec callback drawContour has a target; endPaint sets it before
     * contouring.
     */
    Graphics2D graphics = null;
    int maxX = 0;
    int maxY = 0;
    long maxPop = 0;

    public PlayerContourPainter() {
    }

    public void paintPlayer(StrategistData data, Graphics2D graphics, int modelIndex, int screenX, int screenY, boolean highlight, boolean targetSys) {
        // The grid must reach the largest screen coordinate seen, so the maxima grow with every
        // call, including calls for skipped planets.
        maxX = Math.max(maxX,screenX);
        maxY = Math.max(maxY,screenY);
        PlanetModel model = data.getPlanetTableModel();
        // Column 4 is used as the owning player, column 1 as the planet name and column 7 as the
        // population.
        String player = (String)model.getValueAt(modelIndex,4);
        String planetName = (String)model.getValueAt(modelIndex,1);
        if (player != null && !player.equals("No Data Loaded") && !unique.contains(planetName)) {
            unique.add(planetName);
            List points = (List)race2PointList.get(player);
            if (points == null) {
            	points = new ArrayList();
            	race2PointList.put(player,points);
            }
            Object val = model.getValueAt(modelIndex,7);
            // A missing population counts as 0, which still adds a point but gives no surface
            // around it.
            long pop = val == null ? 0 : ((Number)val).longValue();
            points.add(new PopulationPoint(screenX,screenY,pop));
            maxPop = Math.max(pop,maxPop);
        }
    }

    public void endPaint(StrategistData data, java.awt.Graphics2D graphics,java.awt.Rectangle viewPort, float scalex, float scaley) {
        this.graphics = graphics;
    	// Radius in pixels of each planet's influence; the grid is padded by the same amount so
    	// circles around the outermost planets stay inside it.
    	int range = 100;
    	maxX += range;
    	maxY += range;
    	double[][] populations = new double[maxX][maxY];
    	double[]   x        = new double [maxX];
    	double[]   y        = new double [maxY];
    	for (int i = 0; i < maxX; i++)
    		x[i] = i;
    	for (int i = 0; i < maxY; i++)
    		y[i] = i;
        // Levels are fractions of the largest population of any player, so with maxPop 160000 they
        // are 10000, 20000, 40000 and 80000 for every player.
        double[] contours =new double[]{maxPop/16f, maxPop/8f, maxPop/4f, maxPop/2f};
        Iterator iter = race2PointList.keySet().iterator();
        while (iter.hasNext()) {
            String player = (String)iter.next();
            Strategist.DEBUG("processing " + player + ":");
            if (data.getPlayerTableModel().isPlayerVisible(player)) {
	            // One grid is reused across players, so it is zeroed before each player's surface
	            // is built.
	            for (int i = 0; i < populations.length; i++)
	            	Arrays.fill(populations[i],0);
	            List points = (List)race2PointList.get(player);
	            try {
		            long time = System.currentTimeMillis();
		            for (int i = 0; i < points.size(); i++) {
			            PopulationPoint p = (PopulationPoint)points.get(i);
			            // At distance 0 the proportion is 1, so the loop below computes 0 there
			            // and max keeps this stored population.
			            populations[p.x][p.y] = p.pop;
			            Ellipse2D.Double circle = new Ellipse2D.Double(p.x-range,p.y-range,range*2,range*2);
			            int cx = (int)circle.getCenterX();
			            int cy = (int)circle.getCenterY();
			            // The loops cover the square around the planet, clamped at 0 on the low
			            // side; the padding added in endPaint keeps the high side in bounds.
			            for (int xx = Math.max(0,cx-range); xx < cx+range; xx++) {
			            	double xdistance = Math.pow(cx-xx,2);
				            for (int yy = Math.max(0,cy-range); yy < cy+range; yy++) {
				            	double[] populationRow = populations[xx];
				            	double distance = Math.sqrt(Math.pow(cy-yy,2)+xdistance);
				            	// the planet's own cell keeps a factor of 1
				            	double proportion = distance == 0 ? 1.0 : range/distance;
				            	// With range 100: distance 25 gives 3*pop, 50 gives pop, 100 gives
				            	// 0, and corner cells beyond 100 go negative and lose to the
				            	// existing value. For pop 80000 the 40000 level falls about 67
				            	// pixels out.
				            	long val = (long)(p.pop * (proportion - 1.0));
				            	// Overlapping planets take the maximum, not the sum, so nearby
				            	// planets do not raise each other's surface.
				            	populationRow[yy] = Math.max(populationRow[yy],val);
				            }
			            }
		            }
		            Strategist.DEBUG("Took " + (System.currentTimeMillis()-time) + " ms to compute surface");
		            time = System.currentTimeMillis();
	                Color c = data.getPlayerColor(player);
	                c = new Color(c.getRed(),c.getGreen(),c.getBlue(),100);
	                graphics.setColor(c);
				    // A new Conrec is made per player, with this painter as the renderer that
				    // receives each contour segment.
				    Conrec conrec = new Conrec(this);
		            conrec.contour(populations,0,populations.length-1,0,populations[0].length-1,x,y,contours.length,contours);
		            Strategist.DEBUG("Took " + (System.currentTimeMillis()-time) + " ms to compute contours");
	            }
	            catch(Exception e) {
	            	Strategist.DEBUG(e);
	            	Strategist.DEBUG("populations["+populations.length+"]["+populations[0].length+"]");
	            }
	            Strategist.DEBUG("\tconrec drew " + lineCount + " lines for " + player);
	            Strategist.DEBUG("\tconrec drew " + rectCount + " rects for " + player);
	            Strategist.DEBUG("\tconrec didn't draw " + duplicateCount + " duplicates lines for " + player);
	            // Counters and the last-segment memory are per player, so they are reset after
	            // each one is logged.
	            lineCount = 0;
	            rectCount = 0;
	            duplicateCount = 0;
	            lastY2 = lastY1 = lastX2 = lastX1 = 0;
            }
        }
        // Clearing points, planet names, maxima and maxPop makes each frame's grid and levels
        // depend only on that frame's paintPlayer calls.
        race2PointList.clear();
        unique.clear();
        maxX = maxY = 0;
        maxPop = 0;
    }

    /**
     * End points of the previous segment, used only to count a segment that repeats the one just
     * drawn.
     */
    int lastX1 = 0;
    int lastX2 = 0;
    int lastY1 = 0;
    int lastY2 = 0;
    
    int lineCount = 0;
    int duplicateCount = 0;
    int rectCount = 0;
    
	/// called by Conrec for each line in the contour graph
	public void drawContour(double startX, double startY, double endX, double endY, double contourLevel) {
		lineCount++;
		// Coordinates are truncated to whole pixels before drawing, so very short segments can
		// collapse to a single point.
		int x  = (int)startX;
		int y  = (int)startY;
		int x2 = (int)endX;
		int y2 = (int)endY;
		if (x == lastX1 && x2 == lastX2 && y == lastY1 && y2 == lastY2)
			duplicateCount++;
		// A segment whose ends truncate to the same pixel becomes a 1x1 rectangle and is counted
		// under rects, not lines.
		if (x == x2 && y == y2) {
			graphics.fillRect(x,y,1,1);
			rectCount++;
			lineCount--;
		}
		else
			graphics.drawLine(x,y,x2,y2);
		lastX1 = x;
		lastX2 = x2;
		lastY1 = y;
		lastY2 = y2;
	}

    /**
     * A screen point that also carries the planet's population for the surface calculation.
     */
    public static class PopulationPoint extends Point {
        public long pop=0;
        public PopulationPoint(int x, int y, long pop) {
            super(x,y);
            this.pop = pop;
        }
    }
}
