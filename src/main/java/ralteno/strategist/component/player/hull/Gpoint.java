/*
 * Holds a point or vector in three dimensions with public, mutable coordinates; the two-argument
 * constructor puts it in the z = 0 plane and the no-argument one at the origin. Copying, equality,
 * length and text form all read those three fields directly.
 */
package ralteno.strategist.component.player.hull;

/**
 * A point in three dimensions; two-dimensional points have z = 0.
 */
public class Gpoint {

    public double x;
    public double y;
    public double z;

    /**
     * Unit vectors along each axis, visible only within this package.
     */
    static final Gpoint xAxis = new Gpoint( 1.0, 0.0, 0.0 );
    static final Gpoint yAxis = new Gpoint( 0.0, 1.0, 0.0 );
    static final Gpoint zAxis = new Gpoint( 0.0, 0.0, 1.0 );

    public Gpoint( double x, double y, double z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public Gpoint( double x, double y ) {
        this.x = x;
        this.y = y;
        this.z = 0.0;
    }

    public Gpoint() {
        this( 0.0, 0.0, 0.0 );
    }

    /**
     * Copies the three coordinates, so later changes to p do not affect the new point.
     */
    public Gpoint( Gpoint p ) {
        this( p.x, p.y, p.z );
    }

    public double xcoord() {
        return x;
    }

    public double ycoord() {
        return y;
    }

    public double zcoord() {
        return z;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections that call equals(Object)
     * compare by identity; coordinates must match exactly.
     */
    public boolean equals( Gpoint q ) {
        if (( x == q.x ) && ( y == q.y ) && ( z == q.z ) ) return true;
        return false;
    }

    /**
     * Distance from the origin, e.g. (3, 4, 0) gives 5.
     */
    public double length() {
        return ( Math.sqrt( x*x + y*y + z*z ));
    }

    public String toString() {
        return ( new StringBuffer( "(" ).append( x ).append( ", " ).append( y )
                 .append( ", " ).append( z ).append( ")" ).toString() );
    }
}
