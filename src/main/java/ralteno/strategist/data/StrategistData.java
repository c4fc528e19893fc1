/*
 * Holds one map project: a planet model that also owns the player model, an optional fleet model,
 * the owner name, a timestamped log and the file name last loaded or saved. Projects are built
 * through two static factories. createNewProject reads a tab-separated map file through loadMap,
 * and loadExistingProject parses a gzipped XML project through the nested SAX loader. saveData
 * writes that same XML structure back out. The map load, the XML load and the save each run inside
 * a RunnableProgressDialog, and a failure is rethrown there as a RuntimeException; loadPlanetData
 * then merges yearly planet files into the planet model, and the year setters push the chosen year
 * to every table model.
 */
package ralteno.strategist.data;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.RunnableProgressDialog;
import ralteno.strategist.component.StrategistProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Container for all of the data of a map project.
 * Maintains project information and handles saving/loading of
 * the gzipped XML project files and of map and planet data files.
 */
public class StrategistData {

    /**
     * Null for a project created from a map until its first save; set by loadExistingProject, and
     * by saveData only after a clean close. isExistingProject and saveData(window) test it.
     */
    private String              projectFileName = null;
    /**
     * Read from the owner attribute on load and cleared at the end of the load unless a player has
     * exactly that name; written as the owner attribute only when non-null.
     */
    private String projectOwnerName = null; /* name of project owner (player in game) */
    /**
     * Set by loadMap only after the whole map file is read, or by the XML loader when it meets the
     * planets element; the player model is reached through it, and several methods call through it
     * without a null test.
     */
    private PlanetModel         planets = null;
    /**
     * May be null; every use in this class tests for null first, and getFleetTableModel hands it
     * out as it is.
     */
    private FleetModel          fleets = null;
    /**
     * Holds plain strings and is passed directly to the JList in the properties dialog, so entries
     * appended later show up there; save writes each entry as a log-entry element.
     */
    private DefaultListModel    log = new DefaultListModel();


    /**
     * Runs loadMap through its progress dialog and then logs the creation using the OS user name
     * and only the file's base name, e.g. "/maps/game.map" is logged as "game.map".
     * projectFileName stays null, so saveData(window) throws until the project is saved under a
     * name.
     */
    public static StrategistData createNewProject(final JFrame window, final String mapFileName) throws Exception
    {
        StrategistData data = new StrategistData();
        data.loadMap(window, mapFileName);
        data.addLogEntry(System.getProperty("user.name") + " created new Project from " +
                         new File(mapFileName).getName());
        return data;
    }
    
    public void setProjectOwner(final String owner) {
        projectOwnerName = owner;
    }
    public String getProjectOwner() {
        return projectOwnerName;
    }
    
    /**
     * The file name is recorded only after loadXML returns, so a later saveData(window) overwrites
     * the same file that was read.
     */
    public static StrategistData loadExistingProject(final JFrame window,
                                                     final String xmlProjectName) throws Exception
    {
        StrategistData data = new StrategistData();
        data.loadXML(window, xmlProjectName);
        data.projectFileName = xmlProjectName;
        return data;
    }

    /** does this project represent an existing, loaded project */
    public boolean isExistingProject() {
        if(projectFileName != null) return true;
        return false;
    }

    /** Add a new text entry to the log */
    public void addLogEntry(String entry) {
        // Each entry is prefixed with the current Date in its default toString form and ": ", so
        // "[USER] note" becomes "<date>: [USER] note".
        log.addElement(new StringBuffer().append(new Date()).append(": ").append(entry).toString() );
    }


    /** shows the project properties dialog */
    public void showPropertiesDialog(JFrame parent) {
        // Modal dialog: the show() call at the end blocks until OK or Escape disposes it.
        final JDialog d = new JDialog(parent, "Project Properties", true);

        JTabbedPane tabs = new JTabbedPane();
        d.getContentPane().add(tabs, BorderLayout.CENTER);
        tabs.addTab("Properties", new JLabel("todo"));

        // The year array is captured once, and the Years tab is added only when at least one year
        // has planet data.
        final int[] years = planets.getYears(); // years so far for which we have planet data
        if(years != null && years.length > 0) {
            JList yearList = new JList(new AbstractListModel() {
                    public int getSize() {
                        return years.length;
                    }
                    public Object getElementAt(int i) {
                        return String.valueOf(years[i]);
                    }
                });
            tabs.addTab("Years", new JScrollPane(yearList));
        }


        // show log entry
        final JList logList = new JList(log);
        // Monospaced font so the timestamp prefixes line up from entry to entry.
        logList.setFont(new Font("monospaced", Font.PLAIN, 12));
        JPanel logPanel = new JPanel(new BorderLayout());
        logPanel.add(new JScrollPane(logList), BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton addButton = new  JButton("Add Entry...");
        addButton.setPreferredSize(new Dimension(100, 24));
        addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The input dialog returns null on cancel; null, empty or whitespace-only text
                    // adds nothing, and any other text is tagged [USER].
                    String logEntry = JOptionPane.showInputDialog(d, "New log entry text:",
                                                                  "Add Log Entry...", JOptionPane.QUESTION_MESSAGE);
                    if(logEntry != null && logEntry.trim().length() > 0) {
                        addLogEntry("[USER] " + logEntry);
                        // addLogEntry appends at the end of the shared model, so scrolling to the
                        // last index brings the new entry into view.
                        logList.ensureIndexIsVisible(log.getSize() - 1);
                        logList.revalidate();
                        logList.repaint();
                    }
                }
            });
        buttonPanel.add(addButton);
        logPanel.add(buttonPanel, BorderLayout.SOUTH);
        tabs.addTab("   Log    ", logPanel);


        // The variable is reused for the OK row, because the first panel already belongs to the
        // log tab.
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton ok = new  JButton("OK");
        ok.setPreferredSize(new Dimension(100, 24));
        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    d.setVisible(false);
                    d.dispose();
                }
            });
        buttonPanel.add(ok);
        // Escape is routed through ok.doClick so that it closes the dialog the same way the button
        // does.
        d.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        ok.doClick();
                    }
                }
            });
        // The listener above hears only the dialog itself; this binding hears any child with focus.
        Strategist.addKeyAction(d, KeyEvent.VK_ESCAPE, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    ok.doClick();
                }
            });
                         
        d.getContentPane().add(buttonPanel, BorderLayout.SOUTH);


        // The size is set before centring, because setLocationRelativeTo uses the dialog's current
        // size to place it.
        d.setSize(500, 400);
        d.setLocationRelativeTo(parent);
        d.show();
    }
                

    /** 
     * Save the data to the current project file, overwriting it.
     *
     * @param window the parent window
     * @throws IllegalStateException if there is no current project file
     */
    public void saveData(final JFrame window) throws Exception
    {
        // Thrown before any file is opened, so nothing on disk is touched.
        if(!isExistingProject()) {
            throw new IllegalStateException("called save data with no filename, when no current file exists.  use save as instead");
        }
        saveData(window, projectFileName);
    }


    /** 
     * Save all the data as gzipped XML using XMLPrintWriter, overwriting the old file.
     * Format is:<br/>
     * &lt;strategist-project version="0.90" owner="..." &gt;<br/>
     * &nbsp;&nbsp;&lt;planets count="..."&gt; ... &lt;/planets&gt;<br/>
     * &nbsp;&nbsp;&lt;players&gt; ... &lt;/players&gt;<br/>
     * &nbsp;&nbsp;&lt;fleets count=0&gt; ... &lt;/fleets&gt;<br/>
     * &nbsp;&nbsp;&lt;log-entry text="..." /&gt;<br/>
     * &lt;/strategist-project&gt;<br/>
     *
     * @param window the parent window
     * @param fileName the new name of the file to write to
     */
    public void saveData(final JFrame window, final String fileName) throws Exception
    {
        // The stream chain is file, buffer, gzip, then XMLPrintWriter, so closing the writer
        // closes every layer and writes the gzip trailer.
        final RunnableProgressDialog dialog = new RunnableProgressDialog(window, "Saving Project",
                new RunnableProgressDialog.ProgressRunnable(){
                    public void run(StrategistProgressBar progress) {
                        XMLPrintWriter writer = null;
                        try {
                            writer = new XMLPrintWriter(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(fileName))));
                            writer.println("<?xml version=\"1.0\"?>");
                            writer.println("<!-- project written by " + System.getProperty("user.name") + " on " + new Date() + " -->");  // project level
                            // The owner attribute is left out when no owner is set, and its value
                            // goes through fixValue before it is quoted.
                            writer.println("<strategist-project version=\"" + Strategist.VERSION + "\" " + 
                                           ((projectOwnerName != null) ? "owner=\"" + XMLPrintWriter.fixValue(projectOwnerName) + "\"" : "") + " >");
                            writer.increaseDepth();

                            // The loader reads this count as the total in its planet progress
                            // ratio.
                            writer.println("<planets count=\"" + planets.getRowCount()+ "\">"); /* planets element */
                            // save all planet data
                            progress.setProgressText("Writing Planets...");            
                            planets.writeXML(progress, writer);
                            writer.println("</planets>");

                            writer.println("<players>"); /* players element */
                            progress.setProgressText("Writing Players...");            
                            // The player model comes from the planet model, so the players section
                            // always follows the planets written above.
                            getPlayerTableModel().writeXML(progress, writer);
                            writer.println("</players>");

                            // The fleets section is written only when a fleet model exists; the
                            // loader treats it as optional.
                            if(fleets != null) {
                                writer.println("<fleets count=0>");
                                progress.setProgressText("Writing Fleets...");              
                                fleets.writeXML(progress, writer);
                                writer.println("</fleets>");            
                            }
                            
                            // The save record is appended before the log loop, so the file written
                            // contains the entry for its own save.
                            addLogEntry(System.getProperty("user.name") + " Saved Project as " +  new File(fileName).getName());
                            // Each log line becomes one self-closing element whose text attribute
                            // is passed through fixValue; on load the text is added back as it is.
                            for(int i=0; i< log.size(); i++) {
                                writer.println("<log-entry text=\"" + XMLPrintWriter.fixValue((String)log.get(i)) + "\" />");
                            }


                            writer.decreaseDepth();
                            writer.println("</strategist-project>");
                            // The writer keeps its errors to itself; closing writes the gzip
                            // trailer, so only a clean close counts as saved.
                            writer.close();
                            if(writer.checkError()) throw new IOException("could not write " + fileName);
                            // The file name is recorded only after the file is closed, so a failed
                            // save keeps the previous name.
                            projectFileName = fileName;
                        } catch(Throwable t) {
                            // Only the message is kept in the wrapping RuntimeException, after the
                            // full throwable has been logged as a warning.
                            Strategist.WARNING("could not save project " + fileName, t);
                            throw new RuntimeException(t.getMessage());
                        } finally {
                            // Runs on both paths: after a successful save it repeats the close,
                            // and any exception here is discarded so it cannot replace the one
                            // thrown above.
                            try { writer.flush(); writer.close(); } catch(Exception e) {  }
                        }
                    }
                } );
        // The save itself runs when showDialog executes the runnable.
        dialog.showDialog();
    }

   
    /**
     * The whole parse happens inside the StrategistXMLLoader constructor, whose callbacks fill
     * this object's fields directly.
     */
    private void loadXML(final JFrame window, final String fileName) throws Exception
    {
        final RunnableProgressDialog dialog = new RunnableProgressDialog(window, "Loading Project",
                new RunnableProgressDialog.ProgressRunnable(){
                    public void run(StrategistProgressBar progress) {
                        try
                        {
                            // The loader object is discarded; its constructor has already parsed
                            // the file by the time it returns.
                            new StrategistXMLLoader(StrategistData.this, progress, fileName);
                        } catch(Throwable t) {
                            Strategist.WARNING("could not load map " + fileName, t);
                            // Only the message crosses the dialog boundary; the full stack trace
                            // was logged just above.
                            throw new RuntimeException(t.getMessage());
                        }
                    }
                } );
        dialog.showDialog();
    }


    /** sets/changes the view in the view tables to a new year */
    public void setCurrentYear(int year) {
        // planets must already exist; the player and fleet models are updated only when present.
        planets.setCurrentYear(year);
        if(getPlayerTableModel() != null ) getPlayerTableModel().setCurrentYear(year);
        if(fleets != null) fleets.setCurrentYear(year);
    }


    /** sets/changes the view in the view tables to a new year */
    public void setCurrentYearIndex(int index) {
        // Same routing as setCurrentYear, but by a position in the year list instead of a year
        // number.
        planets.setCurrentYearIndex(index);
        if(getPlayerTableModel() != null ) getPlayerTableModel().setCurrentYearIndex(index);
        if(fleets != null) fleets.setCurrentYearIndex(index);
    }



    /**
     * Private so that a project is created only through createNewProject or loadExistingProject.
     */
    private StrategistData() {
    }



    /** Load in all the basic planet data from a MAP file */
    private void loadMap(final JFrame window, final String mapName) throws Exception
    {
        final RunnableProgressDialog dialog = new RunnableProgressDialog(window, "Loading MAP File",
                new RunnableProgressDialog.ProgressRunnable(){
                    public void run(StrategistProgressBar progress) {
                        Strategist.DEBUG("Loading map " + mapName + "...");
                        long elapsed = System.currentTimeMillis();
                        // This local model shadows the field, and the field is assigned only after
                        // every line has been read, so a failed load leaves the previous field
                        // value in place.
                        PlanetModel planets = new PlanetModel();
                        BufferedReader reader = null;
                        try  {
                            reader = new BufferedReader(new FileReader(mapName));
                            // An empty file yields a null line, which makes the tokenizer below
                            // throw; the outer catch then reports it.
                            String line = reader.readLine();

                            // expect a standard header (# X Y Name)
                            StringTokenizer t = new StringTokenizer(line, "\t" );
                            // The first four tab-separated tokens must be #, X, Y and Name,
                            // ignoring case and surrounding spaces; a missing token throws
                            // NoSuchElementException, and every failure here becomes the same
                            // DEF-file message. Columns after Name are not checked.
                            try {
                                boolean valid = t.nextToken().trim().equalsIgnoreCase("#");                
                                valid = valid && t.nextToken().trim().equalsIgnoreCase("X");                
                                valid = valid && t.nextToken().trim().equalsIgnoreCase("Y");                
                                valid = valid && t.nextToken().trim().equalsIgnoreCase("Name");                
                                if (!valid) throw new IllegalArgumentException(line);
                            } catch (Throwable ex) {
                                throw new RuntimeException("This does not appear to be a valid Stars! DEF file.");
                            }    
                            line = reader.readLine();               
                            // count includes lines that fail to parse, so the warning names the
                            // line's position among the data lines, and progress advances on every
                            // fourth line.
                            for(int count=0; line!=null; line = reader.readLine()) {
                                count++;
                                if(count%4 == 0) progress.showProgress();
                                t = new StringTokenizer(line, "\t" );
                                try {
                                    // Three integers and then the name, taken in file order, e.g.
                                    // "12\t100\t200\tAlpha" gives addPlanet(12, 100, 200,
                                    // "Alpha"); a bad line is logged and skipped, and loading
                                    // continues.
                                    planets.addPlanet(
                                         Integer.parseInt(t.nextToken()),
                                         Integer.parseInt(t.nextToken()),
                                         Integer.parseInt(t.nextToken()),
                                         t.nextToken());
                                } catch (Exception e) {
                                    Strategist.WARNING("Could not load info for planet " + count + ":", e);
                                }
                            }
                            StrategistData.this.planets = planets;
                            elapsed = System.currentTimeMillis() - elapsed;
                            Strategist.DEBUG("\nSuccessfully Loaded " + planets.getRowCount() + " planets from map. (" + elapsed + " ms)");

                        } catch(Throwable t) {
                            Strategist.WARNING("could not load map " + mapName, t);
                            throw new RuntimeException(t.getMessage());
                        } finally {
                            // Close errors are ignored, including the case where the reader was
                            // never opened.
                            try { reader.close(); } catch(Exception e) { }
                        }
                    }
                } );

        dialog.showDialog();
    }


    /**
     * Records the loading of fleet data for a year in the log.
     * The fleet file itself is not read yet.
     */
    public void loadFleetData(int year, String fleName, boolean overwrite) throws Exception
    {
        ////// TODO: implement
        addLogEntry(System.getProperty("user.name") + " loaded fleet data for year " +
                    year + (overwrite ? "(overwrite) " : "" ) +
                    " from " + new File(fleName).getName());

    }

    
    /**
     * Loads in planet data for a year from a Stars! PLA or LST file.
     * The first line must hold the PLA column headers.
     * The value field is dropped when ignoreValue is set.
     * If loading fails, a year added by this call is removed again.
     */
    public void loadPlanetData(int year, String plaName, boolean overwrite, boolean ignoreValue) throws Exception
    {
        Strategist.DEBUG("Loading Planet Info " + plaName + "...");
        long elapsed = System.currentTimeMillis();
        int count=0;
        // The shown year is remembered so that the failure path can restore the view.
        int shownYear = planets.getCurrentYear();
        // addYear reports whether the year is new, so the rollback below removes only a year that
        // this call created.
        boolean newYear = planets.addYear(year);
        
        BufferedReader reader = null;
        try  {
            reader = new BufferedReader(new FileReader(plaName));
            // A null first line makes the tokenizer throw inside the try, which turns it into the
            // PLA-file message.
            String line = reader.readLine();
            // verify we have column names of right type
            try {
                StringTokenizer t = new StringTokenizer(line, "\t" );
                // Only as many columns are compared as both the header and PLA_COLUMN_NAMES hold,
                // so a header whose tokens match the leading names passes, and extra columns
                // beyond the list are never checked.
                for(int i=0; i< PlanetModel.PLA_COLUMN_NAMES.length && t.hasMoreTokens(); i++) {
                    String name = t.nextToken().trim();
                    String pla = PlanetModel.PLA_COLUMN_NAMES[i];
                    if(!pla.equalsIgnoreCase(name)) {
                        throw new IllegalArgumentException("bad column: " + name);
                    }
                }
            } catch (Throwable ex) {
                Strategist.DEBUG(ex);
                throw new RuntimeException("This does not appear to be a valid Stars! PLA file.");
            }

            for(line = reader.readLine(); line!=null; line = reader.readLine()) {
                String trimmedLine = line.trim();
                try {
                    // Blank lines are skipped before count is raised, so count numbers only the
                    // non-blank rows.
                    if(trimmedLine.length() == 0) {
                        Strategist.DEBUG("ignoring blank line...");
                        continue;
                    }
                    // Fields are read in the fixed PLA column order; each nextToken below consumes
                    // the next column.
                    TabTokenizer t = new TabTokenizer(line);
                    count++;
                    String name = t.nextToken();

                    // add the player name, if necessary
                    String owner = t.nextToken();
                    // A non-blank owner is registered with the player model while rows are read; a
                    // blank one marks the planet as unowned.
                    if(owner.trim().length() > 0) {
                        getPlayerTableModel().addPlayer(owner);
                    } else owner = null; // nothing owns this planet

                    // blank starbase means none
                    String starbase = t.nextToken();
                    if(starbase != null && starbase.trim().length() ==0 ) starbase = null;
                    // toInteger and toFloat turn blank fields into null and strip unit suffixes.
                    Integer age = toInteger(t.nextToken());
                    Integer population = toInteger(t.nextToken());
                    Integer value = toInteger(t.nextToken());
                    // value is parsed before it is dropped, so a malformed value still aborts the
                    // load even when ignoreValue is set.
                    if(ignoreValue) value = null; // ignore passed in value, even tho included
                    String queue = t.nextToken();
                    Integer mines = toInteger(t.nextToken());
                    Integer factories = toInteger(t.nextToken());
                    Float defenses = toFloat(t.nextToken());
                    Integer siron = toInteger(t.nextToken());
                    Integer sbora = toInteger(t.nextToken());
                    Integer sgerm = toInteger(t.nextToken());
                    Integer riron = toInteger(t.nextToken());
                    Integer rbora = toInteger(t.nextToken());
                    Integer rgerm = toInteger(t.nextToken());
                    Integer ciron = toInteger(t.nextToken());
                    Integer cbora = toInteger(t.nextToken());
                    Integer cgerm = toInteger(t.nextToken());
                    Integer resources = toInteger(t.nextToken());
                    Float grav = null;
                    Integer temp = null;
                    Integer rad = null;
                    Float gravOrig = null;
                    Integer tempOrig = null;
                    Integer radOrig = null;
                    Integer terra = null;
                    Integer cap = null;
                    Integer scan = null;
                    Integer pen = null;
                    String driver = null;
                    Integer warp = null;
                    String route = null;
                    Integer range = null;
                    Integer mass = null;
                    Integer damage = null;

                    // The columns after resources are optional; each is read only if a token
                    // remains, so a row that stops early leaves the rest null.
                    if(t.hasMoreTokens()) { // planet ana columns
                        grav = toFloat(t.nextToken());
                        if(t.hasMoreTokens()) {
                            temp = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            rad = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            gravOrig = toFloat(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            tempOrig = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            radOrig = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            terra = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            cap = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            scan = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            pen = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            driver = t.nextToken();
                        }
                        if(t.hasMoreTokens()) {
                            warp = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            route = t.nextToken();
                        }
                        if(t.hasMoreTokens()) {
                            range = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            mass = toInteger(t.nextToken());
                        }
                        if(t.hasMoreTokens()) {
                            damage = toInteger(t.nextToken());
                        }
                    }
                    // else planet does not have any terraforming info yet.

                    planets.addPlanetData(year, name, owner, starbase,
                            age,
                            population, value,
                            queue,
                            mines, factories, defenses,
                            siron, sbora, sgerm,
                            riron, rbora, rgerm,
                            ciron, cbora, cgerm,
                            resources,
                            grav, temp, rad,
                            gravOrig, tempOrig, radOrig,
                            terra,
                            cap, scan, pen, driver, warp, route, range, mass,
                            damage,
                            overwrite);
                } catch (Exception e) {
                    // Unlike loadMap, one bad row aborts the whole file; the row number is logged
                    // and the exception goes on to the rollback below.
                    Strategist.WARNING("Could not load info for planet " + count + ": ", e);
                    throw e;
                }
            }
            // Player counts for the year are recomputed once, after every row is in.
            planets.updatePlayerCounts(year);
            // The values went in without table events; the map and tables show them now.
            planets.fireTableRowsUpdated(0, planets.getRowCount() - 1);
            // The player table gets the same full-range update, since new players may have been
            // added during the read.
            getPlayerTableModel().fireTableRowsUpdated(0, getPlayerTableModel().getRowCount() - 1);
            elapsed = System.currentTimeMillis() - elapsed;
            Strategist.DEBUG("\nSuccessfully Loaded " + count + " planets from " + plaName + ". (" + elapsed + " ms)");

            // The log entry is written only on success; a failed load leaves no record.
            addLogEntry(System.getProperty("user.name") + " loaded planet data for year " +
                        year + (overwrite ? "(overwrite) " : "" ) + 
                        (ignoreValue ? "(ignore value) " : "" ) + 
                        " from " + new File(plaName).getName());
        } catch(Exception e) {
            // A year that already existed before this call is kept, even with overwrite set.
            if(newYear) { // remove the new year we added...
                planets.removeYear(year);
            }
            // Restores the view to the year that was shown before the load started.
            planets.setCurrentYear(shownYear);
            throw e;
        } finally {
            if(reader != null) reader.close();
        }
    }



    /**
     * Cuts the text at the first '%', then at the first 'g', then just before the character
     * preceding the first 'C', then at the first 'm', and parses what remains. "80%" gives 80, and
     * "17 C" gives "17" because the space goes too. Null or blank text gives null, and a parse
     * failure is logged with both the original and the cut text and then rethrown to the row
     * handler.
     */
    private Integer toInteger(String val) {
        Integer i = null;
        String orig = val;
        try {
            if(val != null && val.trim().length() > 0) {
                int ind = val.indexOf('%'); // remove any % signs
                if(ind != -1) val = val.substring(0, ind);
                ind = val.indexOf('g'); // remove any better, best, etc
                if(ind != -1) val = val.substring(0, ind);
                ind = val.indexOf('C'); // remove any mins left format from pla file
                if(ind != -1) val = val.substring(0, ind-1); // remove preceding space too...
                ind = val.indexOf('m'); // remove any mV, kt, etc from scanner
                if(ind != -1) val = val.substring(0, ind);
                i = Integer.valueOf(val);
            }
        } catch(RuntimeException re) {
            Strategist.DEBUG("Could not parse original value \"" + orig +
                                                    "\" to integer (last modified to \"" + val + "\"");
            throw re;
        }
        return i;
    }

    
    /**
     * Like toInteger, but it strips only at '%' and 'g' and does not log failures, e.g. "1.25g"
     * gives 1.25; null or blank text gives null.
     */
    private Float toFloat(String val) {
        Float f = null;
        if(val != null && val.trim().length() > 0) {
            int ind = val.indexOf('%'); // remove any % signs
            if(ind != -1) val = val.substring(0, ind);
            ind = val.indexOf('g'); // remove any better, best, etc
            if(ind != -1) val = val.substring(0, ind);
            f = Float.valueOf(val);
        }
        return f;
    }


    public PlanetModel getPlanetTableModel() {
        return planets;
    }

    /**
     * The player model belongs to the planet model, so it is replaced whenever planets is
     * replaced, and it is reached without a null test on planets.
     */
    public PlayerModel getPlayerTableModel() {
        return planets.getPlayerModel();
    }

    public FleetModel getFleetTableModel() {
        return fleets;
    }


    /** safe method to get player color without needing to worry about possibility of non-existant or null player */
    public Color getPlayerColor(String player) {
        // Gray is returned when there is no player model or no name; for any other name the player
        // model decides the colour.
        if(getPlayerTableModel() == null || player == null) {
            return Color.gray; // default color for unknown players
        } else {
            return getPlayerTableModel().getPlayerColor(player);
        }
    }




    /** stub model for fleet data */
    public class FleetModel {

        public void setCurrentYear(int year) {
        }

        public void setCurrentYearIndex(int index) {
        }

        /**
         * Writes nothing, so a saved fleets element has no children.
         */
        public void writeXML(StrategistProgressBar progress, XMLPrintWriter w) {
        }

        public void addFleet(Attributes attributes) {
        }

        /**
         * The XML loader compares element names against this one to route fleet elements to
         * addFleet.
         */
        public String getXMLElementName() {return "fleet-data"; }

        public int getRowCount() {
            // Always zero, so fleet progress in the loader reports zero rows done.
            return 0;
        }
    }
    


    /**
     * SAX handler that performs the whole load in its constructor. It routes each element by local
     * name, compared without case, to the project fields or to the models, which are reached
     * through the data object.
     */
    private static class StrategistXMLLoader extends DefaultHandler {

        final StrategistProgressBar progress;
        final StrategistData data;
        /**
         * planetCount and fleetCount stay -1 unless a count attribute is read; count drives the
         * generic progress for elements that report none of their own.
         */
        int planetCount, fleetCount, count;

        /** parses the gzipped xml file, triggering load events */
        public StrategistXMLLoader(StrategistData data, 
                                   StrategistProgressBar progress, final String fileName) throws Exception {
            this.data = data;
            planetCount = -1;
            fleetCount = -1;
            count = 0;
            this.progress = progress;
            // The handler receives both content and error events, so its error methods decide
            // whether parsing stops.
            SAXParser parser = new SAXParser();
            parser.setContentHandler(this); // handle the events it raises
            parser.setErrorHandler(this);

            InputStream in = null;
            try {
                in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(fileName)));
                parser.parse(in);
            } finally {
                // The stream is closed even when parse throws, and the exception still reaches
                // loadXML.
                if(in != null) in.close();
            }
        }

        /**
         * Relies on document order: the planets element creates the PlanetModel before its rows
         * arrive, and player elements are matched through that model's player model, so players
         * must follow planets, as saveData writes them.
         */
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) throws SAXException {
            boolean showedProgress = false; // if via custom handler, this short circuits calling default progress
            if (localName.equalsIgnoreCase("strategist-project"))   {
                int index = attributes.getIndex("version");
                if(index != -1) {
                    Strategist.DEBUG("Loading a project from version " + attributes.getValue(index));
                } else {
                    Strategist.DEBUG("Project file has no version information"); // continue anyway...
                }

                index = attributes.getIndex("owner");
                if(index != -1) {
                    // The owner is accepted here and checked against the loaded players in
                    // endElement.
                    data.projectOwnerName = attributes.getValue(index);
                } else {
                    Strategist.DEBUG("Project file has no owner information"); // continue anyway...
                }
            } else if (localName.equalsIgnoreCase("log-entry")) {
                int index = attributes.getIndex("text");
                if(index != -1) {
                    // Saved entries already carry their timestamp, so the text goes in without
                    // calling addLogEntry.
                    data.log.addElement(attributes.getValue(index));
                }               
            } else if (localName.equalsIgnoreCase("planets"))  {
                int index = attributes.getIndex("count");
                if(index != -1) {
                    // A non-numeric count throws NumberFormatException out of the parse and aborts
                    // the load.
                    planetCount = Integer.parseInt(attributes.getValue(index));
                }
                
                progress.setProgressText("Loading planets...");

                // A second planets element would replace the first model together with its player
                // model.
                data.planets = new PlanetModel(); // start a new one for the data being loaded
            } else if (localName.equalsIgnoreCase("players"))  {
                progress.setProgressText("Loading players...");

            } else if (localName.equalsIgnoreCase("fleets"))  {
  
                int index = attributes.getIndex("count");
                if(index != -1) {
                    fleetCount = Integer.parseInt(attributes.getValue(index));
                }
                
                progress.setProgressText("Loading fleets...");
            
            } else if (data.planets != null &&
                       localName.equalsIgnoreCase(data.planets.getXMLElementName())) {
                data.planets.addPlanet(attributes);
                // Progress is reported on every tenth planet against the declared total, which is
                // -1 if the count attribute was missing.
                if((data.planets.getRowCount() % 10) == 0) progress.showProgress(data.planets.getRowCount(), planetCount);
                showedProgress = true;
            } else if (data.getPlayerTableModel() != null &&
                       localName.equalsIgnoreCase(data.getPlayerTableModel().getXMLElementName())) {
                data.getPlayerTableModel().addPlayer(attributes);
            } else if (data.fleets != null &&
                       localName.equalsIgnoreCase(data.fleets.getXMLElementName())) {
                data.fleets.addFleet(attributes);
                progress.showProgress(data.fleets.getRowCount(), planetCount);
                showedProgress = true;
            }

            if(!showedProgress) {  // call generic progress if specific didnt show progress
                // Generic progress runs on the 1st, 41st, 81st and later such elements, because
                // count is tested before it is incremented.
                if((count++ % 40) == 0) {
                    progress.showProgress();
                }
            }
        }

        /**
         * At the end of the project the owner is kept only if it equals, case-sensitively, some
         * player's name; this needs the player model, so it needs a planets element.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException  {
            // check to see if we have to 'unset' project owner name
            if(localName.equalsIgnoreCase("strategist-project")) {
                boolean found = false;
                for(int i=0; i<data.getPlayerTableModel().getRowCount(); i++) {
                    if(data.getPlayerTableModel().getValueAt(i,PlayerModel.PLAYER_NAME).equals(data.projectOwnerName)) {
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    data.projectOwnerName = null;
                }
            }
        }

        /**
         * Recoverable parse errors are escalated, so any error stops the load.
         */
        public void error(SAXParseException exception) throws SAXException {
            fatalError(exception);
        }
    
        /**
         * DefaultHandler.fatalError throws the exception it is given, so parsing stops here.
         */
        public void fatalError(SAXParseException exception) throws SAXException {
            super.fatalError(exception);
            throw exception; // rethrow - parser can only throw a SAXexception
        }

        public void warning(SAXParseException exception) throws SAXException {
            // Warnings are only logged, and parsing continues.
            Strategist.DEBUG(exception);
        }
        
    }
}
