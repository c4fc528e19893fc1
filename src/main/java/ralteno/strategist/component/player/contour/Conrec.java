package ralteno.strategist.component.player.contour;

/**
 * Contours a grid of values. Each cell is cut into four triangles about its centre, whose value
 * is the mean of the cell's corners; wherever a level crosses a triangle, the crossing segment,
 * found by linear interpolation, is handed to the Render.
 */
public class Conrec {

    private final Render render;

    public Conrec( Render render ) {
        this.render = render;
    }

    /**
     * @param d   the grid, d[i][j] lying at (x[i], y[j])
     * @param ilb the first row index of the cells
     * @param iub the last row index of the cells
     * @param jlb the first column index of the cells
     * @param jub the last column index of the cells
     * @param x   the x coordinate of each row
     * @param y   the y coordinate of each column
     * @param nc  the number of levels
     * @param z   the levels, in increasing order
     */
    public void contour( double[][] d, int ilb, int iub, int jlb, int jub,
                         double[] x, double[] y, int nc, double[] z ) {
        // value, x and y of the centre (0) and the corners (1 to 4, round the cell)
        double[] h = new double[ 5 ];
        double[] xh = new double[ 5 ];
        double[] yh = new double[ 5 ];
        int[] di = { 0, 0, 1, 1 };
        int[] dj = { 0, 1, 1, 0 };
        for ( int j = jub - 1; j >= jlb; j-- ) {
            for ( int i = ilb; i < iub; i++ ) {
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                double sum = 0;
                for ( int m = 0; m < 4; m++ ) {
                    double v = d[ i + di[ m ] ][ j + dj[ m ] ];
                    min = Math.min( min, v );
                    max = Math.max( max, v );
                    sum += v;
                }
                if ( max < z[ 0 ] || min > z[ nc - 1 ] )
                    continue;
                for ( int k = 0; k < nc; k++ ) {
                    if ( z[ k ] < min || z[ k ] > max )
                        continue;
                    h[ 0 ] = sum / 4 - z[ k ];
                    xh[ 0 ] = 0.5 * ( x[ i ] + x[ i + 1 ] );
                    yh[ 0 ] = 0.5 * ( y[ j ] + y[ j + 1 ] );
                    for ( int m = 0; m < 4; m++ ) {
                        h[ m + 1 ] = d[ i + di[ m ] ][ j + dj[ m ] ] - z[ k ];
                        xh[ m + 1 ] = x[ i + di[ m ] ];
                        yh[ m + 1 ] = y[ j + dj[ m ] ];
                    }
                    for ( int m = 1; m <= 4; m++ )
                        triangle( h, xh, yh, m, 0, m == 4 ? 1 : m + 1, z[ k ] );
                }
            }
        }
    }

    /**
     * Draws where the level crosses the triangle of vertices a, b and c, whose values are
     * relative to the level.
     */
    private void triangle( double[] h, double[] xh, double[] yh, int a, int b, int c, double level ) {
        int[] v = { a, b, c };
        double[] px = new double[ 3 ];
        double[] py = new double[ 3 ];
        int n = 0;
        int onLevel = 0;
        for ( int m = 0; m < 3; m++ ) {
            if ( h[ v[ m ] ] == 0 )
                onLevel++;
        }
        if ( onLevel == 3 )
            return;
        for ( int m = 0; m < 3; m++ ) {
            int p = v[ m ];
            int q = v[ ( m + 1 ) % 3 ];
            if ( h[ p ] == 0 ) {
                // a vertex on the level counts when the other two lie on either side of it,
                // or when it shares the level with one of them
                int o = v[ ( m + 2 ) % 3 ];
                if ( onLevel == 2 || h[ q ] * h[ o ] < 0 ) {
                    px[ n ] = xh[ p ];
                    py[ n ] = yh[ p ];
                    n++;
                }
            } else if ( h[ p ] * h[ q ] < 0 ) {
                px[ n ] = ( h[ q ] * xh[ p ] - h[ p ] * xh[ q ] ) / ( h[ q ] - h[ p ] );
                py[ n ] = ( h[ q ] * yh[ p ] - h[ p ] * yh[ q ] ) / ( h[ q ] - h[ p ] );
                n++;
            }
        }
        if ( n == 2 )
            render.drawContour( px[ 0 ], py[ 0 ], px[ 1 ], py[ 1 ], level );
    }
}
