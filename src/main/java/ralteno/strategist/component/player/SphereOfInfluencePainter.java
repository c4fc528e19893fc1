/*
 * Draws each player's sphere of influence as the union of circles around that player's planets,
 * filled translucently. paintPlayer adds, once per planet, a circle of diameter population/5000
 * pixels, centred on the planet's screen position, to the owner's Area. endPaint fills each
 * visible player's Area and clears all collected state, so it must follow the frame's paintPlayer
 * calls.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.PlayerPainter;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Plugs into the StarMapPanel to draw player planet locations with a circle around them
 * representing their "sphere of influence".  Circle size is a function of population.
 */
public class SphereOfInfluencePainter  implements PlayerPainter {

    /**
     * Planet names handled this frame, so a planet painted more than once adds its circle only
     * once.
     */
    protected HashSet unique = new HashSet();
    /**
     * One growing union Area per player, built up across paintPlayer calls and discarded in
     * endPaint.
     */
    protected Map/*<String,Area>*/ race2Area = new HashMap();

    public void paintPlayer(StrategistData data, java.awt.Graphics2D graphics, int modelIndex, int screenX, int screenY, boolean highlight, boolean targetSys) {
        PlanetModel model = data.getPlanetTableModel();
        String player = (String)model.getValueAt(modelIndex,4);
        String planetName = (String)model.getValueAt(modelIndex,1);
        // Planets with no owner or the "No Data Loaded" placeholder are ignored.
        if (player != null && !player.equals("No Data Loaded") && !unique.contains(planetName)) {
            unique.add(planetName);
            Area area = (Area)race2Area.get(player);
            // The Area is created before the population check, so a player whose planets all have
            // zero population has an empty Area that fills nothing.
            if (area == null) {
            	area = new Area();
            	race2Area.put(player,area);
            }
            Object val = model.getValueAt(modelIndex,7);
            long pop = val == null ? 0 : ((Number)val).longValue();
            if (pop > 0) {
	            // Integer division: a population of 250000 gives a 50-pixel circle, and anything
	            // under 5000 gives diameter 0.
	            pop = pop / 5000;
	            // The top-left corner is half the diameter up and left of the planet (25 pixels
	            // for the 50-pixel example), so the circle is centred on it.
	            Ellipse2D e = new Ellipse2D.Float(screenX-pop/2,screenY-pop/2,pop,pop);
	            area.add(new Area(e));
            }
        }
    }

    public void endPaint(StrategistData data, java.awt.Graphics2D graphics,java.awt.Rectangle viewPort, float scalex, float scaley) {
        Iterator iter = race2Area.keySet().iterator();
        while (iter.hasNext()) {
            String player = (String)iter.next();
            Strategist.DEBUG("processing " + player + ":");
            if (data.getPlayerTableModel().isPlayerVisible(player)) {
                Color c = data.getPlayerColor(player);
                // An alpha of 100 out of 255 lets overlapping spheres and the map show through.
                c = new Color(c.getRed(),c.getGreen(),c.getBlue(),100);
                graphics.setColor(c);
	            Area area = (Area)race2Area.get(player);
	            graphics.fill(area);
            }
        }
        // Both collections are cleared so the next frame rebuilds every Area from scratch.
        race2Area.clear();
        unique.clear();
    }
}
