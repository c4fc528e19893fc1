/*
 * Reuses the mining-rate bar drawing but reads planet table columns 19 to 21 and scales values by
 * 0.4.
 */
package ralteno.strategist.component.planet;

public class MineralConcentrationsPlanetPainter extends MiningRatePlanetPainter {
	private static final float SCALE = 0.4f;
	
	protected int getIroniumColumnIndex() { return 19; }
	protected int getBoraniumColumnIndex() { return 20; }
	protected int getGermaniumColumnIndex() { return 21; }
	
	protected float	getScale() { return SCALE; }
}
