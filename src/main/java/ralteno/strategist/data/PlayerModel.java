/*
 * Keeps a table of players, one row each. Fixed columns hold the name, color, contact links and
 * relationship, and yearly counts of planets, starbases, population and fleets are held through
 * the year-based superclass. Players enter by name through addPlayer, which appends a row, records
 * the name in a name-to-row map and fires an insert event; every lookup by name goes through that
 * map. XML attributes and report data feed the same rows, with columns from planets onward written
 * per year. Nested combo model, renderer and editor list player names and follow row inserts
 * through table events.
 */
package ralteno.strategist.data;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.StrategistTable;
import ralteno.strategist.component.StrategistURL;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PlayerModel extends YearBasedModel {

    /**
     * Column indices; each must match the position of its entry in the data, keys, types and
     * columnNames arrays built in the constructor.
     */
    public static final int PLAYER_NAME = 0;
    public static final int PLAYER_COLOR = 1;
    public static final int PLAYER_REAL_NAME = 2;
    public static final int PLAYER_EMAIL = 3;
    public static final int PLAYER_URL = 4;
    public static final int PLAYER_RELATIONSHIP = 5;
    public static final int PLAYER_PLANETS = 6;
    public static final int PLAYER_STARBASES = 7;
    public static final int PLAYER_POPULATION = 8;
    public static final int PLAYER_FLEETS = 9;

    /**
     * Relationship values; new players start as neutral, and the relationship editor offers all
     * three.
     */
    public static final String RELATIONSHIP_FRIEND = "Friend";
    public static final String RELATIONSHIP_NEUTRAL = "Neutral";
    public static final String RELATIONSHIP_ENEMY = "Enemy";

    /**
     * Columns at or after this index (planets, starbases, population, fleets) hold per-year values
     * written through setYearColumnElement; earlier columns are stored directly in data.
     */
    private static final int FIRST_DATA_COL = PLAYER_PLANETS;

    /**
     * Maps each player name to its row index as an Integer; filled by addPlayer and read by
     * getPlayerRow and addPlayerData.
     */
    private Hashtable playerName2row;
    /** Toggle to show/hide each player */
    private ArrayList playerVisible;

    // colors used for players loaded without a color attribute
    private static final Color[] DEFAULT_COLORS = {
                Color.red,
                Color.blue,
                Color.green,
                new Color( 153, 0, 255 ),
                Color.cyan,
                Color.pink,
                Color.yellow,
                new Color( 255, 0, 255 ),
                new Color( 255, 153, 153 ),
                Color.orange,
                new Color( 204, 255, 102 ),
                new Color( 153, 153, 255 ),
                new Color( 153, 153, 0 ),
                new Color( 255, 204, 102 ),
                new Color( 0, 102, 102 ),
                new Color( 102, 0, 0 )
            };

    public PlayerModel() {
        super();
        playerName2row = new Hashtable();
        // Runs parallel to the rows: addRow appends TRUE, so index n holds the visibility flag for
        // row n.
        playerVisible = new ArrayList( 0 );

        // set data structures
        data = new ArrayList[] {
                   new ArrayList( 0 ),
                   new ArrayList( 0 ),
                   new ArrayList( 0 ),
                   new ArrayList( 0 ),
                   new ArrayList( 0 ),
                   new ArrayList( 0 ),

                   new ArrayList( 0 ),
                   new ArrayList( 0 ),
                   new ArrayList( 0 ),
                   new ArrayList( 0 )
               };

        // Keys are matched against XML attribute names ignoring case in addPlayer(Attributes), so
        // an attribute named Planets fills column 6.
        keys = new String[] {
                   "name",
                   "color",
                   "realname",
                   "email",
                   "url",
                   "relation",

                   "planets",
                   "starbases",
                   "population",
                   "fleets"
               };

        // addPlayer(Attributes) builds attribute values reflectively through a public constructor
        // that takes one String.
        types = new Class[] {
                    String.class,
                    Color.class,
                    String.class,
                    StrategistURL.class,
                    StrategistURL.class,
                    String.class,

                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Integer.class
                };

        columnNames = new String[] {
                          "Race Name",
                          "Color",
                          "Real Name",
                          "Email",
                          "Homepage",
                          "Relationship",

                          "Planets",
                          "Starbases",
                          "Population",
                          "Fleets"
                      };
    }

    /**
     * Tells the superclass that column 6 is the first per-year column.
     */
    protected int getFirstDataColumnIndex() {
        return ( FIRST_DATA_COL );
    }

    public String getXMLElementName() {
        return ( "player-data" );
    }

    /**
     * The visibility flag is appended after the superclass adds the row, keeping playerVisible
     * aligned with row indices.
     */
    protected int addRow() {
        int row = super.addRow();
        playerVisible.add( Boolean.TRUE );

        return ( row );
    }

    /**
     * Picks a color from the current row count n. The hue is n/16 + 1, of which getHSBColor uses
     * only the fraction, so hues step by 22.5 degrees and repeat every 16 players; for n = 3, h =
     * 1.1875 gives 67.5 degrees.
     */
    public void addPlayer( String name ) {
        // choose a (hopefully ) "good" color to assign
        final float h = getRowCount() / 16.0f + 1.0f;
        Strategist.DEBUG( new StringBuffer( "Player " )
               .append( getRowCount() + 1 ).append( " gets hue " )
               .append( h ).append( " = " )
               .append( ( h - Math.floor( h ) ) * 360.0 ).toString() );
        // Even row counts get full saturation and brightness, odd ones 0.5 and 0.75, so
        // neighbouring players differ in shade as well as hue; n = 3 gets 0.5 and 0.75.
        final float s = ( getRowCount() % 2 == 0 ) ? 1.0f : 0.5f;
        final float b = ( getRowCount() % 2 == 0 ) ? 1.0f : 0.75f;
        Color c = Color.getHSBColor( h, s, b );
        addPlayer( name, c );
    }

    /**
     * A null name throws IllegalArgumentException, while a blank name or one already in the map
     * returns with no change, so a known player keeps its row and color.
     */
    public void addPlayer( String name, Color c ) {
        if ( name == null || name.trim().length() <= 0
                || playerName2row.get( name ) != null )
            if ( name != null )
                return ;
            else
                throw new IllegalArgumentException( "tried to add player " + name );
        int row = addRow();
        data[ PLAYER_NAME ].set( row, name );
        playerName2row.put( name, new Integer( row ));
        data[ PLAYER_COLOR ].set( row, c );
        // The new row starts with no real name, email or homepage and a neutral relationship; the
        // data columns are left as addRow created them.
        data[ PLAYER_REAL_NAME ].set( row, null );
        data[ PLAYER_EMAIL ].set( row, null );
        data[ PLAYER_URL ].set( row, null );
        data[ PLAYER_RELATIONSHIP ].set( row, RELATIONSHIP_NEUTRAL );
        // Fires an insert for the single new row, which each PlayerComboModel listener turns into
        // a list entry added at the end.
        fireTableRowsInserted( row, row );
    }


    /**
     * Returns -1 for a null or unregistered name; getPlayerColor, setPlayerVisible and
     * isPlayerVisible test for -1 and fall back to defaults.
     */
    public int getPlayerRow( String playerName ) {
        int row = -1;
        // if null, return -1
        if ( playerName != null ) {
            Integer hashRow = ( Integer )playerName2row.get( playerName );
            if ( hashRow != null )
                row = hashRow.intValue();
        }
        return ( row );
    }

    /**
     * Loads one player element, and an absent name attribute throws IllegalStateException. A
     * player already known keeps its existing row and color, but any year and the remaining
     * attributes are still applied to its row.
     */
    public void addPlayer( Attributes attributes ) throws SAXException {
        // name is a required attribute
        int index = attributes.getIndex( "name" );
        if ( index == -1 )
            throw new IllegalStateException( getXMLElementName() + ": no name value!" );
        String playerName = attributes.getValue( index );

        // load color to add player
        index = attributes.getIndex( "color" );
        // Without a color attribute the color comes from DEFAULT_COLORS by row count, wrapping at
        // 16, so the seventeenth player (row count 16) gets red again.
        Color color = DEFAULT_COLORS[ getRowCount() % DEFAULT_COLORS.length ];
        if ( index != -1 ) {
            final String value = attributes.getValue( index );
            // The value is split on commas and spaces, so "255, 0, 0" and "255,0,0" both give red;
            // fewer than three tokens makes nextToken throw.
            final StringTokenizer t = new StringTokenizer( value, ", " );
            final int r = Integer.parseInt( t.nextToken() );
            final int g = Integer.parseInt( t.nextToken() );
            final int b = Integer.parseInt( t.nextToken() );
            color = new Color( r, g, b );
        }

        addPlayer( playerName, color );

        // set year
        index = attributes.getIndex( "year" );
        // A project saved before any year was loaded has no year value.
        if ( index != -1 ) {
            // The year is registered and made current before any per-year value of this element is
            // stored.
            final int year = Integer.parseInt( attributes.getValue( index ));
            addYear( year );
            setCurrentYear( year );
        }

        // set other values for the player, new or already known
        int row = getPlayerRow( playerName );
        // Attribute names that match no key are ignored.
        for ( int i = 0; i < attributes.getLength(); i++ ) {
            // find appropriate object for key,value
            final String name = attributes.getLocalName( i );
            final String value = attributes.getValue( i );
            // already loaded, skip
            if ( name.equalsIgnoreCase( "name" )
                    || name.equalsIgnoreCase( "year" )
                    || name.equalsIgnoreCase( "color" ) )
                continue;
            // find right index
            int col = 0;
            // Linear search over keys; the labelled break stops at the first match, so each
            // attribute fills at most one column.
            loop :
                while ( col < keys.length ) {
                    if ( keys[ col ].equalsIgnoreCase( name ) ) {
                        final Class type = types[ col ];
                        try {
                            // The column's type is built from the attribute text through its
                            // one-String constructor, e.g. Integer("42") for a planets attribute.
                            final Constructor con = type.getConstructor( new Class[] {
                                                        String.class } );
                            final Object element = con.newInstance( new Object[] { value } );
                            // Per-year columns go through setYearColumnElement, and earlier ones
                            // replace the cell in data directly without firing a table event here.
                            if ( col >= FIRST_DATA_COL )
                                setYearColumnElement( element, row, col, true );
                            else
                                data[ col ].set( row, element );
                            break loop;
                        } catch ( Throwable e ) {
                            e.printStackTrace();
                            throw new SAXException( "could not find <init>(String) for "
                                                    + type );
                        }
                    }
                    col++;
                }
        }
    }

    /**
     * Shorthand that passes null for real name, email and homepage, which leaves those cells
     * untouched.
     */
    public void addPlayerData( int year, String name, Integer planetCount,
                               Integer starbaseCount, Integer populationCount,
                               Integer fleetCount ) {
        addPlayerData( year, name, planetCount, starbaseCount, populationCount, fleetCount,
                       null,
                       null,
                       null );
    }

    /**
     * Sets the current year first, even when the name is blank and nothing else happens. A
     * non-blank name must already be in playerName2row through addPlayer.
     */
    public void addPlayerData( int year, String name, Integer planetCount,
                               Integer starbaseCount, Integer populationCount,
                               Integer fleetCount, String realName, String email,
                               String homepage ) {
        setCurrentYear( year );

        // name is required
        if ( name == null || name.trim().length() <= 0 )
            return ;
        int row = ( ( Integer )playerName2row.get( name ) ).intValue();
        if ( realName != null ) {
            // Contact fields are overwritten only when a non-null value is given, so earlier
            // values survive a null argument.
            setValueAt( realName, row, PLAYER_REAL_NAME );
        }
        StrategistURL url = null;
        if ( email != null ) {
            // Email and homepage text are wrapped as StrategistURL values.
            url = new StrategistURL( email );
            setValueAt( url, row, PLAYER_EMAIL );
        }
        if ( homepage != null ) {
            url = new StrategistURL( homepage );
            setValueAt( url, row, PLAYER_URL );
        }

        // The four counts land in consecutive columns 6 to 9, matching PLAYER_PLANETS through
        // PLAYER_FLEETS, so the argument order must follow the column order.
        int col = FIRST_DATA_COL;
        setYearColumnElement( planetCount, row, col++, true );
        setYearColumnElement( starbaseCount, row, col++, true );
        setYearColumnElement( populationCount, row, col++, true );
        setYearColumnElement( fleetCount, row, col++, true );
    }

    /**
     * Unknown or null names get gray.
     */
    public Color getPlayerColor( String playerName ) {
        Color c = Color.gray;
        int row = getPlayerRow( playerName );
        if ( row != -1 )
            c = ( Color )getValueAt( row, PLAYER_COLOR );
        return ( c );
    }

    /**
     * Unknown or null names are ignored.
     */
    public void setPlayerVisible( String playerName, boolean visible ) {
        int row = getPlayerRow( playerName );
        if ( row != -1 )
            playerVisible.set( row, visible ? Boolean.TRUE : Boolean.FALSE );
    }

    /**
     * Unknown or null names count as visible.
     */
    public boolean isPlayerVisible( String playerName ) {
        boolean visible = true;
        int row = getPlayerRow( playerName );
        if ( row != -1 )
            visible = ( ( Boolean )playerVisible.get( row ) ).booleanValue();
        return ( visible );
    }

    /**
     * Only color, real name, email, homepage and relationship are editable; the name, which keys
     * playerName2row, and the yearly counts are not.
     */
    public boolean isCellEditable( int row, int col ) {
        if (( col != PLAYER_COLOR )
                && ( col != PLAYER_REAL_NAME )
                && ( col != PLAYER_EMAIL )
                && ( col != PLAYER_URL )
                && ( col != PLAYER_RELATIONSHIP ) )
            return ( false );
        else
            return ( true );
    }

    /**
     * Parses "r,g,b" text split on commas, e.g. "0,0,255" gives blue; each part must be a plain
     * integer from 0 to 255 for Color to accept it.
     */
    public static Color valueOf( String rgb ) {
        StringTokenizer t = new StringTokenizer( rgb, "," );
        final int r = Integer.parseInt( t.nextToken() );
        final int g = Integer.parseInt( t.nextToken() );
        final int b = Integer.parseInt( t.nextToken() );
        return ( new Color( r, g, b ) );
    }

    /**
     * hasNull adds a leading blank entry that stands for choosing no player.
     */
    public JComboBox getPlayerCombo( boolean hasNull ) {
        return ( new JComboBox( new PlayerComboModel( this, hasNull )) );
    }
    public TableCellEditor getPlayerComboEditor( boolean hasNull ) {
        return ( new PlayerComboEditor( this, hasNull ) );
    }

    // also returns custom value for relationship
    public TableCellEditor getColumnEditor( int col ) {
        // Relationship cells get a combo over the shared friend, neutral and enemy model; every
        // other column uses the superclass editor.
        if ( col == PLAYER_RELATIONSHIP )
            return ( new DefaultCellEditor( new JComboBox( friendFoeComboBoxModel )) );
        else
            return ( super.getColumnEditor( col ));
    }
    public TableCellRenderer getPlayerComboRenderer() {
        return ( new PlayerComboRenderer( this ) );
    }
    /**
     * One static model serves every relationship combo, so they all share its selected item.
     */
    protected static final DefaultComboBoxModel friendFoeComboBoxModel = new DefaultComboBoxModel();
    static {
        friendFoeComboBoxModel.addElement( RELATIONSHIP_FRIEND );
        friendFoeComboBoxModel.addElement( RELATIONSHIP_NEUTRAL );
        friendFoeComboBoxModel.addElement( RELATIONSHIP_ENEMY );
    }

    // table renderer/editor/and combomodel for combo cells
    protected static class PlayerComboModel extends AbstractListModel
            implements ComboBoxModel, TableModelListener {
        private Object selected;
        private boolean hasNull;
        final PlayerModel owner;

        public PlayerComboModel( PlayerModel model, boolean hasNull ) {
            owner = model;
            selected = null;
            this.hasNull = hasNull;
            // Registers with the player model to receive row inserts; the listener is not removed
            // anywhere in this class.
            model.addTableModelListener( this );
        }
        public Object getSelectedItem() {
            return ( selected );
        }
        /**
         * Compares by reference, so an equal but distinct string still fires; the -1 to -1 range
         * is how combo models report a selection change.
         */
        public void setSelectedItem( Object item ) {
            if ( item != selected ) {
                selected = item;
                fireContentsChanged( this, -1, -1 );
            }
        }
        /**
         * One entry per player row, plus a blank one at index 0 when hasNull is set; getElementAt
         * shifts the rest down, so with hasNull index 2 is row 1's name.
         */
        public int getSize() {
            return ( owner.getRowCount() + ( hasNull ? 1 : 0 ) );
        }
        public Object getElementAt( int i ) {
            Object val = null;
            if ( hasNull && i == 0 )
                val = "";
            else if ( hasNull )
                val = owner.getValueAt( i - 1, PLAYER_NAME );
            else
                val = owner.getValueAt( i, PLAYER_NAME );
            return ( val );
        }

        // TableModelListener
        public void tableChanged( TableModelEvent e ) {
            // Only inserts are forwarded, as one new last index, which matches addPlayer appending
            // a single row at the end; updates and deletes are not relayed.
            if ( e.getType() == TableModelEvent.INSERT )
                fireIntervalAdded( this, getSize() - 1, getSize() - 1 );
        }
    }
    protected static class PlayerComboRenderer extends StrategistTable.AltRowRenderer {
        private JComboBox typesCombo;
        private Border empty;
        final PlayerModel owner;

        protected PlayerComboRenderer( PlayerModel model ) {
            owner = model;
            // Built with a blank entry so that cells with no player render empty.
            typesCombo = new JComboBox( new PlayerComboModel( model, true ));
            empty = BorderFactory.createEmptyBorder();
        }

        public Component getTableCellRendererComponent( JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column ) {
            // The superclass renders first only to supply the row's background and foreground,
            // which the single reused combo copies before showing this cell's value.
            JComponent c = ( JComponent )super.getTableCellRendererComponent( table,
                           value, isSelected, hasFocus, row, column );
            typesCombo.setBackground( c.getBackground() );
            typesCombo.setForeground( c.getForeground() );
            typesCombo.setBorder( empty );
            typesCombo.setSelectedItem( value );
            return ( typesCombo );
        }
    }
    // also an editor
    protected static class PlayerComboEditor extends StrategistTable.StrategistTableEditor {
        private JComboBox typesCombo = null;
        private Border empty;
        final PlayerModel owner;

        public PlayerComboEditor( PlayerModel model, boolean hasNull ) {
            owner = model;
            empty = BorderFactory.createEmptyBorder();
            // One combo is reused for every edited cell and reselected to the cell's value each
            // time editing starts.
            typesCombo = new JComboBox( new PlayerComboModel( model, hasNull ));
        }

        public Component getTableCellEditorComponent( JTable table, Object value,
                boolean isSelected, int row, int column ) {
            typesCombo.setSelectedItem( value );
            typesCombo.setBorder( empty );
            return ( typesCombo );
        }
        /**
         * The blank entry, or any blank text, comes back as null, so choosing no player yields
         * null rather than an empty string.
         */
        public Object getCellEditorValue() {
            String val = ( String )typesCombo.getSelectedItem();
            if ( val != null && val.trim().length() == 0 )
                val = null;
            return ( val );
        }
    }
}
