package ralteno.strategist.data;

import ralteno.strategist.component.RunnableProgressDialog;
import ralteno.strategist.component.StrategistProgressBar;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The planets of a map: number, name and position once per planet, and the planet report
 * columns once per year. Also holds the players found in the reports.
 */
public class PlanetModel extends YearBasedModel {

    /**
     * Columns from here on hold per-year values; earlier columns are stored once per planet.
     */
    private static final int FIRST_DATA_COL = 4;

    /** The header line of a planet report file: the name, then columns 4 to 38 in order. */
    public static final String[] PLA_COLUMN_NAMES = {
                "Planet Name", "Owner", "Starbase", "Report Age", "Population", "Value",
                "Production Queue", "Mines", "Factories", "Def %",
                "Surface Ironium", "Surface Boranium", "Surface Germanium",
                "Ironium MR", "Boranium MR", "Germanium MR",
                "Ironium MC", "Boranium MC", "Germanium MC",
                "Resources", "Grav", "Temp", "Rad", "Grav Orig", "Temp Orig", "Rad Orig",
                "Terra %", "Cap %", "Scan", "Pen", "Driver", "Driver Warp", "Route To",
                "Gate Range", "Gate Mass", "Pct Damage"
            };

    private Hashtable planetName2row;
    private PlayerModel playerModel;

    public PlanetModel() {
        super();
        planetName2row = new Hashtable();
        playerModel = new PlayerModel();

        columnNames = new String[ PLA_COLUMN_NAMES.length + 3 ];
        columnNames[ 0 ] = "#";
        columnNames[ 1 ] = PLA_COLUMN_NAMES[ 0 ];
        columnNames[ 2 ] = "X";
        columnNames[ 3 ] = "Y";
        System.arraycopy( PLA_COLUMN_NAMES, 1, columnNames, FIRST_DATA_COL, PLA_COLUMN_NAMES.length - 1 );

        // keys are the XML attribute names that addPlanet(Attributes) matches without regard
        // to case.
        keys = new String[] {
                   "id", "name", "x", "y",
                   "owner", "starbase", "age", "population", "value", "queue",
                   "mines", "factories", "defenses",
                   "siron", "sbora", "sgerm",
                   "riron", "rbora", "rgerm",
                   "ciron", "cbora", "cgerm",
                   "resources", "grav", "temp", "rad", "gravorig", "temporig", "radorig",
                   "terra", "cap", "scan", "pen", "driver", "warp", "route",
                   "range", "mass", "damage"
               };

        // Each type must have a public String constructor, which addPlanet(Attributes) uses.
        types = new Class[] {
                    Integer.class, String.class, Integer.class, Integer.class,
                    String.class, String.class, Integer.class, Integer.class, Integer.class, String.class,
                    Integer.class, Integer.class, Float.class,
                    Integer.class, Integer.class, Integer.class,
                    Integer.class, Integer.class, Integer.class,
                    Integer.class, Integer.class, Integer.class,
                    Integer.class, Float.class, Integer.class, Integer.class, Float.class, Integer.class, Integer.class,
                    Integer.class, Integer.class, Integer.class, Integer.class, String.class, Integer.class, String.class,
                    Integer.class, Integer.class, Integer.class
                };

        data = new ArrayList[ columnNames.length ];
        for ( int i = 0; i < data.length; i++ )
            data[ i ] = new ArrayList( 0 );
    }

    public int getFirstDataColumnIndex() {
        return ( FIRST_DATA_COL );
    }

    public String getXMLElementName() {
        return ( "planet-data" );
    }

    public PlayerModel getPlayerModel() {
        return ( playerModel );
    }

    /** One planet of the map. */
    public void addPlanet( int id, int x, int y, String name ) {
        int row = addRow();
        data[ 0 ].set( row, new Integer( id ) );
        data[ 1 ].set( row, name );
        data[ 2 ].set( row, new Integer( x ) );
        data[ 3 ].set( row, new Integer( y ) );
        planetName2row.put( name, new Integer( row ));
    }

    /**
     * Throws NoSuchElementException for a name the map doesn't hold.
     */
    private int getPlanetRow( String name ) {
        Integer row = ( Integer )planetName2row.get( name );
        if ( row == null )
            throw new NoSuchElementException( "no planet named " + name );
        return ( row.intValue() );
    }

    /**
     * Sets that year's report columns of the named planet; the year must already be added.
     * Without overwrite, values already there stay.
     */
    public void addPlanetData( int year, String name, String owner, String starbase,
                               Integer age, Integer population, Integer value, String queue,
                               Integer mines, Integer factories, Float defenses,
                               Integer siron, Integer sbora, Integer sgerm,
                               Integer riron, Integer rbora, Integer rgerm,
                               Integer ciron, Integer cbora, Integer cgerm,
                               Integer resources, Float grav, Integer temp, Integer rad,
                               Float gravOrig, Integer tempOrig, Integer radOrig,
                               Integer terra, Integer cap, Integer scan, Integer pen,
                               String driver, Integer warp, String route,
                               Integer range, Integer mass, Integer damage, boolean overwrite ) {
        int row = getPlanetRow( name );
        setCurrentYear( year );
        // The order must follow the columns, from the owner (4) to the damage (38).
        Object[] values = {
                   owner, starbase, age, population, value, queue, mines, factories, defenses,
                   siron, sbora, sgerm, riron, rbora, rgerm, ciron, cbora, cgerm,
                   resources, grav, temp, rad, gravOrig, tempOrig, radOrig, terra, cap, scan, pen,
                   driver, warp, route, range, mass, damage
               };
        // A null value (column 8) is one the loader was told to ignore: the year's value stays.
        for ( int i = 0; i < values.length; i++ )
            setYearColumnElement( values[ i ], row, FIRST_DATA_COL + i, overwrite && ( i != 4 || value != null ) );
    }

    /**
     * Per owner, that year's count of planets, of planets with a starbase, and total population
     * go to the player model, which gets the year even when no planet has an owner. A player
     * who owns nothing that year has no counts for it.
     */
    public void updatePlayerCounts( int year ) {
        playerModel.addYear( year );
        for ( int row = 0; row < playerModel.getRowCount(); row++ )
            playerModel.addPlayerData( year, ( String )playerModel.getValueAt( row, PlayerModel.PLAYER_NAME ),
                                       null, null, null, null );
        int yearIndex = getYearIndex( year );
        Hashtable counts = new Hashtable(); // owner -> int[] { planets, starbases, population }
        for ( int row = 0; row < getRowCount(); row++ ) {
            String owner = ( String )getValueAtYear( row, 4, yearIndex );
            if ( owner == null )
                continue;
            int[] count = ( int[] )counts.get( owner );
            if ( count == null ) {
                count = new int[ 3 ];
                counts.put( owner, count );
            }
            count[ 0 ]++;
            if ( getValueAtYear( row, 5, yearIndex ) != null )
                count[ 1 ]++;
            Integer population = ( Integer )getValueAtYear( row, 7, yearIndex );
            if ( population != null )
                count[ 2 ] += population.intValue();
        }
        for ( Enumeration owners = counts.keys(); owners.hasMoreElements(); ) {
            String owner = ( String )owners.nextElement();
            int[] count = ( int[] )counts.get( owner );
            playerModel.addPlayerData( year, owner, new Integer( count[ 0 ] ),
                                       new Integer( count[ 1 ] ), new Integer( count[ 2 ] ), null );
        }
    }

    /**
     * One planet-data element of a saved project: finds the planet's row, or adds it, then sets
     * the values by key into the element's year.
     */
    public void addPlanet( Attributes attributes ) throws SAXException {
        int index = attributes.getIndex( "name" );
        if ( index == -1 )
            throw new IllegalStateException( getXMLElementName() + ": no name value!" );
        String planetName = attributes.getValue( index );
        Integer hashRow = ( Integer )planetName2row.get( planetName );
        int row;
        if ( hashRow != null ) {
            row = hashRow.intValue();
        } else {
            row = addRow();
            planetName2row.put( planetName, new Integer( row ));
        }

        // A project saved before any year was loaded has no year value.
        index = attributes.getIndex( "year" );
        boolean hasYear = index != -1;
        if ( hasYear ) {
            final int year = Integer.parseInt( attributes.getValue( index ));
            addYear( year );
            setCurrentYear( year );
        }

        for ( int i = 0; i < attributes.getLength(); i++ ) {
            final String name = attributes.getLocalName( i );
            final String value = attributes.getValue( i );
            for ( int col = 0; col < keys.length; col++ ) {
                if ( keys[ col ].equalsIgnoreCase( name ) ) {
                    final Class type = types[ col ];
                    Object element;
                    try {
                        final Constructor con = type.getConstructor( new Class[] { String.class } );
                        element = con.newInstance( new Object[] { value } );
                    } catch ( Throwable e ) {
                        throw new SAXException( "could not read " + name + "=\"" + value + "\" as " + type );
                    }
                    if ( col < FIRST_DATA_COL )
                        data[ col ].set( row, element );
                    else if ( hasYear )
                        setYearColumnElement( element, row, col, true );
                    break;
                }
            }
        }
    }

    /** Whether that year holds any value for the planet. */
    public boolean hasDataToExport( int rowIndex, int yearIndex ) {
        return ( hasDataToExport( rowIndex, yearIndex, null ) );
    }

    /**
     * Whether that year holds any value for the planet in the masked columns; entry r of the
     * mask is column r+4, and null means all.
     */
    public boolean hasDataToExport( int rowIndex, int yearIndex, boolean[] columnMask ) {
        for ( int col = FIRST_DATA_COL; col < getColumnCount(); col++ ) {
            if ( ( columnMask == null || columnMask[ col - FIRST_DATA_COL ] )
                    && getValueAtYear( rowIndex, col, yearIndex ) != null )
                return ( true );
        }
        return ( false );
    }

    /** Writes the map file that StrategistData reads for a new project. */
    public void exportToStarsMAPFile( JFrame window, final String fileName ) throws Exception {
        new RunnableProgressDialog( window, "Exporting MAP File",
            new RunnableProgressDialog.ProgressRunnable() {
                public void run( StrategistProgressBar progress ) throws Exception {
                    PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter( fileName )));
                    try {
                        writer.println( "#\tX\tY\tName" );
                        for ( int row = 0; row < getRowCount(); row++ ) {
                            progress.showProgress( row, getRowCount() );
                            writer.println( data[ 0 ].get( row ) + "\t" + data[ 2 ].get( row ) + "\t"
                                            + data[ 3 ].get( row ) + "\t" + data[ 1 ].get( row ) );
                        }
                    } finally {
                        writer.close();
                    }
                }
            } ).showDialog();
    }

    /**
     * Writes a year as a planet report file. The rows are planetMask's when given, else those
     * with data when onlyWithData, else all; a column the mask leaves out is written blank.
     */
    public void exportToStarsPLAFile( JDialog window, final String fileName, final int year,
                                      final boolean onlyWithData, final boolean[] planetMask,
                                      final boolean[] columnMask ) throws Exception {
        new RunnableProgressDialog( window, "Exporting Planet Information",
            new RunnableProgressDialog.ProgressRunnable() {
                public void run( StrategistProgressBar progress ) throws Exception {
                    int yearIndex = getYearIndex( year );
                    PrintWriter writer = new PrintWriter( new BufferedWriter( new FileWriter( fileName )));
                    try {
                        StringBuffer line = new StringBuffer( PLA_COLUMN_NAMES[ 0 ] );
                        for ( int i = 1; i < PLA_COLUMN_NAMES.length; i++ )
                            line.append( '\t' ).append( PLA_COLUMN_NAMES[ i ] );
                        writer.println( line.toString() );
                        for ( int row = 0; row < getRowCount(); row++ ) {
                            progress.showProgress( row, getRowCount() );
                            if ( planetMask != null ? !planetMask[ row ]
                                    : onlyWithData && !hasDataToExport( row, yearIndex, columnMask ) )
                                continue;
                            line = new StringBuffer( String.valueOf( data[ 1 ].get( row )));
                            for ( int col = FIRST_DATA_COL; col < getColumnCount(); col++ ) {
                                Object val = getValueAtYear( row, col, yearIndex );
                                line.append( '\t' );
                                if ( val != null && ( columnMask == null || columnMask[ col - FIRST_DATA_COL ] ))
                                    line.append( val );
                            }
                            writer.println( line.toString() );
                        }
                    } finally {
                        writer.close();
                    }
                }
            } ).showDialog();
    }
}
