/*
 * Models a directed segment from start to end in three dimensions. It can be built from
 * coordinates, from two points, from a point plus a direction vector and distance, or from a point
 * plus a planar angle and distance. Direction and angle use only x and y, and angle(Gsegment)
 * gives the signed turn from one segment to another.
 */
package ralteno.strategist.component.player.hull;

/**
 * A directed line segment between two points.
 */
public class Gsegment {

    public Gpoint start;
    public Gpoint end;

    public Gsegment( double x1, double y1, double z1,
                     double x2, double y2, double z2 ) {
        this.start = new Gpoint( x1, y1, z1 );
        this.end = new Gpoint( x2, y2, z2 );
    }

    public Gsegment( double x1, double y1, double x2, double y2 ) {
        this( x1, y1, 0.0, x2, y2, 0.0 );
    }

    /**
     * Keeps the given point objects rather than copies, so later changes to them move the segment.
     */
    public Gsegment( Gpoint p, Gpoint q ) {
        this.start = p;
        this.end = q;
    }

    /**
     * End is start plus distance times the direction vector; with a unit vector the segment is
     * distance long.
     */
    public Gsegment( Gpoint p, Gpoint direction, double distance ) {
        this.start = p;

        this.end = new Gpoint(
                       p.x + distance * direction.x,
                       p.y + distance * direction.y,
                       p.z + distance * direction.z );
    }

    /**
     * Direction is an angle in radians from the x axis, and end always has z = 0 whatever the
     * start's z; e.g. angle 0 and distance 2 from (1, 1) ends at (3, 1).
     */
    public Gsegment( Gpoint p, double direction, double distance ) {
        this.start = p;

        this.end = new Gpoint(
                       p.x + distance * Math.cos( direction ),
                       p.y + distance * Math.sin( direction ) );
    }

    /**
     * Default segment runs from the origin to (1, 1, 1).
     */
    public Gsegment() {
        this( 0.0, 0.0, 0.0, 1.0, 1.0, 1.0 );
    }

    public Gpoint start() {
        return this.start;
    }

    public Gpoint end() {
        return this.end;
    }

    /**
     * Subtracts this segment's direction from t's and wraps the result into -PI to PI; for
     * directions 3 and -3 radians the raw -6 becomes about 0.28.
     */
    public double angle( Gsegment t ) {
        double result = t.angle() - this.angle();

        if ( result < - Math.PI )
            return ( result + ( 2 * Math.PI ));
        else if ( result > Math.PI )
            return ( result - ( 2 * Math.PI ));
        else
            return ( result );
    }

    public double angle() {
        return direction();
    }

    /**
     * atan2 of the y and x differences, giving a value in -PI to PI; z is ignored.
     */
    public double direction() {
        return ( Math.atan2( end.y - start.y, end.x - start.x ));
    }
}
