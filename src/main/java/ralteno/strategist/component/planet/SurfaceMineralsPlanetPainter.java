package ralteno.strategist.component.planet;

/**
 * Reuses the mining-rate rendering but reads the surface mineral columns with a smaller scale.
 */
public class SurfaceMineralsPlanetPainter extends MiningRatePlanetPainter
{
	/**
	 * Scale applied to surface mineral amounts
	 */
	private static final float SCALE = 0.004F;

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.planet.MiningRatePlanetPainter#getIroniumColumnIndex()
	 */
	protected int getIroniumColumnIndex()
	{
		// Planet table columns 13 to 15 hold the surface amounts of the three minerals.
		return 13;
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.planet.MiningRatePlanetPainter#getBoraniumColumnIndex()
	 */
	protected int getBoraniumColumnIndex()
	{
		return 14;
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.planet.MiningRatePlanetPainter#getGermaniumColumnIndex()
	 */
	protected int getGermaniumColumnIndex()
	{
		return 15;
	}

	/* (non-Javadoc)
	 * @see ralteno.strategist.component.planet.MiningRatePlanetPainter#getScale()
	 */
	protected float getScale()
	{
		// Surface amounts are scaled by 0.004, so 1000 units map to 4.
		return SCALE;
	}
}
