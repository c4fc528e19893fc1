/*
 * Shades map territory by relationship to each owner instead of by player: friend in green,
 * neutral in yellow and enemy in red. paintPlayer runs per planet. For each visible, known owner
 * it adds the planet point under its relationship name through the inherited addPoint, and it sums
 * per-relationship counts of planets, population, starbases and players. endPaint fills the
 * territory built for each relationship and labels it at the centre of its bounds, listing the
 * counts below when showExtraData is set. It finally clears all counters and sets, so each pass
 * needs its paintPlayer calls before a single endPaint.
 */
package ralteno.strategist.component.player;

import ralteno.strategist.Strategist;
import ralteno.strategist.data.PlanetModel;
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.SwingUtilities;

public class FriendFoeTerritoryPlayerPainter extends LabelledTerritoryPlayerPainter
{
	public FriendFoeTerritoryPlayerPainter()
	{
		this(false);
	}

	public FriendFoeTerritoryPlayerPainter(boolean showExtraData)
	{
		super(showExtraData);
		Arrays.fill(populations, 0);
		Arrays.fill(starbases, 0);
		Arrays.fill(planets, 0);
		Arrays.fill(players, 0);
	}

	/**
	 * These three indices pick the entry in COLORS and in each counter array, so their values and
	 * the color order must stay aligned.
	 */
	protected int FRIEND = 0;
	protected int NEUTRAL = 1;
	protected int ENEMY = 2;
	protected Color[] COLORS = new Color[] { Color.green, Color.yellow, Color.red };
	protected int[] populations = new int[3];
	protected int[] planets = new int[3];
	protected int[] players = new int[3];
	protected int[] starbases = new int[3];
	/**
	 * Players already counted, so each player adds to players once per pass, in the bucket of the
	 * first of its planets seen.
	 */
	protected HashSet uniquePlayers = new HashSet(16);

	public void paintPlayer(StrategistData data, Graphics2D g, int index, int x, int y, boolean label, boolean selected)
	{
		PlanetModel model = data.getPlanetTableModel();
		PlayerModel playerData = model.getPlayerModel();
		String player = (String)model.getValueAt(index, 4);
		String planet = (String)model.getValueAt(index, 1);

		if (playerData.isPlayerVisible(player) && !unique.contains(planet))
		{
			unique.add(planet);
			int row = playerData.getPlayerRow(player);
			if (row != -1) // no such player exists - must be filtered
			{
				String rel = (String)playerData.getValueAt(row, PlayerModel.PLAYER_RELATIONSHIP);
				if (rel == null)
				{
					// Owners with no relationship set are grouped as neutral.
					rel = PlayerModel.RELATIONSHIP_NEUTRAL;
				}
				addPoint(rel, x, y);
				int ind = getRelationshipIndex(rel);
				planets[ind]++;

				Object val = model.getValueAt(index, 7);
				// Population is read from column 7 as an int and summed; null adds nothing.
				populations[ind] += (val == null ? 0 : ((Number)val).intValue());
				val = model.getValueAt(index, 5);
				// A planet counts as one starbase when column 5 holds any non-blank text.
				starbases[ind] += ((val == null) || (val.toString().trim().length() == 0) ? 0 : 1);
				if (!uniquePlayers.contains(player))
				{
					uniquePlayers.add(player);
					players[ind]++;
				}
			}
		}
	}

	/**
	 * Maps a relationship name to its index; null counts as neutral, and any other unknown name
	 * throws IllegalStateException.
	 */
	protected int getRelationshipIndex(String rel)
	{
		int ind = FRIEND;
		if ((rel == null) || rel.equals(PlayerModel.RELATIONSHIP_NEUTRAL))
		{
			ind = NEUTRAL;
		} else if (rel.equals(PlayerModel.RELATIONSHIP_FRIEND))
		{
			ind = FRIEND;
		} else if (rel.equals(PlayerModel.RELATIONSHIP_ENEMY))
		{
			ind = ENEMY;
		} else
		{
			throw new IllegalStateException("Unknown relationship: \"" + rel + "\"");
		}
		return ind;
	}

	public void endPaint(StrategistData data, Graphics2D graphics, Rectangle bounds, float scalex, float scaley)
	{
		// Keys are the relationship names handed to addPoint in paintPlayer.
		Enumeration keys = points.keys();
		FontMetrics bfm = graphics.getFontMetrics(bigFont);
		FontMetrics sfm = graphics.getFontMetrics(smallerFont);
		Object antialiasingHint = graphics.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		PlayerModel playerData = data.getPlayerTableModel();
		// Text antialiasing is only switched on when shape antialiasing is already on; it is set
		// off again at the end of this method.
		if (RenderingHints.VALUE_ANTIALIAS_ON.equals(antialiasingHint))
		{
			graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		while (keys.hasMoreElements())
		{
			String relationship = (String)keys.nextElement();
			if (playerData.isPlayerVisible(relationship))
			{
				Shape territory = createTerritory(relationship);
				if (territory != null)
				{
					int ind = getRelationshipIndex(relationship);
					Color originalColor = COLORS[ind];
					Strategist.DEBUG("Row = " + ind + " color = " + originalColor);
					// Alpha 100 of 255 keeps whatever lies under the fill visible.
					Color c = new Color(originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(),
							100);
					graphics.setColor(c);
					graphics.fill(territory);
					Rectangle territoryBounds = territory.getBounds();
					int x = (territoryBounds.x + (territoryBounds.width / 2));
					int y = (territoryBounds.y + (territoryBounds.height / 2));
					if (showExtraData)
					{
						// With extra data the label moves up so the block of text sits around the
						// centre; with a 26 pixel big font this is (13 + 26 + 3) / 2 = 21 pixels.
						y -= (((bfm.getHeight() / 2) + bfm.getHeight() + 3) / 2);
					}
					graphics.setColor(originalColor);
					graphics.setFont(bigFont);
					graphics.drawString(relationship, x - (SwingUtilities.computeStringWidth(bfm, relationship) / 2), y);

					if (showExtraData)
					{
						graphics.setFont(smallerFont);
						int val = planets[ind];
						String text = val + " Planets";
						y += (bfm.getHeight() / 2);
						graphics.drawString(text, x - (SwingUtilities.computeStringWidth(sfm, text) / 2), y);

						val = players[ind];
						text = val + " Players";
						y += (bfm.getHeight() / 2);
						graphics.drawString(text, x - (SwingUtilities.computeStringWidth(sfm, text) / 2), y);

						val = starbases[ind];
						// A zero count reads as No rather than 0.
						text = (val == 0 ? "No" : String.valueOf(val)) + " Starbases";
						y += (sfm.getHeight() / 2) + 3;
						graphics.drawString(text, x - (SwingUtilities.computeStringWidth(sfm, text) / 2), y);

						val = populations[ind];
						text = (val == 0 ? "No" : popFormat.format(val)) + " Population";
						y += (sfm.getHeight() / 2) + 3;
						graphics.drawString(text, x - (SwingUtilities.computeStringWidth(sfm, text) / 2), y);
					}
				}
			}
		}
		// Counters and sets are emptied here, not at the start of a pass, so totals only start
		// from zero after an endPaint.
		Arrays.fill(populations, 0);
		Arrays.fill(starbases, 0);
		Arrays.fill(planets, 0);
		Arrays.fill(players, 0);
		points.clear();
		unique.clear();
		uniquePlayers.clear();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/**
	 * Groups digits with the default locale's separator, so 1234567 shows as 1,234,567 where that
	 * locale uses commas.
	 */
	private static DecimalFormat popFormat = new DecimalFormat();

	static
	{
		popFormat.setGroupingUsed(true);
	}

	private static Font bigFont = new Font("dialog", Font.BOLD, 22);
	private static Font smallerFont = new Font("dialog", Font.PLAIN, 16);
}
