package ralteno.strategist.component.player.contour;

/*
 * The interface that identifies an object as rendering a contour.
 * When run, the object is passed a series of <code> drawContour() </code> calls,
 * each of which gives a rectangular region and the level it should be drawn with.
 */

public interface Render {

    /**
     * Display a rectangular region of the specified level.
     *
     * @param	x1	the left bounding X-coordinate of the rectangle.
     * @param	y1	the top bounding y-coordinate of the rectangle.
     * @param	x2	the right bounding X-coordinate of the rectangle.
     * @param	y2	the bottom bounding y-coordinate of the rectangle.
     * @param	level	the level of the rectangle.
     */
    public void drawContour( double x1, double y1, double x2, double y2, double level );
}
