package ralteno.strategist.component;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.chart.StrategistChartPane;
import ralteno.strategist.component.planet.DefaultPlanetPainter;
import ralteno.strategist.component.planet.KnownPlanetPainter;
import ralteno.strategist.component.planet.MineralConcentrationsPlanetPainter;
import ralteno.strategist.component.planet.MiningRatePlanetPainter;
import ralteno.strategist.component.planet.PlayerPlanetPainter;
import ralteno.strategist.component.planet.PopulationPlanetPainter;
import ralteno.strategist.component.planet.ResourcePlanetPainter;
import ralteno.strategist.component.planet.ScannerRangePlanetPainter;
import ralteno.strategist.component.planet.StargateRangePlanetPainter;
import ralteno.strategist.component.planet.StargateRoutesPlanetPainter;
import ralteno.strategist.component.planet.SurfaceMineralsPlanetPainter;
import ralteno.strategist.component.planet.ValuePlanetPainter;
import ralteno.strategist.component.player.DefaultPlayerPainter;
import ralteno.strategist.component.player.FilledContourPainter;
import ralteno.strategist.component.player.FlagPlayerPainter;
import ralteno.strategist.component.player.FriendFoeTerritoryPlayerPainter;
import ralteno.strategist.component.player.LabelledTerritoryPlayerPainter;
import ralteno.strategist.component.player.PlayerContourPainter;
import ralteno.strategist.component.player.SphereOfInfluencePainter;
import ralteno.strategist.component.player.TerritoryPlayerPainter;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.PlayerModel;
import ralteno.strategist.data.StrategistData;
import ralteno.strategist.image.GifEncoder;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImagingOpException;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * <p>    The main program window for Strategist.</p>
 *
 * <p>    This class is basically a management class, controlling which
 *        components are visible to the user at any given time.  Other
 *        components make up the specific parts of the Strategist user
 *        interface, and are controlled and manipulated by this class.</p>
 *
 * <p>    The main parts of this class, the main menu, and the window itself
 *        are built by hand in this class.  Other parts of the user interface
 *        (the table of planets, the map, etc.) are configured by planet and
 *        player data (the project data) in {@link #setProject}.</p>
 *
 * <p>    Most of the methods in this class become menu entries in the main
 *        menu pulldowns.</p>
 *
 * @see    Starmap
 * @see    StrategistTable
 */

public class StrategistWindow
                             extends    JFrame
                             implements ActionListener,
                                        ListSelectionListener,
                                        ChangeListener {

	/**
	 *  the main split pane in the window.
	 */
	private JSplitPane splitter;

	/**
	 * List model for the player-display combo. The first options.size() rows are the fixed painter
	 * choices and SEPARATOR rows; the remaining rows are one OnOffComboItem per player name. It
	 * registers itself on the project's player table model, so it must be built after projectData
	 * is set. On each change it appends any names it has not seen before.
	 */
	private static class PlayerDisplayOptionsComboModel extends DefaultComboBoxModel implements TableModelListener {

		/**
		 * Fixed rows in display order. With the entries added below there are 13 of them, so list
		 * index 13 is the first player.
		 */
		Vector options;
		/**
		 * One OnOffComboItem per distinct player name, in the order first seen. Entries are only
		 * ever appended, so each player's on/off state survives table changes.
		 */
		Vector players;
		/**
		 * Row count of the player model at the last tableChanged. getSize uses this, not
		 * players.size(), to count the player rows.
		 */
		int playerCount;
		PlayerModel playerModel;
		final StrategistWindow owner;

		public PlayerDisplayOptionsComboModel(StrategistWindow window) {
			this.owner = window;
			options = new Vector(5);
			players = new Vector(0);
			playerCount = 0;

			// Reads owner.projectData, so the window must already hold its project. setProject
			// assigns it before building the toolbar that creates this model.
			playerModel = owner.projectData.getPlayerTableModel();
			playerModel.addTableModelListener(this);

			// The window.new form is needed because PainterWrapper and OnOffComboItem are inner
			// classes of the window, while this model is static.
			options.addElement(window.new PainterWrapper("None", new DefaultPlayerPainter()));
			options.addElement(window.new PainterWrapper("Flags", new FlagPlayerPainter()));
			// The renderers draw SEPARATOR rows as separators.
			options.addElement(SEPARATOR);
			options.addElement(window.new PainterWrapper("Territory Polygons", new TerritoryPlayerPainter()));
			options.addElement(
				window.new PainterWrapper("Territories + Player Labels", new LabelledTerritoryPlayerPainter()));
			options.addElement(
				window.new PainterWrapper("Territories + Player Data", new LabelledTerritoryPlayerPainter(true)));
			options.addElement(
				window.new PainterWrapper("Friend/Enemy Territories", new FriendFoeTerritoryPlayerPainter()));
			options.addElement(
				window.new PainterWrapper("Friend/Enemy Territories + Data", new FriendFoeTerritoryPlayerPainter(true)));
			options.addElement(SEPARATOR);
			options.addElement(window.new PainterWrapper("Sphere of Influence (Incomplete)", new SphereOfInfluencePainter()));
			options.addElement(window.new PainterWrapper("Territory Contours (SLOW)", new PlayerContourPainter()));
			options.addElement(
				window.new PainterWrapper("Population Density (VERY SLOW)", new FilledContourPainter()));
			options.addElement(SEPARATOR);

			// Seeds the player rows and their count. The event argument is never read, so null is
			// fine here.
			tableChanged(null);
		}

		/* (non-Javadoc)
		 * @see javax.swing.ListModel#getSize()
		 */
		public int getSize() {
			// For example, with 13 option rows and 4 players the list has 17 rows.
			return options.size() + playerCount;
		}

		/* (non-Javadoc)
		 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
		 */
		public void tableChanged(TableModelEvent e) {

			// For each player row, scans the known items by title and appends a new item, switched
			// on, only when the name is missing. For example, model names X and Y with players [X]
			// leaves X's state alone and adds Y as on. The scan is linear, so the cost is rows
			// times known players.
			playerCount = playerModel.getRowCount();
			for (int i = 0; i < playerCount; i++) {
				boolean found = false;
				String name = (String) playerModel.getValueAt(i, PlayerModel.PLAYER_NAME);
				for (int j = 0; j < players.size(); j++) {
					found = players.elementAt(j).toString().equals(name);
					if (found)
						break;
				}
				if (!found)
					players.addElement(owner.new OnOffComboItem(name, true));
			}
			// Sends a whole-list change notice, since both the row count and the player rows may
			// have changed.
			fireContentsChanged(this, 0, getSize() - 1);
		}

		/* (non-Javadoc)
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		public Object getElementAt(int i) {

			// Indices below options.size() map to the fixed rows; the rest are shifted down, so
			// index 15 with 13 options returns players[2]. The SEPARATOR default is overwritten in
			// both branches.
			Object retVal = SEPARATOR;
			if (i < options.size())
				retVal = options.elementAt(i);
			else {
				i -= options.size();
				retVal = players.elementAt(i);
			}
			return retVal;
		}

	}

	/**
	 * Planet table taken from the planet table pane in setProject; it is null before any project
	 * is set.
	 */
	private StrategistTable table = null;
	/**
	 * Left-hand tabs, rebuilt by setProject. addPlayerTab and addFleetTab insert into it.
	 */
	private JTabbedPane tabs;

	/**
	 *  the starmap.
	 */
	private Starmap map = null;
	/**
	 *  a list of which rows (planets) in the table are selected.
	 */
	private boolean[] selectionMask = null;
	/**
	 * Created by createTimeline. The play button's enabled flag also serves as the play thread's
	 * run signal: it is false while playing, and when stopTimeline sets it true the loop ends.
	 */
	private JButton playButton = null, stopButton = null;

	/**
	 *  a runnable that will play all the years in the timeline.
	 */
	private Thread playThread = null;
	/**
	 *  allows us to easily switch between 'starmap' and 'charts' layouts.
	 */
	private CardLayout cardLayout = new CardLayout();

	/**
	 *  the current chart to show.
	 * @see #addChart
	 */
	private int onCard = 0;
	/**
	 *  the JComponent which contains the starmap, and is used to hold chart layouts.
	 */
	private JPanel contentPanel = new JPanel(cardLayout);
	/**
	 *  the list of chart names that can be shown.
	 */
	private ArrayList charts = new ArrayList(1);
	/**
	 * Parallel to charts: entry i says whether chart i shows the timeline. addChart, removeChart
	 * and setProject always change both lists together so their indices stay aligned.
	 */
	private ArrayList chartsUseTimeline = new ArrayList(1);
	/**
	 * Holds contentPanel in the centre and the timeline to the south. It forms the right side of
	 * the split pane.
	 */
	private JPanel mainPanel = new JPanel(new BorderLayout(0, 0));
	/**
	 * The starmap card: the map in a scroll pane, with the display toolbar above and the zoom
	 * slider to the left.
	 */
	private JPanel mapPanel = null;
	/**
	 * The toolbar most recently built by createToolbar. addComboToToolbar and addToolbarButton add
	 * to whatever panel this holds at the time of the call.
	 */
	private JPanel toolbar;
	/**
	 * Every button passed through addToolbarButton joins this group.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * Timeline strip built by createTimeline. setProject resets it to null so that setUpTimeline
	 * builds a fresh one for the emptied main panel.
	 */
	private JPanel timeline = null;
	/**
	 * Pause in milliseconds between years while playing. The options slider sets it between 100
	 * and 1000.
	 */
	private int timelineSpeed = 100;

	/**
	 *  A Slider that allows the user to choose the timeline year from
	 *  among all the years available in the data.
	 */
	private JSlider yearSlider = new JSlider(JSlider.HORIZONTAL, 2400, 2400, 2400);

	/**
	 *  the data model for the player/planet/fleet data.  changing this
	 *  changes the contents and scope of the view components.
	 */
	private StrategistData projectData = null;
	/**
	 * Small font shared by the toolbar combo titles and the toolbar buttons.
	 */
	public final static Font TOOLBAR_DEFAULT_LABEL_FONT = new Font("Dialog", Font.PLAIN, 11);

	/**
	 * Card name of the starmap in contentPanel. setProject adds it first, so it is chart index 0,
	 * which setTimelineVisible relies on when deciding whether to show the legend.
	 */
	public final static String STARMAP_PANEL = "StarMap";
    /**
     * Preference keys for the window bounds, the split divider position, and the last choice in
     * each map display combo.
     */
    private static final String PREF_WINDOW_X_COORD  = "window_x";
    private static final String PREF_WINDOW_Y_COORD  = "window_y";
    private static final String PREF_WINDOW_WIDTH    = "window_width";
    private static final String PREF_WINDOW_HEIGHT   = "window_height";
    private static final String PREF_MAIN_SPLITTER   = "MainSplitter";
    private static final String PREF_MAP_LABELS      = "MapLabelMode";
    private static final String PREF_MAP_PLAYERS     = "MapPlayerMode";
    private static final String PREF_MAP_PLANETS     = "MapPlanetMode";
    private static final String PREF_MAP_FLEETS      = "MapFleetMode";
    /**
     * The separator entry of the combo models. The renderers compare by identity, so the models
     * must add this constant.
     */
    private static final String SEPARATOR            = "--Sep--";

	/**
	 * Adds a card and appends its name and timeline flag at the end, so the indices of existing
	 * charts, and onCard, stay valid. Names should be unique, because showChart and removeChart
	 * look them up with indexOf.
	 */
	public void addChart(JComponent chart, String chartName, boolean usesTimeline) {
		contentPanel.add(chart, chartName);
		charts.add(chartName);
		chartsUseTimeline.add(usesTimeline?Boolean.TRUE:Boolean.FALSE);
	}
	/**
	 * Compares against the name at onCard, so it is true only for the chart last selected through
	 * showChart or nextChart.
	 */
	public boolean isShowing(String chartName){
		return charts.get(onCard).equals(chartName);
	}
	/**
	 * Looks the name up and does nothing when it is absent. If the chart is on screen, it first
	 * switches to the starmap, which sets onCard to 0, and only then drops the name and flag.
	 */
	public void removeChart(String chartName) {
		int index=charts.indexOf(chartName);
		if(index!=-1) {
			if (isShowing(chartName))
				showChart(STARMAP_PANEL);
			// For example, with charts StarMap, A, B and B shown (onCard 2), removing A drops
			// index 1 and onCard becomes 1, which still points at B.
			charts.remove(index);
			chartsUseTimeline.remove(index);
			// A chart listed before the one on screen moves that one up the list by one.
			if (index < onCard)
				onCard--;
		}
	}

	/**
	 * default constructor.
	 */
	public StrategistWindow() {
		// Until a project is set, the content pane holds only a blank bevelled label; setProject
		// removes it.
		super("Strategist");

		setJMenuBar(createMenuBar());

		JLabel workspace = new JLabel("");
		workspace.setOpaque(true);
		workspace.setBackground(UIManager.getColor("window"));
		workspace.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(workspace, BorderLayout.CENTER);

		// Closing the window goes through close, so preferences are saved before the application
		// quits.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		// attempt to add an 'enter' action to all menu items and buttons
		FocusManager.setCurrentManager(new FocusManager() {

			// Because this replaces the current focus manager, it sees every key event in the
			// application.
			public void processKeyEvent(Component focusedComponent, KeyEvent e) {
				// if buttons, etc. only work on space bar, we want enter to also work
				// Only the press clicks; the typed and released events of the same Enter carry it too.
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyChar() == KeyEvent.VK_ENTER && focusedComponent instanceof AbstractButton) {
					((AbstractButton) focusedComponent).doClick();
				}
				// The event is still passed on, so normal key handling, such as space on buttons,
				// keeps working.
				super.processKeyEvent(focusedComponent, e);
			}
		});

		// If the icon is missing or cannot be loaded, an error is shown but the window is still
		// built.
		try {
			setIconImage(((ImageIcon) Strategist.getIcon("icon.gif")).getImage());
		} catch (Exception e) {
			Strategist.showErrorDialog(null, "Could not load icon", e);
		}
		
		// Applies the saved window bounds, or the defaults when none are stored.
		loadPreferences();
	}

	/**
	 *  creates the contents of the main menubar.
	 */
	protected JMenuBar createMenuBar() {

		// Each item names its action method and, optionally, a boolean predicate that controls
		// whether it is enabled (a leading '!' inverts the predicate). Both are resolved by name
		// at run time, so renaming one of these methods breaks its menu item with only a logged
		// warning, instead of a compile error.
		JMenuBar menuBar = new JMenuBar();

		// ---FILE Menu---------
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		fileMenu.add(
			createMenuItem(fileMenu, "New Project...", "createNewProject", 'n', KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK), null, null));
		fileMenu.add(
			createMenuItem(
				fileMenu, 
				"Project Properties...", 
				"showProjectPropertiesDialog", 
				'p', 
				KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), 
				null, 
				"isProjectOpen"));
		fileMenu.add(
			createMenuItem(
			fileMenu, 
			"Add Info To Project...", 
			"addInfoToProject", 
			'a', 
			KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK), 
			null, 
			"isProjectOpen"));
		fileMenu.addSeparator();
		fileMenu.add(
			createMenuItem(
				fileMenu, "Open Existing Project...", "loadProject", 'l', KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK), null, null));
		fileMenu.addSeparator();
		fileMenu.add(
			createMenuItem(
				fileMenu, "Save Project", "saveProject", 's', KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK), null, "isSavable"));
		fileMenu.add(
			createMenuItem(
				fileMenu, 
				"Save Project As...", 
				"saveProjectAs", 
				's', 
				KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK), 
				null, 
				"isSavable"));
		fileMenu.addSeparator();
		// Exit calls close, the same path as the window's close box.
		fileMenu.add(createMenuItem(fileMenu, "Exit", "close", 'x', null, null, null));
		menuBar.add(fileMenu);

		// ---EDIT Menu---------
		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic('E');
		editMenu.add(
			createMenuItem(
				editMenu, "Copy", "copySelection", 'c', KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), null, "hasSelection"));
		editMenu.add(
			createMenuItem(
			editMenu, 
			"Copy Image", 
			"copyImage", 
			'i', 
			KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK), 
			null, 
			null));
		editMenu.add(
			createMenuItem(
				editMenu, 
				"Clear Selection", 
				"clearSelection", 
				'e', 
				KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), 
				null, 
				"hasSelection"));
		editMenu.addSeparator();
		editMenu.add(
			createMenuItem(
				editMenu, "Find...", "find", 'f', KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), null, "isProjectOpen"));
		editMenu.add(
			createMenuItem(
			editMenu, 
			"Find Next", 
			"findNext", 
			'n', 
			KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), 
			null, 
			"isProjectOpen"));
		menuBar.add(editMenu);

		// ---EXPORT Menu---------
		JMenu exportMenu = new JMenu("Export");
		exportMenu.setMnemonic('x');
		exportMenu.add(
			createMenuItem(
				exportMenu, "Save Image...", "saveImage", 's', KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK), null, "isProjectOpen"));
		exportMenu.addSeparator();
		exportMenu.add(createMenuItem(exportMenu, "Universe Definition", "exportUniverse", 'u', null, null, "isProjectOpen"));
		exportMenu.add(createMenuItem(exportMenu, "Planet Information...", "exportPlanets", 'p', null, null, "isSavable"));
		exportMenu.add(createMenuItem(exportMenu, "Fleet Information...", "exportFleets", 'f', null, null, "isFleetExportable"));
		menuBar.add(exportMenu);

		// ---HELP Menu---------
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('h');
		// The enablement listener is registered on the menu passed in, here the File menu. These
		// items have no predicate, so they stay enabled either way.
		helpMenu.add(createMenuItem(fileMenu, "Help Contents", "showHelp", 'h', KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), null, null));
		helpMenu.addSeparator();
		helpMenu.add(createMenuItem(fileMenu, "Strategist Website", "gotoWebsite", 'w', null, null, null));
		helpMenu.add(createMenuItem(fileMenu, "Check for New Version...", "checkVersion", 'c', null, null, null));
		helpMenu.addSeparator();
		helpMenu.add(createMenuItem(fileMenu, "About Strategist...", "showAbout", 'a', null, null, null));
		menuBar.add(helpMenu);

		return menuBar;
	}

	/**
	 * Adds the timeline speed control to an options pane. The slider runs from 100 to 1000 ms,
	 * starts at 100, and updates timelineSpeed on every change, so a running playback picks up the
	 * new speed at its next pause.
	 */
	public void addOptions(StrategistOptionsPane options) {
		options.addOption(new JLabel("<html><body><font face=dialog size=-1><u>Timeline Options:</u></font></body></html>"));
		final JSlider slider = new JSlider(100, 1000, 100);
		slider.setPreferredSize(new Dimension(100, 24));
		slider.setOpaque(false);
		JPanel wrap = new JPanel(new BorderLayout(0, 0));
		wrap.setOpaque(false);
		wrap.add(new JLabel(Strategist.getIcon("show.gif")), BorderLayout.WEST);
		wrap.add(slider, BorderLayout.CENTER);
		wrap.add(new JLabel(Strategist.getIcon("hide.gif")), BorderLayout.EAST);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				setTimelineSpeed(slider.getValue());
			}
		});
		options.addOption("Timeline Speed", wrap);
	}

	/**
	 *  hit up the Strategist website.
	 */
	public void checkVersion() {
		// Fetches a version list over a plain socket on port 80, reading until the server closes
		// the connection, and shows it as an HTML table with the running version marked. Any
		// failure is shown in an error dialog, and the channel is closed in the finally block
		// whenever it was opened.
		SocketChannel channel = null;
		try {
			// The host can be set by the strategist.host system property.
			InetSocketAddress socketAddress = new InetSocketAddress(System.getProperty("strategist.host", "www.strategist.example"), 80);
			Charset charset = Charset.forName("ISO-8859-1");
			CharsetDecoder decoder = charset.newDecoder();
			CharsetEncoder encoder = charset.newEncoder();

			// ISO-8859-1 maps each byte to exactly one char, so a full 1024-byte buffer always
			// fits in the 1024-char buffer and no bytes are left over between reads.
			ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
			CharBuffer charBuffer = CharBuffer.allocate(1024);

			channel = SocketChannel.open();
			channel.connect(socketAddress);
			// fetching the html page
			String request = "GET /strategist/version.php \r\n\r\n";
			channel.write(encoder.encode(CharBuffer.wrap(request)));
			//reading the result from the sock channel 
			StringBuffer result = new StringBuffer();
			// Each pass flips both buffers to read what was just filled, appends the decoded text,
			// then clears both buffers for the next read.
			while (channel.read(buffer) != -1) {
				buffer.flip();
				decoder.decode(buffer, charBuffer, false);
				charBuffer.flip();
				result.append(charBuffer.toString());
				buffer.clear();
				charBuffer.clear();
			}
			// The TreeMap keeps the entries sorted by name for the table.
			Map versions = new TreeMap();
			BufferedReader reader = new BufferedReader(new StringReader(result.toString()));
			String line = reader.readLine();

			// collect every "name:version" line
			while (line != null) {
				StringTokenizer tokens = new StringTokenizer(line, ":");
				// Only lines with exactly two tokens count: "stable:1.2" gives key stable and
				// value 1.2, while a line like "a:b:c" is skipped. If a name repeats, the last
				// value wins.
				if (tokens.countTokens() == 2)
					versions.put(tokens.nextToken(), tokens.nextToken());
				line = reader.readLine();
			}
			
			Strategist.DEBUG(result.toString());
			Strategist.DEBUG(new StringBuffer("Versions = ").append(versions).toString());

			result = new StringBuffer("<html><body><h1>Current Available Versions</h1><table width=400 border=1>");
			Iterator iter = versions.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				String version = (String) versions.get(name);
				result.append("<tr><th>");
				result.append(name);
				result.append("</th><td><code>");
				result.append(version);
				result.append("</code></td><th>");
				// The version shown in the About box marks the running version.
				if (Strategist.VERSION.equalsIgnoreCase(version)) {
					result.append("<font color=green>Your version</font>");
				} else {
					result.append("&nbsp;");
				}
				result.append("</th></tr>");
			}
			result.append("</table>");

			showHTMLDialog(result.toString(), "Current Versions");

		} catch (Exception e) {
			Strategist.showErrorDialog(
				this,
				new StringBuffer("Could not check for new version: ").append(e.getMessage()).toString(),
				e);
		} finally {
			// if we opened a socket channel, we need to close it
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					// do nothing - if an error happened closing the socket, there's
					// nothing much we can do
				}
			}
		}
	}

	/**
	 *  hit up the Strategist website.
	 */
	public void gotoWebsite() {
		try {
			// The URL is opened through Strategist.openURL; a malformed URL or any other failure
			// is reported in an error dialog.
			Strategist.openURL(new URL("http://www.strategist.example/"));
		} catch (Exception e) {
			Strategist.showErrorDialog(
				this,
				new StringBuffer("Could not open website: ").append(e.getMessage()).toString(),
				e);
		}
	}

	/**
	 *  show the About Box.
	 */
	public void showAbout() {

		// The page background matches the UI control colour. Each channel is or-ed with 0x100 and
		// its first hex digit dropped, giving two zero-padded digits; for example, red 5 becomes
		// 0x105, then "105", then "05".
		Color bg = UIManager.getColor("control");
		String html =
			new StringBuffer("<html><body bgcolor=#").append(
				Integer.toHexString(0x100 | bg.getRed()).substring(1)).append(
				Integer.toHexString(0x100 | bg.getGreen()).substring(1)).append(
				Integer.toHexString(0x100 | bg.getBlue()).substring(1)).append(
				"><font face=dialog>ExampleSoft's Strategist<br>").append(
				"Version ").append(Strategist.VERSION).append(" (Build ").append(
				Strategist.BUILD_NUMBER).append(")<br>").append(
				"Copyright (&copy;) 2001-2004 ExampleSoft").append(
				"  (<a href=\"mailto:").append("author@strategist.example").append(
				"\">Sam Example</a>)<br><br>").append(
				"Strategist is a utility for playing:<br>").append(
				"\"The Advanced Intersteller Strategy Game\"<br>").append(
				"Stars! Copyright (&copy;) 1995-2001 Alex Sample & Chris Sample<br><br><hr>").toString();

		showHTMLDialog(html, "About Strategist");
	}

	/**
	 *  for now, this displays a short built-in help message.
	 */
	public void showHelp() {

		// The help text is fixed; any links in it are handled by showHTMLDialog.
		String html =
			"<html><body><h1>Strategist Help</h1><font face=dialog size=-1>You Wish."
				+ "  This is a beta product, how do you expect me to have time to do all the features,"
				+ " let alone add <b><i>help!?!</i></b><hr>The only help i can offer:<ul>"
				+ "<li> First do create project, pick a .map file."
				+ "That will show you the starmap and the planet info (with no real information)."
				+ "<li> then add .pla files for each year <i> you did remember to export from Stars! every year, didn't you?</i>. "
				+ "this will add useful data to the planet list, add a players tab, and expose the timeline."
				+ "<li> some of the features require you to use the new report export format .p1, .p2, etc, "
				+ "by entering<br><code>newreports=1</code> to the <code>[misc]</code> section of your stars.ini file"
				+ "<li> use the <b>timeline</b> to scrub back and forth between years of data"
				+ " (the data in the map and in the table will change)"
				+ "<li> use the <b>play</b> button in the timeline to have it automatically play through data for all years"
				+ "<li> to <b>zoom in</b> on the map, <i>shift-drag</i> to select the area to zoom or use the zoom slider"
				+ "<li> to <b>reset</b> the map, <i>ctrl-shift-click</i>"
				+ "<li> to select planets on the map, click within the vicinity."
				+ "  this planet will jump to the top of the table"
				+ "<li> <b>sort</b> the tables by clicking on the column header.  click again to reverse the sort"
				+ "</ul><hr>"
				+ "Email me (<a href=\"mailto:"
				+ "author@strategist.example"
				+ "\">Sam Example</a>) if you have any questions, etc.";
		showHTMLDialog(html, "Help.  Kinda.");
	}

	/**
	 *  shows a dialog with an HTML page in it.
	 *  also, any hyperlinks go to Strategist.openURL.
	 */
	public void showHTMLDialog(String html, String title) {

		// The dialog is modal and owned by this window, so show() at the end blocks until OK,
		// Enter or Escape disposes it.
		final JDialog dialog = new JDialog(this, true);
		dialog.setTitle(title);
		JPanel content = (JPanel) dialog.getContentPane();

		final JEditorPane editorPane = new JEditorPane("text/html", html);
		editorPane.setEditable(false);
		// Only activation (a click) opens a link; hover entered and exited events are ignored.
		editorPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					Strategist.openURL(e.getURL());
				}
			}
		});

		JScrollPane scroll = new JScrollPane(editorPane);
		scroll.setPreferredSize(new Dimension(640, 400));
		content.add(scroll, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
		final JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}

		});
		buttonPanel.add(okButton);
		content.add(buttonPanel, BorderLayout.SOUTH);

		// Enter in the dialog clicks OK, so every closing path runs the same dispose.
		dialog.addKeyListener(new KeyAdapter() {

			/* (non-Javadoc)
			 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
			 */
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					okButton.doClick();
				}
			}
		});

		// Escape is bound through Strategist.addKeyAction. The inline Action only needs to report
		// itself enabled and click OK, so its other methods do nothing.
		Strategist.addKeyAction(
			dialog,
			KeyEvent.VK_ESCAPE,
			new Action() {
				public void addPropertyChangeListener(PropertyChangeListener listener) {
				}
				public Object getValue(String key) {
					return null;
				}
				public boolean isEnabled() {
					return true;
				}
				public void putValue(String key, Object value) {
				}
				public void removePropertyChangeListener(PropertyChangeListener listener) {
				}
				public void setEnabled(boolean b) {
				}
				public void actionPerformed(ActionEvent e) {
					okButton.doClick();
				}
			});

		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.show();
	}

	/**
	 * Builds an item whose action command is the method name that actionPerformed will call. A
	 * predicate, when given, must be a public no-argument method of this class that returns
	 * boolean; a leading '!' is stripped and inverts it, so "!isProjectOpen" enables the item only
	 * when no project is open. A blank name or action throws IllegalArgumentException.
	 */
	private final JMenuItem createMenuItem(
		JMenu menu,
		String name,
		String actionMethod,
		char mnemonic,
		KeyStroke accelerator,
		Icon icon,
		String enabledMethod) {

		if (name == null || name.trim().length() == 0 || actionMethod == null || actionMethod.trim().length() == 0)
			throw new IllegalArgumentException("Cannot create menu item with no name or no action");

		boolean negate = (enabledMethod != null && enabledMethod.charAt(0) == '!');
		if (negate) {
			enabledMethod = enabledMethod.substring(1, enabledMethod.length());
		}
		final String finalMethodName = enabledMethod;

		final JMenuItem item = new JMenuItem(name);
		MenuListener listener = new MenuListener() {

			/* (non-Javadoc)
			 * @see javax.swing.event.MenuListener#menuCanceled(javax.swing.event.MenuEvent)
			 */
			public void menuCanceled(MenuEvent e) {
			}
			/* (non-Javadoc)
			 * @see javax.swing.event.MenuListener#menuDeselected(javax.swing.event.MenuEvent)
			 */
			public void menuDeselected(MenuEvent e) {
			}

			/* (non-Javadoc)
			 * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
			 */
			public void menuSelected(MenuEvent e) {
				// Starts as enabled, so an item with no predicate, or whose predicate cannot be
				// found or throws, stays enabled; the failure is only logged.
				boolean enabled = true;
				if (finalMethodName != null) {

					try {
						// getMethod finds only public methods, so a private predicate lands in the
						// catch.
						Method m = StrategistWindow.class.getMethod(finalMethodName, null);
						enabled = ((Boolean) m.invoke(StrategistWindow.this, null)).booleanValue();
						if (negate)
							enabled = !enabled;
					} catch (Throwable ex) {
						Strategist.WARNING(
							new StringBuffer("Could not call enabledMethod ").append(finalMethodName).append(":").toString(),
							ex);
					}
				}
				item.setEnabled(enabled);
			}

		};

		// first add the menu listener so it hears the call below to menuSelected,
		// which will update the enabled flag
		menu.addMenuListener(listener);
		// Runs the check once now so the item has the right state before the menu is first opened.
		listener.menuSelected(null);

		if (mnemonic != 0)
			item.setMnemonic(mnemonic);
		if (accelerator != null)
			item.setAccelerator(accelerator);
		if (icon != null)
			item.setIcon(icon);
		item.setActionCommand(actionMethod);
		// All items share the window as their listener; the command string selects which method
		// runs.
		item.addActionListener(this);

		return item;
	}

	/**
	 *  executes the method, actionCommand of the event.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Looks the command up on the runtime class, so public methods of a subclass can also be
		// reached. An exception thrown by the command itself arrives wrapped and is only logged as
		// a warning, so a command that must show an error has to open its own dialog, as the file
		// commands here do.
		String command = e.getActionCommand();
		if (command != null) {
			try {
				Method m = this.getClass().getMethod(command, null);
				m.invoke(StrategistWindow.this, null);
			} catch (Throwable ex) {
				Strategist.WARNING(
					new StringBuffer("Could not execute command ").append(command).append(":").toString(),
					ex);
			}
		}
	}

	/**
	 * Re-entrancy guard: updating the map or the table from within valueChanged fires valueChanged
	 * again, and this flag makes that nested call do nothing.
	 */
	boolean changing = false;

	/** 
	 *  updates the table or the map in response to selections.
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (!changing) { // prevent infinite loops
			changing = true;
			try {
				// if it came from the table
				if (e.getSource() != map) {
					// Table rows are sorted-view indices, while selectionMask is indexed by model
					// row, so each row is converted; for example, sorted row 0 showing model row 5
					// sets mask[5].
					int rows[] = table.getSelectedRows();
					// clear our selection mask
					Arrays.fill(selectionMask, false);
					// create our new selection mask
					for (int i = 0; i < rows.length; i++)
						selectionMask[table.convertSortedRowToModelRow(rows[i])] = true;
					// update the map
					map.setSelectionMask(selectionMask);
				} else { // otherwise it came from the map
					// When the event comes from the map, the table selection is rebuilt from the
					// map's mask. Clearing the table fires this listener again through the table's
					// selection model, and the guard is what stops that call from wiping
					// selectionMask.
					boolean[] mask = map.getSelectionMask();
					// update the table
					table.clearSelection();
					for (int i = 0; i < mask.length; i++)
						if (mask[i]) {
							int sorted = table.convertModelRowToSortedRow(i);
							table.addRowSelectionInterval(sorted, sorted);
						}
					// The event's last index is treated as a model row and scrolled into view at
					// its sorted position.
					ensureRowIsVisible(table, table.convertModelRowToSortedRow(e.getLastIndex()));
				}
			} finally {
				changing = false;
			}
		}
	}

	/**
	 *  adjusts the viewport to set the given row to the 'current'
	 *  row visible by setting the first visible row as it's parent.
	 */
	public static void ensureRowIsVisible(JTable table, int row) {
		try {
			// Assumes the table sits in a viewport inside a JScrollPane, its grandparent.
			// Otherwise the cast fails and the exception is only logged.
			JScrollBar scrollBar = ((JScrollPane) table.getParent().getParent()).getVerticalScrollBar();
			if (row != -1) {
				int inc = scrollBar.getUnitIncrement(1);
				// Scrolls to row times the unit increment, which puts the row at the top when that
				// increment equals one row's height; for example, row 12 at 16 pixels gives 192.
				// Row -1 (nothing selected) leaves the view unchanged.
				scrollBar.setValue(row * inc);
				table.repaint();
			}
		} catch (Exception e) {
			Strategist.DEBUG(new StringBuffer("Could not scroll to row ").append(row).append(" in table ").append(table).toString());
			Strategist.DEBUG(e);
		}
	}

	/**
	 *  redraw the map.
	 */
	public void redraw() {
		// Needs a project, because map is null until setProject runs.
		getMap().redraw();
	}

	/**
	 *  return the map component.  sister method to {@link #getProject}.
	 *  should only return null when there is no project in place.
	 */
	public Starmap getMap() {
		return map;
	}

	/**
	 *  is there a project in place?
	 */
	public boolean isProjectOpen() {
		// Predicate for menu items that need any project.
		if (projectData != null)
			return true;
		return false;
	}

	/**
	 *  is there a project with player data?
	 */
	public boolean isSavable() {
		// Predicate for menu items that need player data as well as a project.
		if (projectData != null && projectData.getPlayerTableModel() != null)
			return true;
		return false;
	}

	/**
	 *  is there a project with fleet data?
	 */
	public boolean isFleetExportable() {
		// Predicate for the menu item that needs fleet data.
		if (projectData != null && projectData.getFleetTableModel() != null)
			return true;
		return false;
	}

	/**
	 *  allow the user to select a project to open.
	 */
	public void loadProject() {
		Strategist.DEBUG("Open Project...");

		JFileChooser chooser = new StrategistFileChooser();
		chooser.setDialogTitle("Open Strategist Project...");
		chooser.addChoosableFileFilter(new ExtensionFileFilter("spj", "Strategist Project File"));
		// Removing the accept-all filter leaves .spj as the only choice in the chooser.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			loadProject(chooser.getSelectedFile().getPath());
		}

	}

	/**
	 *  loads the file, fileName as an existing StrategistData project.
	 */
	public void loadProject(String fileName) {
		try {
			// If loading throws, setProject is never reached, so the previous project and title
			// stay in place.
			setProject(StrategistData.loadExistingProject(this, fileName));
			setTitle(new StringBuffer("Strategist - ").append(new File(fileName).getName()).toString());
			((JComponent) getContentPane()).revalidate();
			getContentPane().repaint();
		} catch (Exception e) {
			Strategist.showErrorDialog(this, "Could not open project:", e);
		}
	}

	/**
	 *  creates a new project.  allows the user to select a .map file,
	 *  then creates a new project based on that map file.
	 */
	public void createNewProject() {
		try {
			Strategist.DEBUG("Create New Project...");

			JFileChooser chooser = new StrategistFileChooser();
			chooser.setDialogTitle("Select Stars! MAP File");
			chooser.setFileFilter(new ExtensionFileFilter("map", "Stars! MAP File"));

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				setProject(StrategistData.createNewProject(this, chooser.getSelectedFile().getPath()));
				// A new project has no file yet, so the title carries no file name.
				setTitle("Strategist - New Project");
			}
		} catch (Exception e) {
			Strategist.showErrorDialog(this, "Could not create new project:", e);
		}
	}

	/**
	 *  pulls up the Project Properties Dialog.
	 *  {@link StrategistData#showPropertiesDialog}
	 */
	public void showProjectPropertiesDialog() {
		// Reached only through the menu, whose isProjectOpen predicate ensures projectData is
		// non-null here.
		projectData.showPropertiesDialog(this);
	}

	/**
	 *  allow the user to select a data file to open.
	 */
	public void addInfoToProject() {

		// Declared outside the try so the error message can name the chosen file.
		String fileName = null;

		try {
			Strategist.DEBUG("Adding info to project...");

			StrategistFileChooser chooser = new StrategistFileChooser();
			chooser.setDialogTitle("Select Stars! Data File");
			chooser.addChoosableFileFilter(new StrategistFileChooser.StarsDataFileFilter(chooser));
			chooser.addChoosableFileFilter(new StrategistFileChooser.FleetFileFilter(chooser));
			chooser.addChoosableFileFilter(new StrategistFileChooser.PlanetFileFilter(chooser));

			// Year field whose document accepts an insertion only if Integer.parseInt accepts the
			// inserted text as a whole, checked one insertion at a time. A rejected insert beeps
			// and leaves the text unchanged.
			final JTextField yearField = new JTextField("2400") {

				/**
				 * @see javax.swing.JTextField#createDefaultModel()
				 *
				 * this method creates a new model, one that has integer amounts only.
				 */
				protected javax.swing.text.Document createDefaultModel() {
					return new PlainDocument() {

						/**
						 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
						 */
						public void insertString(int ind, String str, AttributeSet a) throws BadLocationException {
							try {
								// Empty or null inserts are dropped without a beep.
								if (str == null || "".equals(str))
									return;
								Integer.parseInt(str);
								super.insertString(ind, str, a);
							} catch (NumberFormatException e) {
								Toolkit.getDefaultToolkit().beep();
							}
						}

						/**
						 * @see javax.swing.text.AbstractDocument#replace(int, int, java.lang.String, javax.swing.text.AttributeSet)
						 */
						public void replace(int offset, int length, String text, AttributeSet a) throws BadLocationException {
							// Routing replace through remove and insertString sends pasted and
							// overtyped text through the same integer check.
							remove(offset, length);
							insertString(offset, text, a);
						}

					};

				}

			};

			// On by default. Like the second box, it is shown only when the project already has
			// years; otherwise its default is used without being shown.
			final JCheckBox overwriteCheckBox = new JCheckBox("Overwrite any data existing for this year", true);
			final JCheckBox ignoreValueCheckBox = new JCheckBox("Ignore \"Value\" (loading data from another player)", false);

			JPanel accessory = new JPanel();
			accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
			JPanel p;
			JLabel label = new JLabel("Year:");
			p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
			p.add(label);
			p.add(Box.createRigidArea(new Dimension(55, 1)));
			p.add(yearField);
			accessory.add(p);
			// When years exist, the suggested year is one past the last one; for example, years
			// 2400, 2401 and 2405 give 2406.
			if (projectData.getPlanetTableModel().getYears().length > 0) {
				int[] years = projectData.getPlanetTableModel().getYears();
				yearField.setText(String.valueOf(years[years.length - 1] + 1));
				accessory.add(Box.createRigidArea(new Dimension(1, 10)));
				p = new JPanel(new BorderLayout());
				p.add(overwriteCheckBox, BorderLayout.WEST);
				accessory.add(p);
				p = new JPanel(new BorderLayout());
				p.add(ignoreValueCheckBox, BorderLayout.WEST);
				accessory.add(p);

			}

			accessory.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 93));
			chooser.setAccessory(accessory);

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				// An empty field throws NumberFormatException here, which the general catch
				// reports.
				int year = Integer.parseInt(yearField.getText());
				fileName = chooser.getSelectedFile().getName();
				// The chooser classifies the file by name. A file that is neither planet nor fleet
				// data raises IllegalStateException, which is reported below with its message.
				if (chooser.isPlanetFile(fileName)) {
					projectData.loadPlanetData(
						year,
						chooser.getSelectedFile().getPath(),
						overwriteCheckBox.isSelected(),
						ignoreValueCheckBox.isSelected());
				} else if (chooser.isFleetFile(fileName)) {
					projectData.loadFleetData(year, chooser.getSelectedFile().getPath(), overwriteCheckBox.isSelected());
					addFleetTab();
				} else {
					throw new IllegalStateException(
						new StringBuffer("File ").append(fileName).append(" is an unknown type of file.").toString());
				}
				// After either kind of load, the player tab is added or refreshed and the timeline
				// rebuilt for the new year list.
				addPlayerTab();
				setUpTimeline();

			}

		} catch (NoSuchElementException nsee) {
			// A NoSuchElementException from loading is reported as a planet that the map does not
			// contain.
			Strategist.showErrorDialog(
				this,
				new StringBuffer("Could not add new info to project,<br>The file ").append(fileName).append(
					" has a planet that does not exist in this map.").toString(),
				nsee);
		} catch (Exception e) {
			Strategist.showErrorDialog(
				this,
				new StringBuffer("Could not add new info to project:<br>").append(e.getMessage()).toString(),
				e);
		}
	}

	public boolean hasSelection() {
		// Checks for a project first, since table is null until one is set.
		if (isProjectOpen() && table.getSelectedRowCount() != 0)
			return true;
		return false;
	}

	/**
	 *  copies the selected planet rows to the clipboard as text: a line a row, the cells
	 *  in the table's column order separated by tabs, empty for no value.
	 */
	public void copySelection() {
		int[] rows = table.getSelectedRows();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < table.getColumnCount(); j++) {
				// Rows and columns are taken in view order, so the text follows the current sort
				// and column arrangement; for example, a row Alpha, no value, 12 becomes "Alpha",
				// tab, tab, "12".
				Object val = table.getValueAt(rows[i], j);
				text.append(j == 0 ? "" : "\t").append(val == null ? "" : val.toString());
			}
			text.append('\n');
		}
		// No clipboard owner is registered, so losing ownership goes unnoticed.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
	}

	/**
	 *  copies the star map image to the clipboard.
	 */
	public void copyImage() {
		try {
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The image is rendered inside getTransferData, so it reflects what is on screen when
			// the data is requested, not when Copy Image ran.
			clip.setContents(new Transferable() {

				/* (non-Javadoc)
				 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
				 */
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] {DataFlavor.imageFlavor};
				}

				/* (non-Javadoc)
				 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
				 */
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					if (flavor != null && flavor.equals(DataFlavor.imageFlavor))
						return true;
					return false;
				}

				/* (non-Javadoc)
				 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
				 */
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
					Image image;
					// When the starmap is showing, its own image is used; otherwise the visible
					// chart card is printed onto a black image the size of contentPanel.
					if (map.isShowing())
						image = map.getImage();
					else {
						Dimension size = contentPanel.getSize();
						image = contentPanel.createImage(size.width, size.height);
						Graphics g = image.getGraphics();
						g.setColor(Color.black);
						g.fillRect(0, 0, size.width, size.height);
						contentPanel.print(g);
					}
					return image;
				}
			}, null);
		} catch (Exception e) {
			Strategist.showErrorDialog(this, new StringBuffer("Could not copy image to clipboard: ").append(e.getMessage()).toString(), e);
		}

	}

	/**
	 *  clears the table selection.
	 */
	public void clearSelection() {
		// Clearing the table fires valueChanged, which clears the map's selection as well.
		table.clearSelection();
	}

	/**
	 * Search state kept between calls. findNext resumes after lastFoundRow, which is a sorted-view
	 * index, and the find dialog is prefilled with lastFindText.
	 */
	private int lastFoundRow = -1;
	private int lastFindCol = -1;
	private String lastFindText = null;
	private boolean lastFindCaseSensitive = false;

	/**
	 *  calls find(-1);  (see find(int)).
	 */
	public void find() {
		// Opens the dialog to search from the top; -1 means no starting row.
		find(-1);
	}

	/**
	 *  find the next one matching the last one.
	 */
	public void findNext() {
		if (lastFindText == null) {
			// if no last criteria exists, start a new search
			find(-1);
		} else {
			// Repeats the last search as a single-match search starting after the last hit. If
			// there was no hit, -1 + 1 starts at row 0. Past the last row, the clamp in find wraps
			// back to 0; for example, a hit on row 49 of 50 restarts at row 0.
			find(lastFindText, lastFindCaseSensitive, lastFindCol, lastFoundRow + 1, false, false, null, null);
		}
	}

	/**
	 *  shows the Find Dialog, and searches starting at startingRow.
	 */
	public void find(int startingRow) {

		final JDialog findDialog = new JDialog(this);
		findDialog.setTitle("Find...");
		findDialog.setModal(true);
		final JTextField findField;
		final JComboBox columnCombo;
		final JCheckBox currentSelection;
		final JCheckBox caseSensitive;
		final JButton findButton;
		final JButton findAllButton;
		final JButton cancelButton;

		JPanel content = (JPanel) findDialog.getContentPane();
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel buttonPanel, center, optionsPanel, checkBoxes;
		buttonPanel = new JPanel();
		final StrategistProgressBar progress = new StrategistProgressBar();
		content.add(progress, BorderLayout.SOUTH);

		// Entry 0 is "Any Column", so combo index k stands for table column k-1, and index 0
		// stands for column -1 (all columns).
		Vector columns = new Vector(table.getColumnCount());
		columns.addElement("Any Column");
		for (int i = 0; i < table.getColumnCount(); i++)
			columns.addElement(table.getColumnName(i));

		findField = new JTextField(lastFindText == null ? "" : lastFindText);
		columnCombo = new JComboBox(columns);
		currentSelection = new JCheckBox("Search current selection only");
		caseSensitive = new JCheckBox("Case sensitive");

		buttonPanel.setLayout(new GridLayout(0, 1, 5, 5));

		findButton = new JButton("Find");
		findButton.setMnemonic('f');
		findAllButton = new JButton("Find All");
		findAllButton.setMnemonic('a');
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('c');

		buttonPanel.add(findButton);
		buttonPanel.add(findAllButton);
		buttonPanel.add(cancelButton);

		ActionListener listener = new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				// Cancel closes the dialog; otherwise, blank search text does nothing.
				if (e.getSource() == cancelButton)
					findDialog.dispose();
				else if (findField.getText().trim().length() > 0) {
					// The buttons stay disabled until the queued search calls back through
					// runWhenFinished.
					findButton.setEnabled(false);
					findAllButton.setEnabled(false);
					cancelButton.setEnabled(false);
					int col = (columnCombo.getSelectedIndex() == 0) ? -1 : columnCombo.getSelectedIndex() - 1;
					// Find All always scans from the top; Find starts at the given row, or at the
					// top for -1.
					int row =
						(e.getSource() == findAllButton) ? 0 : (startingRow == -1) ? 0
							: startingRow;
					// Find hides the modal dialog, which returns from show(). Find All keeps the
					// dialog open so the progress bar can report the count.
					if (e.getSource() == findButton)
						findDialog.setVisible(false);
					find(
						findField.getText().trim(),
						caseSensitive.isSelected(),
						col,
						row,
						e.getSource() == findAllButton,
						currentSelection.isSelected(),
						progress,
						new Runnable() {
							public void run() {
								findButton.setEnabled(true);
								findAllButton.setEnabled(true);
								cancelButton.setEnabled(true);
								// Restricting the search to the current selection is offered only
								// when more than one row is selected, and the box is unchecked
								// whenever it is not offered.
								currentSelection.setEnabled(table.getSelectedRowCount() > 1);
								if (!currentSelection.isEnabled())
									currentSelection.setSelected(false);
							}
						});
				}

			}
		};

		findButton.addActionListener(listener);
		findAllButton.addActionListener(listener);
		cancelButton.addActionListener(listener);

		findDialog.addKeyListener(new KeyAdapter() {

			/* (non-Javadoc)
			 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
			 */
			public void keyPressed(KeyEvent e) {
				// Escape cancels; Enter runs Find unless the event came from the Cancel button.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
					cancelButton.doClick();
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					if (e.getSource() == cancelButton)
						cancelButton.doClick();
					else
						findButton.doClick();
				}
			}

		});

		JPanel wrapper = new JPanel(new BorderLayout(0, 0));
		wrapper.add(buttonPanel, BorderLayout.NORTH);
		content.add(wrapper, BorderLayout.EAST);

		center = new JPanel(new BorderLayout(0, 0));
		content.add(center, BorderLayout.CENTER);

		JPanel criteriaPanel = new JPanel(new GridLayout(0, 1, 5, 5));
		Dimension labelSize = new Dimension(60, 24);

		// add find field
		JPanel criteria = new JPanel(new BorderLayout(0, 0));

		JLabel l = new JLabel("Find: ");
		l.setPreferredSize(labelSize);
		criteria.add(l, BorderLayout.WEST);
		criteria.add(findField, BorderLayout.CENTER);
		criteriaPanel.add(criteria);

		// add column combo
		criteria = new JPanel(new BorderLayout(0, 0));
		l = new JLabel("In column: ");
		l.setPreferredSize(labelSize);
		criteria.add(l, BorderLayout.WEST);
		criteria.add(columnCombo, BorderLayout.CENTER);
		criteriaPanel.add(criteria);

		center.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		center.add(criteriaPanel, BorderLayout.NORTH);
		content.add(center, BorderLayout.CENTER);

		optionsPanel = new JPanel();

		checkBoxes = new JPanel();
		checkBoxes.setLayout(new BoxLayout(checkBoxes, BoxLayout.Y_AXIS));
		currentSelection.setEnabled(table.getSelectedRowCount() > 1);
		checkBoxes.add(currentSelection);
		checkBoxes.add(caseSensitive);
		optionsPanel.add(checkBoxes);
		center.add(checkBoxes, BorderLayout.SOUTH);

		// when the dialog opens, focus the find field and select its text
		findDialog.addWindowListener(new WindowAdapter() {

			/* (non-Javadoc)
			 * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
			 */
			public void windowOpened(WindowEvent e) {
				findField.requestFocus();
				findField.selectAll();
			}
		});

		findDialog.pack();
		findDialog.setLocationRelativeTo(this);
		// Blocks until the dialog is hidden or disposed.
		findDialog.show();
	}

	/**
	 *  searches the table on a background thread, selecting the matching rows.
	 */
	public void find(
		final String find,
		boolean caseSensitive,
		final int column,
		int row,
		boolean all,
		boolean useExistingSelection,
		final StrategistProgressBar progress,
		final Runnable runWhenFinished) {

		// if caseSensitive is false, convert the parameter to lower case, and 
		// convert all the 'located' text to lower case. 
		final String findText = caseSensitive ? find : find.toLowerCase();
		// The unlowered text is stored, so the next dialog and findNext reuse it together with the
		// stored case setting.
		lastFindText = find;
		lastFindCol = column;
		lastFindCaseSensitive = caseSensitive;
		// Row -1, or a row past the end, starts at 0; for example, 30 rows with row 30 gives 0.
		final int startingRow = (row < table.getRowCount() && row != -1) ? row : 0;

		// The search selects table rows, so it runs on the event thread once the caller's event is
		// done. Results are reported back through runWhenFinished, also on the event thread.
		Runnable search = new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {

				try {
					if (progress != null)
						progress.setProgressText("Searching...");
					// copy the selection mask so we can make modifications to the table without
					// losing the map selection mask
					boolean[] mask = map.getSelectionMask().clone();

					// clear the selection before the beginning
					table.clearSelection();

					// Walks sorted rows from the starting row; column -1 tests every column. A
					// null cell becomes "", which never contains non-empty search text.
					for (int i = startingRow; i < table.getRowCount(); i++) {
						for (int j = 0; j < table.getColumnCount(); j++) {
							if (column == -1 || j == column) {
								String text = "";
								Object val = table.getValueAt(i, j);
								if (val != null) {
									if (!caseSensitive)
										text = val.toString().toLowerCase();
									else
										text = val.toString();
								}
								// With useExistingSelection, only rows in the pre-search mask,
								// looked up by model row, can match.
								if ((!useExistingSelection || mask[table.convertSortedRowToModelRow(i)]) && text.indexOf(findText) != -1) {
									table.getSelectionModel().addSelectionInterval(i, i);
									// bit of a kludge to make sure it's the first row found in case the user
									// accidentally escapes trying to locate more.
									if (table.getSelectedRowCount() == 1) {
										SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												ensureRowIsVisible(table, table.getSelectedRow());
											}
										});
									}
									// Single-match mode pushes i past the end so the outer loop
									// stops after this row's progress update.
									if (!all) {
										i = table.getRowCount() + 1;
										break;
									}
								}
							}
						}
						if (progress != null)
							progress.showProgress(i, table.getRowCount());
					}
				} finally {
					// getSelectedRow gives the lowest selected row, or -1 when nothing matched,
					// which triggers a beep.
					lastFoundRow = table.getSelectedRow();
					if (lastFoundRow == -1)
						Toolkit.getDefaultToolkit().beep();

					if (progress != null) {
						progress.progressDone();
						progress.setProgressText(new StringBuffer("Found ").append(table.getSelectedRowCount()).append(" rows.").toString());
					}
					// The callback is queued rather than run inline, so it runs only after this
					// search has finished.
					if (runWhenFinished != null)
						SwingUtilities.invokeLater(runWhenFinished);
				}
			}

		};
		// The search is queued on the event thread, so this method returns before any row is
		// searched.
		SwingUtilities.invokeLater(search);
	}

	/**
	 *  configure the timeline based on the years in the planet data.
	 */
	protected void setUpTimeline() {
		int[] years = projectData.getPlanetTableModel().getYears();
		// setup the timeline
		if (timeline == null) {
			// Only the first call after setProject builds the strip, since createTimeline stores
			// it in timeline.
			mainPanel.add(createTimeline(), BorderLayout.SOUTH);
		}
		if (years.length > 0) {
			// The slider now counts year indices 0..n-1; setMaximum pulls any current value above
			// the new maximum down to it.
			yearSlider.setMinimum(0);
			yearSlider.setMaximum(years.length - 1);
			yearSlider.setMajorTickSpacing(1);
			// If the year labels placed side by side are wider than the slider, the label font
			// drops to two thirds using integer arithmetic; for example, 8 point gives 16/3 = 5.
			int stringWidth = 0;
			Font labelFont = yearSlider.getFont();
			FontMetrics fm = timeline.getFontMetrics(labelFont);

			for (int i = 0; i < years.length; i++) {
				stringWidth += SwingUtilities.computeStringWidth(fm, String.valueOf(years[i]));
			}
			if (stringWidth > yearSlider.getWidth()) {
				labelFont = labelFont.deriveFont((float) (2 * labelFont.getSize() / 3));
			}
			// Each index is labelled with its year, so index 2 shows the third year in the list.
			Hashtable labels = new Hashtable(years.length, (float) 1);
			for (int i = 0; i < years.length; i++) {
				JLabel l = new JLabel(String.valueOf(years[i]));
				l.setFont(labelFont);
				labels.put(new Integer(i), l);
			}
			yearSlider.setLabelTable(labels);
			// Every model shows the year the reused slider is on.
			projectData.setCurrentYearIndex(yearSlider.getValue());
		}
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 *  shows or hides the timeline.  the timeline is not shown on some views (table)
	 *  and 'frozen' (not adjustable) on some views (about/help ?)
	 */
	public void setTimelineVisible(boolean b) {
		// Does nothing before the timeline exists. Play is re-enabled only when playback is not
		// running, because its enabled flag is the play thread's stop signal.
		if (timeline != null) {
			yearSlider.setEnabled(b);
			playButton.setEnabled(b && !isTimelinePlaying());
			timeline.setVisible(b);
			// The legend is shown only on the starmap card (index 0) and only when the current
			// planet painter has one.
			map.getLegendComponent().setVisible(onCard == 0 && map.getPlanetPainter().hasLegend());
		}
	}

	/**
	 *  saves the data associated with this project.
	 */
	public void saveProject() {

		// A project that was loaded from a file is saved in place; otherwise this falls through to
		// Save As.
		if (projectData.isExistingProject()) {
			try {
				projectData.saveData(this);
			} catch (Exception e) {
				Strategist.showErrorDialog(this, "Could not save project:", e);
			}
		} else {
			saveProjectAs();
		}
	}

	/**
	 *  allows the user to select where to save the project file.
	 */
	public void saveProjectAs() {
		try {
			Strategist.DEBUG("Save Project...");

			JFileChooser chooser = new StrategistFileChooser();
			chooser.setDialogTitle("Save Project As...");
			chooser.addChoosableFileFilter(new ExtensionFileFilter("spj", "Strategist Project File"));
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				String fileName = chooser.getSelectedFile().getPath();
				// The extension test ignores case: "Game.SPJ" is kept as is, while "game" becomes
				// "game.spj".
				if (!fileName.toLowerCase().endsWith(".spj"))
					fileName = fileName + ".spj";
				projectData.saveData(this, fileName);
				setTitle(new StringBuffer("Strategist - ").append(new File(fileName).getName()).toString());
			}
		} catch (Exception e) {
			Strategist.showErrorDialog(this, "Could not save project:", e);
		}

	}

	/**
	 *  allows the user to select where to save a Universe Definition file (.map)
	 */
	public void exportUniverse() {
		try {
			Strategist.DEBUG("Export Universe Definition...");

			JFileChooser chooser = new StrategistFileChooser();
			chooser.setDialogTitle("Export Universe Definition...");
			chooser.addChoosableFileFilter(new ExtensionFileFilter("map", "Stars! Universe Definition"));
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				String fileName = chooser.getSelectedFile().getPath();
				// Same case-insensitive extension rule as Save As, using .map.
				if (!fileName.toLowerCase().endsWith(".map"))
					fileName = fileName + ".map";
				projectData.getPlanetTableModel().exportToStarsMAPFile(this, fileName);
			}
		} catch (Throwable t) {
			Strategist.showErrorDialog(this, "Could not export Universe Definition:", t);
		}
	}

	/**
	 *  displays the planet export dialog and allows the user to select which actions
	 *  to take with which planets.
	 */
	public void exportPlanets() {
		// The slider value indexes the years array, so this is the year currently on screen.
		int currentYear = projectData.getPlanetTableModel().getYears()[yearSlider.getValue()];
		PlanetImportWizard export = new PlanetImportWizard(this, projectData, currentYear);
		export.showWizard();
	}

	/**
	 *  fleet export is not implemented yet; tells the user so.
	 */
	public void exportFleets() {
		Strategist.showInfoDialog(this, "Export Fleet Information is not yet implemented", "Work in progress!");
	}

	/**
	 *  allows the user to select where to save a starmap image.
	 */
	public void saveImage() {
		try {
			Strategist.DEBUG("Save Image...");

			JFileChooser chooser = new StrategistFileChooser();
			chooser.setDialogTitle("Save Image...");
			chooser.addChoosableFileFilter(new ExtensionFileFilter("gif", "Compuserve Gif Image"));
			chooser.addChoosableFileFilter(new ExtensionFileFilter("png", "Portable Network Graphics Image"));
			chooser.addChoosableFileFilter(new ExtensionFileFilter("jpg", "JPEG Image"));
			chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

			if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				String name = chooser.getSelectedFile().getPath();
				// A name without one of the three extensions takes the chosen type's, as a project
				// name takes ".spj".
				if (!name.toLowerCase().matches(".*\\.(png|jpg|gif)"))
					name = name + ((ExtensionFileFilter) chooser.getFileFilter()).getExtension();
				final String fileName = name;
				// Encoding runs inside a RunnableProgressDialog, which supplies the progress bar
				// that the GIF encoder reports to.
				RunnableProgressDialog dialog = new RunnableProgressDialog(this, "Saving Image...", new RunnableProgressDialog.ProgressRunnable() {

					/* (non-Javadoc)
					 * @see ralteno.strategist.component.RunnableProgressDialog.ProgressRunnable#run(ralteno.strategist.component.StrategistProgressBar)
					 */
					public void run(StrategistProgressBar progress) throws Exception {
						progress.setProgressText("Encoding image...");
						Image image;
						// Uses the same source as Copy Image: the starmap's image, or the visible
						// chart printed onto a black background.
						if (map.isShowing())
							image = map.getImage();
						else {
							Dimension size = contentPanel.getSize();
							image = contentPanel.createImage(size.width, size.height);
							Graphics g = image.getGraphics();
							g.setColor(Color.black);
							g.fillRect(0, 0, size.width, size.height);
							contentPanel.print(g);
						}
						// The format follows the final extension. PNG and JPEG are written through
						// ImageIO, which needs the image to be a RenderedImage.
						if (fileName.toLowerCase().endsWith(".png")) {
							ImageIO.write((RenderedImage) image, "png", new File(fileName));
						} else if (fileName.toLowerCase().endsWith(".jpg")) {
							ImageIO.write((RenderedImage) image, "jpg", new File(fileName));
						} else if (fileName.toLowerCase().endsWith(".gif")) {
							BufferedOutputStream gifFile = new BufferedOutputStream(new FileOutputStream(fileName));
							// The stream is flushed and closed even when encoding fails.
							try {
								GifEncoder theEncoder = new GifEncoder(image, gifFile, progress);
								theEncoder.encode();
							} finally {
								gifFile.flush();
								gifFile.close();
							}
						}
					}

				});
				dialog.showDialog();
			}
		} catch (ImagingOpException e) {
			// An ImagingOpException is reported as the GIF 256-colour limit.
			Strategist.showErrorDialog(
				this,
				"Could not create a GIF image image."
					+ "\nGIF's can only contain 256 colors."
					+ "\n\nTry turning off antialiasing in Starmap Options, and try your save again",
				"I'm working on adding JAI Support to save as jpeg, etc, but i'm not done yet!");

		} catch (Throwable t) {
			Strategist.showErrorDialog(this, "Could not Save map:", t);
		}
	}

	protected void addPlayerTab() {

		// The tab is created once and placed at index 1, right after Planets; later calls only
		// refresh it.
		int index = tabs.indexOfTab("Players");
		if (index == -1) {

			JButton addPlayerButton = new StrategistButton("Add Known Player...");
			addPlayerButton.addActionListener(new ActionListener() {

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(ActionEvent e) {
					String playerName =
						JOptionPane.showInputDialog(
							StrategistWindow.this,
							"Enter the Name of a known Player that your Stars! Export\n"
								+ "files have not included.  Make sure you spell it correctly,\n"
								+ "so that future imports will properly pick up data for this race.\n"
								+ "\nIf you misspell the name here, you will end up with 2 races with\n"
								+ "similar names.",
							"Enter Race Name",
							JOptionPane.QUESTION_MESSAGE);
					// A cancelled dialog returns null and is ignored, as is a blank name.
					if (playerName != null && playerName.trim().length() > 0)
						projectData.getPlayerTableModel().addPlayer(playerName);
				}
			});
			Icon icon = Strategist.getIcon("player.gif");
			PlayerModel playerTableModel = projectData.getPlayerTableModel();
			StrategistTablePane playerTablePane =
				new StrategistTablePane(
					icon,
					"Player Details",
					"Player List",
					playerTableModel,
					new int[] { 0, 2, 4 },
					addPlayerButton);

			tabs.insertTab("Players", null, playerTablePane, "Player Information", 1);
		} else {
			((JComponent) tabs.getComponentAt(index)).revalidate();
			tabs.getComponentAt(index).repaint();
		}

	}

	protected void addFleetTab() {

		// This tab is also inserted at index 1, so whichever tab is inserted later comes first.
		// setProject adds Fleets and then Players, giving the order Planets, Players, Fleets.
		int index = tabs.indexOfTab("Fleets");
		if (index == -1) {
			tabs.insertTab(
				"Fleets",
				null,
				new TitleBarPanel("Fleet List", new JLabel("fleets"), null, null),
				"Fleet Information",
				1);

		} else {
			((JComponent) tabs.getComponentAt(index)).revalidate();
			tabs.getComponentAt(index).repaint();
		}

	}

	/**
	 *  pull off all that city bull and set up a new project.
	 */
	public void setProject(StrategistData data) {

		// projectData must be assigned before the map and toolbar are built, because the player
		// combo model reads it through the window.
		this.projectData = data;
		PlanetModel planets = projectData.getPlanetTableModel();
		// One flag per planet model row, indexed by model row, not by sorted position.
		selectionMask = new boolean[planets.getRowCount()];

		// Everything from the previous project, including the placeholder label, is removed before
		// rebuilding.
		getContentPane().removeAll();

		mainPanel.removeAll();
		contentPanel.removeAll();
		// The chart lists are rebuilt below with the starmap as entry 0.
		charts.clear();
		chartsUseTimeline.clear();
		map = new Starmap(projectData);
		// Map selection changes reach valueChanged with the map as their source.
		map.addListSelectionListener(this);
		mapPanel = new JPanel(new BorderLayout(0, 0));
		JScrollPane scroll = new JScrollPane(map);
		scroll.setDoubleBuffered(false);
		mapPanel.add(scroll, BorderLayout.CENTER);
		mapPanel.add(createToolbar(), BorderLayout.NORTH);
		// Zoom factor for each slider position: index 0 is 0.1, index 7 (the starting value) is 1,
		// and index 23 is 8.
		final float[] zoomtable =
			new float[] {
				.1f,
				.125f,
				.16666667f,
				.2f,
				.25f,
				.33333334f,
				.5f,
				1,
				1.25f,
				1.5f,
				1.75f,
				2,
				2.5f,
				3f,
				3.5f,
				4,
				4.5f,
				5,
				5.5f,
				6,
				6.5f,
				7,
				7.5f,
				8 };
		final JSlider slider = new JSlider(JSlider.VERTICAL, 0, zoomtable.length - 1, 7);
		slider.setLabelTable(slider.createStandardLabels(5));
		// Inverted so the top end, labelled Zoom Out, holds the small factors. The standard labels
		// show slider indices 0, 5, 10, 15 and 20, not zoom factors.
		slider.setInverted(true);
		slider.setPaintLabels(true);
		slider.setMajorTickSpacing(10);
		slider.setMinorTickSpacing(1);
		slider.setPaintTicks(true);
		JPanel sliderToolbar = new JPanel(new BorderLayout(0, 0));
		sliderToolbar.add(new JLabel("Zoom Out"), BorderLayout.NORTH);
		sliderToolbar.add(slider, BorderLayout.CENTER);
		sliderToolbar.add(new JLabel("Zoom In"), BorderLayout.SOUTH);
		mapPanel.add(sliderToolbar, BorderLayout.WEST);

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				float zoom = zoomtable[slider.getValue()];
				map.setZoom(zoom);
			}
		});

		charts.add(STARMAP_PANEL);
		chartsUseTimeline.add(Boolean.TRUE);
		contentPanel.add(mapPanel, STARMAP_PANEL);

		tabs = new JTabbedPane();
		tabs.setTabPlacement(JTabbedPane.BOTTOM);
		StrategistTablePane planetTablePane =
			new StrategistTablePane(
				Strategist.getIcon("planet.gif"),
				"Planet Details",
				"Planet List",
				planets,
				new int[] { 1, 4, 8, 7 },
				null);
		table = planetTablePane.getTable();
		// Table selection changes reach valueChanged through the table's selection model.
		table.getSelectionModel().addListSelectionListener(this);
		tabs.addTab("Planets", planetTablePane);

		// The fleet and player tabs appear only when the project has those models.
		if (projectData.getFleetTableModel() != null)
			addFleetTab();
		if (projectData.getPlayerTableModel() != null)
			addPlayerTab();

		tabs.addTab("Charts", new StrategistChartPane());
		tabs.addTab("Annotations", new AnnotationPane(map));
		tabs.addTab("Options", new StrategistOptionsPane());

		mainPanel.add(contentPanel, BorderLayout.CENTER);

		splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, mainPanel);
		splitter.setOneTouchExpandable(true);
		splitter.setDividerSize(4);
		getContentPane().add(splitter, BorderLayout.CENTER);
		// A stored divider position is applied only if it parses and is positive; otherwise the
		// split pane keeps its own default.
		String pref = Strategist.getPreference(PREF_MAIN_SPLITTER);
		if (pref != null) {
			try {
				int loc = Integer.parseInt(pref);
				if (loc > 0) {
					splitter.setDividerLocation(loc);
				}
			} catch (Exception e) {
			}
		}

		// Clearing timeline makes setUpTimeline build a new strip, since mainPanel was emptied
		// above.
		timeline = null;
		setUpTimeline();

		((JComponent) getContentPane()).revalidate();
		getContentPane().repaint();
	}

	/**
	 *  builds the map toolbar holding the display option combo boxes.
	 */
	protected JComponent createToolbar() {

		// Rebuilds the toolbar field. Each combo applies its saved preference to the map as it is
		// created, so map must already exist.
		toolbar = new JPanel();
		toolbar.setLayout(new BoxLayout(toolbar, BoxLayout.X_AXIS));
		toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		addComboToToolbar("Labels", getLabelDisplayOptions());
		addComboToToolbar("Player Display", getPlayerDisplayOptions());
		addComboToToolbar("Planet Display", getPlanetDisplayOptions());
		addComboToToolbar("Fleet Display", getFleetDisplayOptions());

		return toolbar;
	}

	/**
	 * @param text a label for the combo box
	 * @param combo the combo box to add.
	 */
	protected void addComboToToolbar(String text, JComboBox combo) {
		// Wraps the combo in a panel with a small titled border and appends it to toolbar, in call
		// order.
		JPanel p = new JPanel(new BorderLayout(0, 0));
		TitledBorder b = BorderFactory.createTitledBorder(text);
		b.setTitleFont(TOOLBAR_DEFAULT_LABEL_FONT);
		p.add(combo, BorderLayout.CENTER);
		p.setBorder(b);
		toolbar.add(p);
	}

	/**
	 *  returns the combo box to set the label display.
	 *  (all, none, only selected).
	 */
	public JComboBox getLabelDisplayOptions() {
		// The items are the literal strings below, and the listener compares them by identity.
		// That works because the combo hands back the same objects held in this Vector.
		Vector options = new Vector(3);
		options.addElement("None");
		options.addElement("All");
		options.addElement("Selected");
		final JComboBox combo = new JComboBox(options);
		final ItemListener itemListener = new ItemListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				// None turns off both label modes. The listener acts on both the deselect and the
				// select event of a change, so the map and preference are set twice, with the same
				// result.
				String item = combo.getSelectedItem().toString();
				map.setSelectedLabelsVisible(item == "Selected");
				map.setLabelsVisible(item == "All");
				Strategist.setPreference(PREF_MAP_LABELS, item);
			}
		};
		combo.addItemListener(itemListener);
		// A stored value that is not in the list, or no stored value, falls back to None.
		int ind = options.indexOf(Strategist.getPreference(PREF_MAP_LABELS));
		if (ind == -1)
			ind = 0;
		combo.setSelectedIndex(ind);
		Strategist.DEBUG(
			new StringBuffer("label pref = ")
				.append(ind)
				.append(" = ")
				.append(combo.getSelectedItem())
				.toString());
		// Applies the label mode directly as well, because selecting index 0 when it is already
		// selected fires no item event.
		itemListener.itemStateChanged(null);
		return combo;
	}

	public StrategistData getProject() {
		return projectData;
	}

	/**
	 *  returns the combo box to set the player display (colors, etc.)
	 */
	public JComboBox getPlayerDisplayOptions() {

		// Shows the painter rows plus a toggle row per player; the custom renderer draws player
		// colours and separators.
		final JComboBox combo = new JComboBox(new PlayerDisplayOptionsComboModel(this));
		combo.setMaximumRowCount(40);
		combo.setRenderer(new PlayerCheckBoxListRenderer(this));
		final ItemListener itemListener = new ItemListener() {
			// The last painter row chosen; picking a player or separator row puts the combo back
			// on it.
			Object lastMode = null;

			/* (non-Javadoc)
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				// A null event is the direct call below; real events act only on SELECTED.
				if (e == null || e.getStateChange() == ItemEvent.SELECTED) {
					Object item = combo.getSelectedItem();
					if (item instanceof PainterWrapper) {
						getMap().setPlayerPainter((PlayerPainter) ((PainterWrapper) item).painter);
						getMap().redraw();
						Strategist.setPreference(PREF_MAP_PLAYERS, item.toString());
						lastMode = item;
					} else {
						if (item instanceof OnOffComboItem) {
							OnOffComboItem ooc = (OnOffComboItem) item;
							// Picking a player row flips that player's visibility in the player
							// model instead of choosing a painter. Moving the combo back to
							// lastMode also means the next pick of the same player row counts as a
							// change and fires again.
							ooc.setSelected(!ooc.isSelected());
							projectData.getPlayerTableModel().setPlayerVisible(item.toString(), ooc.isSelected());
						} else if (item instanceof CustomPainterItem)
							((CustomPainterItem) item).selected();
						// Before any painter has been chosen, lastMode is null and the combo stays
						// on the clicked row.
						if (lastMode != null) {
							combo.getModel().setSelectedItem(lastMode);
						}
					}
				}
			}
		};
		combo.addItemListener(itemListener);
		int ind = 0;
		String pref = Strategist.getPreference(PREF_MAP_PLAYERS);
		for (int i = 0; i < combo.getModel().getSize(); i++) {
			// PainterWrapper.equals compares its title with the preference string, so a saved
			// title finds its row; player rows never match a string.
			if (combo.getModel().getElementAt(i).equals(pref)) {
				ind = i;
				break;
			}
		}
		Strategist.DEBUG(
			new StringBuffer("pref = ")
				.append(Strategist.getPreference(PREF_MAP_PLAYERS))
				.append(" index in options = ")
				.append(ind)
				.toString());
		combo.setSelectedIndex(ind);
		// Applies the selected painter directly as well, whether or not setSelectedIndex fired an
		// event.
		itemListener.itemStateChanged(null);

		return combo;
	}

	/**
	 *  returns the combo box to set the planet display (colors, etc.)
	 */
	public JComboBox getPlanetDisplayOptions() {
		// Each row pairs a title with a planet painter; the title is what is saved as the
		// preference.
		Vector options = new Vector(5);

		options.addElement(new PainterWrapper("None", new DefaultPlanetPainter()));
		options.addElement(new PainterWrapper("Owners", new PlayerPlanetPainter()));
		options.addElement(new PainterWrapper("Values", new ValuePlanetPainter()));
		options.addElement(new PainterWrapper("Populations", new PopulationPlanetPainter()));
		options.addElement(new PainterWrapper("Resources", new ResourcePlanetPainter()));
		options.addElement(new PainterWrapper("Data Age", new KnownPlanetPainter()));
		options.addElement(new PainterWrapper("Surface Minerals", new SurfaceMineralsPlanetPainter()));
		options.addElement(new PainterWrapper("Mining Rate", new MiningRatePlanetPainter()));
		options.addElement(new PainterWrapper("Mineral Concentrations", new MineralConcentrationsPlanetPainter()));
		options.addElement(new PainterWrapper("Scanner Ranges", new ScannerRangePlanetPainter()));
		options.addElement(new PainterWrapper("Stargate Ranges", new StargateRangePlanetPainter()));
		options.addElement(new PainterWrapper("Stargate Routes", new StargateRoutesPlanetPainter()));

		JComboBox combo = new JComboBox(options);
		combo.setMaximumRowCount(20);
		combo.setRenderer(new CheckBoxListRenderer());
		final ItemListener itemListener = new ItemListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				if (e == null || e.getStateChange() == ItemEvent.SELECTED) {
					Object item = combo.getSelectedItem();
					if (item instanceof PainterWrapper) {
						getMap().setPlanetPainter((PlanetPainter) ((PainterWrapper) item).painter);
						getMap().redraw();
						Strategist.setPreference(PREF_MAP_PLANETS, item.toString());
					} else if (item instanceof CustomPainterItem)
						((CustomPainterItem) item).selected();
				}
			}
		};
		combo.addItemListener(itemListener);
		int ind = 0;
		String pref = Strategist.getPreference(PREF_MAP_PLANETS);
		// Matches the saved title through PainterWrapper.equals, defaulting to row 0, None.
		for (int i = 0; i < options.size(); i++) {
			if (options.elementAt(i).equals(pref)) {
				ind = i;
				break;
			}
		}
		Strategist.DEBUG(
			new StringBuffer("pref = ")
				.append(Strategist.getPreference(PREF_MAP_PLANETS))
				.append(" index in options = ")
				.append(ind)
				.toString());
		combo.setSelectedIndex(ind);
		// Applies the chosen painter even when the selection did not change.
		itemListener.itemStateChanged(null);
		return combo;
	}

	/**
	 *  returns the combo box to set the fleet display (colors, etc.)
	 */
	public JComboBox getFleetDisplayOptions() {
		Vector options = new Vector(5);

		options.addElement("I'm working on it!");
		options.addElement("None");
		options.addElement("All");
		options.addElement("Concentrations");
		options.addElement("Movements");

		JComboBox combo = new JComboBox(options);
		combo.setMaximumRowCount(20);
		combo.setRenderer(new CheckBoxListRenderer());
		combo.addItemListener(new ItemListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Object item = combo.getSelectedItem();
					if (item instanceof PainterWrapper) {
						getMap().setFleetPainter((FleetPainter) ((PainterWrapper) item).painter);
						getMap().redraw();
						Strategist.setPreference(PREF_MAP_FLEETS, item.toString());
					} else if (item instanceof CustomPainterItem)
						((CustomPainterItem) item).selected();
				}
			}
		});
		int ind = options.indexOf(Strategist.getPreference(PREF_MAP_FLEETS));
		if (ind == -1)
			ind = 0;
		combo.setSelectedIndex(ind);
		combo.setEnabled(false);
		return combo;
	}

	/**
	 *  returns the combo box to determine whether or not to show certain annotations
	 *  (events and greater annotations).
	 */
	public JComboBox getAnnotationDisplayOptions() {
		// The None and All rows switch every annotation type off or on, type rows toggle
		// themselves, and every pick redraws the map.
		Vector options = new Vector(5);

		options.addElement("None");
		options.addElement("All");
		options.addElement(SEPARATOR);

		String[] annotationTypes = AnnotationPane.getAnnotationTypes();
		for (int i = 0; i < annotationTypes.length; i++)
			options.addElement(new OnOffComboItem(annotationTypes[i]));

		JComboBox combo = new JComboBox(options);
		combo.setRenderer(new CheckBoxListRenderer());
		combo.addItemListener(new ItemListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
			 */
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Object item = combo.getSelectedItem();
					if (item instanceof OnOffComboItem) {
						OnOffComboItem ooc = (OnOffComboItem) item;
						ooc.setSelected(!ooc.isSelected());
					} else {
						// Index 0 is None and index 1 is All; the separator at index 2 changes
						// nothing but still causes a redraw.
						if (combo.getSelectedIndex() < 2) {
							boolean select = (combo.getSelectedIndex() == 1);
							for (int i = 0; i < options.size(); i++) {
								if (options.elementAt(i) instanceof OnOffComboItem)
									((OnOffComboItem) options.elementAt(i)).setSelected(select);
							}
						}
					}
					getMap().redraw();
				}
			}
		});

		combo.setSelectedIndex(0);

		return combo;
	}

	/**
	 * Gives a button the toolbar look (text under the icon, small font, no focus), wires its
	 * action command and listener, and adds it to toolbar and buttonGroup. Any failure is rethrown
	 * as a RuntimeException naming the exception class.
	 */
	protected AbstractButton addToolbarButton(
		AbstractButton button,
		String text,
		String tooltip,
		String action,
		Icon icon,
		ActionListener listener) {
		try {

			button.setHorizontalTextPosition(JButton.CENTER);
			button.setVerticalTextPosition(JButton.BOTTOM);

			if (text != null)
				button.setText(text);
			button.setFont(TOOLBAR_DEFAULT_LABEL_FONT);
			button.setFocusPainted(false);
			button.setRequestFocusEnabled(false);

			button.setToolTipText(tooltip);
			button.setActionCommand(action);
			button.setMargin(new Insets(3, 3, 3, 3));

			// With no listener given, the button itself is tried as one. If it is not an
			// ActionListener the cast fails, listener stays null, and Swing ignores an attempt to
			// add a null listener.
			if (listener == null) {
				try {
					listener = (ActionListener) button;
				} catch (Exception e) {
				}
			}

			button.addActionListener(listener);
			// Copies the window's own enabled state.
			button.setEnabled(isEnabled());

			if (icon != null)
				button.setIcon(icon);

			// The button joins the current map toolbar here. A caller that later adds it to
			// another panel moves it there, since a component can have only one parent.
			toolbar.add(button);
			buttonGroup.add(button);

			return button;
		} catch (Exception e) {
			throw new RuntimeException(
				new StringBuffer("Could not create button: ").append(e.getClass().getName()).append(": ").append(e.getMessage()).toString());
		}
	}

	/**
	 *  returns the panel which contains the timeline and all it's components
	 *  (buttons, year slider, legend).  also initializes the panel,
	 *  making this a not so stateless method.
	 */
	protected JComponent createTimeline() {
		JPanel timelineContent = new JPanel(new BorderLayout());

		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		// Both buttons use the window as their listener, so their commands dispatch by name to
		// playTimeline and stopTimeline.
		playButton =
			(JButton) addToolbarButton(
				new StrategistButton(),
				null,
				"Play the timeline (Ctrl-Spacebar)",
				"playTimeline",
				Strategist.getIcon("play.gif"),
				this);
		stopButton =
			(JButton) addToolbarButton(
				new StrategistButton(),
				null,
				"Stop running timeline (Ctrl-Spacebar)",
				"stopTimeline",
				Strategist.getIcon("stop.gif"),
				this);

		// Adding them here takes them out of the map toolbar where addToolbarButton placed them.
		buttons.add(playButton);
		buttons.add(stopButton);

		yearSlider.setMajorTickSpacing(1);
		yearSlider.setPaintTicks(true);
		yearSlider.setSnapToTicks(true);
		yearSlider.setPaintLabels(true);
		// This 8-point font is the base size that setUpTimeline may shrink for the year labels.
		yearSlider.setFont(new Font("dialog", Font.PLAIN, 8));
		// Slider moves reach stateChanged, which passes the index to the project data.
		yearSlider.addChangeListener(this);
		yearSlider.setBorder(BorderFactory.createEmptyBorder());
		timelineContent.add(yearSlider, BorderLayout.CENTER);
		timelineContent.add(buttons, BorderLayout.WEST);
		// The legend belongs to the current map, so a new strip is built for each project.
		timelineContent.add(map.getLegendComponent(), BorderLayout.EAST);

		// Stored in timeline, which setUpTimeline and setTimelineVisible check for null.
		timeline = new TitleBarPanel("Timeline & Legend", timelineContent, null, null);
		return timeline;
	}

	public void setTimelineSpeed(int ms) {
		timelineSpeed = ms;
	}

	public boolean isTimelinePlaying() {
		if (playThread != null)
			return true;
		return false;
	}

	/**
	 *  plays the timeline.
	 */
	public void playTimeline() {
		// Ignored before a timeline exists or while already playing. If the slider is at the last
		// year, it rewinds to the first before starting.
		if (timeline == null || isTimelinePlaying())
			return;
		if (yearSlider.getValue() == yearSlider.getMaximum()) {
			yearSlider.setValue(yearSlider.getMinimum());
		}
		// Disabling play is what keeps the thread's loop running.
		playButton.setEnabled(false);
		stopButton.setEnabled(true);
		final int[] years = projectData.getPlanetTableModel().getYears();
		// The background thread sets the slider on the event thread with invokeAndWait, then
		// sleeps timelineSpeed ms, repeating until it passes the last index or play is enabled
		// again. For example, 5 years starting from index 2 at 100 ms shows indices 2, 3 and 4
		// about 100 ms apart, then stops.
		playThread = new Thread(new Runnable() {

			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				if (yearSlider.getValue() == years.length - 1) {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								yearSlider.setValue(0);
							}
						});
					} catch (Exception e) {
					}
				}
				// Both the upper bound and the stop flag are read again on every pass.
				for (int i = yearSlider.getValue(); i <= yearSlider.getMaximum() && playButton.isEnabled() == false; i++) {
					final int fi = i;
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								yearSlider.setValue(fi);
							}
						});
					} catch (Exception e) {
					}
					try {
						Thread.sleep(timelineSpeed);
					} catch (Exception e) {
					}
				}
				// Resets the buttons, then clears playThread so isTimelinePlaying returns false
				// and a new play can start.
				stopTimeline();
				playThread = null;
			}
		});
		playThread.setName("Playing Timeline");
		playThread.start();
	}

	/**
	 *  stops the timeline playing.
	 */
	public void stopTimeline() {
		// Only flips the buttons; the play thread sees play enabled at its next check and ends.
		playButton.setEnabled(true);
		stopButton.setEnabled(false);
	}

	/**
	 *  toggles labels on the starmap.
	 */
	public void toggleLabels() {
		// Flips the map's all-labels flag directly and redraws.
		map.setLabelsVisible(!map.isLabelsVisible());
		map.redraw();
	}

	/**
	 *  shows the chart supplied.
	 */
	public void showChart(String cardName) {

		// The name must be in charts; otherwise indexOf gives -1 and the flag lookup throws. The
		// chart's timeline flag then shows or hides the timeline.
		cardLayout.show(contentPanel, cardName);
		onCard = charts.indexOf(cardName);
		setTimelineVisible(((Boolean) chartsUseTimeline.get(onCard)).booleanValue());
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 *  displays the next or previous chart, wrapping around.
	 */
	public void nextChart(boolean forward) {
		// Steps onCard and wraps around: with 3 charts, forward from 2 gives 0 and backward from 0
		// gives 2.
		if (forward)
			onCard++;
		else
			onCard--;

		if (onCard < 0)
			onCard = charts.size() - 1;
		else if (onCard == charts.size())
			onCard = 0;

		showChart((String)charts.get(onCard));
	}

	/**
	 *  fires when the slider changes.
	 */
	public void stateChanged(ChangeEvent e) {
		// The slider value is a year index, passed to the project data once it has years. The
		// map is redrawn only while it is on screen.
		if (projectData.getPlanetTableModel().getYears().length > 0)
			projectData.setCurrentYearIndex(yearSlider.getValue());
		if (map.isShowing())
			map.redraw();
		// The content pane is repainted whatever is showing, so the other views pick up the new
		// year.
		getContentPane().invalidate();
		getContentPane().repaint();
	}

	protected void loadPreferences() {
        Dimension size=null;
        Point location=null;
        // Any missing or unparsable value (parseInt of a null preference throws) resets both size
        // and location to the defaults, 600 by 400 at 10,10.
        try {
            location=new Point(Integer.parseInt(Strategist.getPreference(PREF_WINDOW_X_COORD)), Integer.parseInt(Strategist.getPreference(PREF_WINDOW_Y_COORD)));
            size=new Dimension(Integer.parseInt(Strategist.getPreference(PREF_WINDOW_WIDTH)), Integer.parseInt(Strategist.getPreference(PREF_WINDOW_HEIGHT)));
        } catch(Exception e) {
            size=new Dimension(600,400);
            location = new Point(10,10);
        }
        setSize(size);
        setLocation(location);
	}

	/**
	 * Writes the current window bounds, and the divider position once setProject has built the
	 * split pane.
	 */
	protected void savePreferences() {
        Strategist.setPreference(PREF_WINDOW_X_COORD, String.valueOf(getLocation().x));
        Strategist.setPreference(PREF_WINDOW_Y_COORD, String.valueOf(getLocation().y));
        Strategist.setPreference(PREF_WINDOW_WIDTH  , String.valueOf(getSize().width));
        Strategist.setPreference(PREF_WINDOW_HEIGHT , String.valueOf(getSize().height));
        if(splitter!=null)
        	Strategist.setPreference(PREF_MAIN_SPLITTER , String.valueOf(splitter.getDividerLocation()));
	}
	
	/**
	 *  quits Strategist.
	 * @see Strategist#quit
	 */
	public void close() {
		// Preferences are written first, then Strategist.quit is called.
		savePreferences();
		Strategist.quit();
	}

	/**
	 * Combo row pairing a display title with a painter object. The title is what the combo shows
	 * and what is stored as the preference; equals compares the title with the other object's
	 * string form, so a wrapper equals its own title string.
	 */
	private class PainterWrapper {
		final String title;
		final Object painter;

		public PainterWrapper(String title, Object painter) {
			this.title = title;
			this.painter = painter;
		}

		public String toString() {
			return title;
		}
		public boolean equals(Object o) {
			return title.equals(String.valueOf(o));
		}

	}

	private class CustomPainterItem {
		final Class interfaceClass;

		public CustomPainterItem(Class interfaceClass) {
			this.interfaceClass = interfaceClass;
		}

		public String toString() {
			return "Custom...";
		}

		public void selected() {
			String name = interfaceClass.getName();
			name = name.substring(name.lastIndexOf('.') + 1);
			Strategist.showInfoDialog(StrategistWindow.this, new StringBuffer("Use of custom <b>").append(name).append("</b> is not yet implemented.").toString(), "I'm working on it, i'm workign on it.  Before i do this, i'll have to document all the interfaces and classes.");
		}

	}

	/**
	 * Titled toggle row for combos. The one-argument constructor starts it off, while player rows
	 * are created switched on.
	 */
	private class OnOffComboItem {
		final String title;
		boolean selected = false;

		public OnOffComboItem(String title) {
			this(title, false);
		}

		public OnOffComboItem(String title, boolean selected) {
			this.title = title;
			this.selected = selected;
		}

		public String toString() {
			return title;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

	/**
	 * Renderer for check-style combos. OnOffComboItem rows get a check or empty-check icon, the
	 * SEPARATOR constant (matched by identity) is drawn as a separator, and all other rows have
	 * their icon cleared, since one label is reused for every row.
	 */
	private static class CheckBoxListRenderer extends DefaultListCellRenderer {
		final static Icon onIcon = Strategist.getIcon("check.gif");
		final static Icon offIcon = Strategist.getIcon("nocheck.gif");
		/**
		 * A single static separator is shared by all combos using this renderer; it is recoloured
		 * to the row colours each time it is returned.
		 */
		final static JSeparator separator = new JSeparator();

		/* (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			JLabel label =
				(JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			JComponent c = label;
			if (value instanceof OnOffComboItem) {
				if (((OnOffComboItem) value).isSelected()) {
					label.setIcon(onIcon);
				} else {
					label.setIcon(offIcon);
				}
			} else if (value == SEPARATOR) {
				separator.setOpaque(true);
				separator.setBackground(label.getBackground());
				separator.setForeground(label.getForeground());
				c = separator;
			} else {
				label.setIcon(null);
			}
			return c;
		}
	}

	/**
	 * Like CheckBoxListRenderer, except that a visible player's icon is a colour swatch in that
	 * player's colour, looked up by name in the player model.
	 */
	private static class PlayerCheckBoxListRenderer extends DefaultListCellRenderer {
		final ColorSwatch onIcon;
		final Icon offIcon;
		final JSeparator separator;
		final StrategistWindow owner;

		PlayerCheckBoxListRenderer(StrategistWindow window) {
			owner = window;
			onIcon = new ColorSwatch();
			offIcon = Strategist.getIcon("nocheck.gif");
			separator = new JSeparator();
		}
		/* (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			JLabel label =
				(JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			JComponent c = label;
			if (value instanceof OnOffComboItem) {
				OnOffComboItem item = (OnOffComboItem) value;
				if (item.isSelected()) {
					PlayerModel model = owner.projectData.getPlayerTableModel();
					int row = model.getPlayerRow(value.toString());
					// The single swatch is re-coloured for each cell before it is painted.
					Color color = (Color) model.getValueAt(row, PlayerModel.PLAYER_COLOR);
					onIcon.setForeground(Color.black);
					onIcon.setBackground(color);
					label.setIcon(onIcon);
				} else {
					label.setIcon(offIcon);
				}
			} else if (value == SEPARATOR) {
				separator.setOpaque(true);
				separator.setBackground(label.getBackground());
				separator.setForeground(label.getForeground());
				c = separator;
			} else {
				label.setIcon(null);
			}
			return c;
		}
	}

}
