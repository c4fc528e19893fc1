/*
 * Draws every visible player's convex-hull territory, inherited from the parent painter, as a
 * translucent fill in the player's colour, then writes the player name centred on the hull's
 * bounding box. When showExtraData is set, three smaller lines follow the name: planet, starbase
 * and population counts read from the player table. The parent's paintPlayer calls collect the
 * points, and endPaint uses them and then clears them, so endPaint must come after a frame's
 * paintPlayer calls. Text antialiasing is switched on only when general antialiasing is already
 * on, and it is switched off again at the end.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.data.PlayerModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * Draws each player's territory like TerritoryPlayerPainter and labels it with
 * the player name, optionally followed by planet, starbase and population counts.
 */
public class LabelledTerritoryPlayerPainter extends TerritoryPlayerPainter {

	/**
	 * When true, the three count lines are drawn under the name and the name is moved up to keep
	 * the whole block centred.
	 */
	protected boolean showExtraData = false;
	
    public LabelledTerritoryPlayerPainter() {
    	// The no-argument form draws only the player name.
    	this(false);
    }
    
    public LabelledTerritoryPlayerPainter(boolean showExtraData) {
        this.showExtraData = showExtraData;
    }

    public void endPaint(StrategistData data, Graphics2D graphics, Rectangle viewPort, float scalex, float scaley) {
        Enumeration keys = points.keys();
        FontMetrics bfm = graphics.getFontMetrics(bigFont);
        FontMetrics sfm = graphics.getFontMetrics(smallerFont);
        // The general antialiasing hint is read once, before any drawing, and decides text
        // antialiasing for every label in this pass.
        Object antialiasingHint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        PlayerModel playerData = data.getPlayerTableModel();
    	
    	//antialias the text too when general antialiasing is on
    	if (RenderingHints.VALUE_ANTIALIAS_ON.equals(antialiasingHint))
    		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    	
        while (keys.hasMoreElements()) {
            String player = (String)keys.nextElement();
            if (playerData.isPlayerVisible(player)) {
		        //create territory based on convex hull of planets
		        Shape territory = createTerritory(player);
		        if (territory != null) {
		        	Color c = data.getPlayerColor(player);
		        	// An alpha of 100 out of 255 keeps the map under the territory visible; the
		        	// opaque colour is fetched again for the text.
		        	c = new Color(c.getRed(),c.getGreen(),c.getBlue(),100);
		            graphics.setColor(c);
		            graphics.fill(territory);
		            Rectangle bounds = territory.getBounds();
		            // The label is centred on the hull's bounding box, not on its centroid, so it
		            // can sit outside a strongly skewed hull.
		            int x = bounds.x + bounds.width/2;
		            int y = bounds.y + bounds.height/2;
		            if (showExtraData)
		            	y -= (((bfm.getHeight()/2)+bfm.getHeight()+3)/2);
		            c = data.getPlayerColor(player);
		            graphics.setColor(c);
		        	String text = player;
		        	graphics.setFont(bigFont);
		        	// drawString places its baseline at y; subtracting half the measured width
		        	// centres the text horizontally on x.
		        	graphics.drawString(text, x - SwingUtilities.computeStringWidth(bfm, text)/2, y);
		        	if (showExtraData) {
			        	graphics.setFont(smallerFont);
			        	int row = playerData.getPlayerRow(player);
			        	// The starbase and population columns must hold Numbers or null.
			        	Object val = playerData.getValueAt(row,PlayerModel.PLAYER_PLANETS);
			        	text = val + " Planets";
			        	// The first count line sits half a big-font height below the name's
			        	// baseline, so the lines overlap less than a full line height would allow.
			        	y += bfm.getHeight()/2;
	    	        	graphics.drawString(text, x - SwingUtilities.computeStringWidth(sfm, text)/2, y);
			        	val = playerData.getValueAt(row,PlayerModel.PLAYER_STARBASES);
			        	// A null or zero starbase count prints as "No Starbases" instead of a
			        	// number.
			        	boolean starbases = val != null && ((Number)val).intValue() != 0;
			        	text = (starbases?val.toString():"No") + " Starbases";
			        	// Each later line moves down by half the small-font height plus 3 pixels.
			        	y += sfm.getHeight()/2 + 3;
	    	        	graphics.drawString(text, x - SwingUtilities.computeStringWidth(sfm, text)/2, y);
			        	val = playerData.getValueAt(row,PlayerModel.PLAYER_POPULATION);
			        	boolean popSet = val != null && ((Number)val).intValue() != 0;
			        	// A non-zero population uses the grouping formatter, so 1234567 prints
			        	// with locale grouping separators, for example "1,234,567".
			        	text = (popSet?popFormat.format(val):"No") + " Population";
			        	y += sfm.getHeight()/2 + 3;
	    	        	graphics.drawString(text, x - SwingUtilities.computeStringWidth(sfm, text)/2, y);
		        	}
		        }
            }
        }
        // Clearing both collections lets the next frame re-collect every planet, because unique
        // would otherwise block planets already seen.
        points.clear();
        unique.clear();

    	//get it off so we don't ruin other stuff
    	graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
    
    /**
     * Static, so every instance shares one formatter and one pair of fonts.
     */
    private static DecimalFormat popFormat = new DecimalFormat();
    private static Font bigFont = new Font("dialog", Font.BOLD, 22);
    private static Font smallerFont = new Font("dialog", Font.PLAIN, 16);
    
    static {
    	popFormat.setGroupingUsed(true);
    }
}
