/*
 * Starts the Strategist application and provides the static services the rest of the program
 * shares: preferences, dialogs, key bindings, logging, links and icons. main sets Swing defaults,
 * reads the command-line arguments, loads gzip-compressed preferences from the user's home
 * directory, builds and shows the main window, optionally opens a project, and finally hands
 * control to the debugger. The window, the preferences and the debugger are static fields shared
 * by every helper, so preferences must be loaded before they are read or set. quit saves them and
 * exits. All dialog helpers funnel into one four-argument builder.
 */
package ralteno.strategist;

import ralteno.strategist.component.StrategistWindow;
import ralteno.strategist.debugger.DefaultDebugger;
import ralteno.strategist.debugger.StrategistDebugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * The main application class for Strategist.
 *
 ***/
public class Strategist {
	// CONSTANTS
	public static final int MAJOR_VERSION = 0;
	public static final int MINOR_VERSION = 90;
	public static final double BUILD_NUMBER = 402.2243;
	/**
	 * Built by string concatenation of the two ints, so major 0 and minor 90 give "0.90".
	 */
	public static final String VERSION = MAJOR_VERSION + "." + MINOR_VERSION;
	public static final String COPYRIGHT = "Copyright (&copy;) 2001-2004 Example Works";
	public static final String SUPPORT_EMAIL = "contact@mail.example";
	public static final String AUTHOR_EMAIL = "contact@mail.example";
	public static final boolean DEBUG_BUILD = false;
	/**
	 * Resolved once when the class loads; with a home of /home/u on a Unix system it becomes
	 * /home/u/.strategist.prefs.
	 */
	private static final String PREF_FILE_NAME = System.getProperty("user.home") + File.separator + ".strategist.prefs";

	/**
	 * No instances are made; every member is static.
	 */
	private Strategist() {}

	/**
	 * Returns null until main has constructed the window, so callers that run during preference
	 * loading get null here.
	 */
	public static final StrategistWindow getStrategistWindow() {
	    return window;
	}

	// GUI FIELDS
	private static StrategistWindow window = null;

	/**
	 * Stays null until loadPreferences runs; getPreference and setPreference dereference it, so
	 * they cannot be used before that step of main.
	 */
	private static Properties preferences = null;

	/** Application entry point. Loads and shows the main frame. */
	public static void main(String[] args) {
		// Holds the name of the current startup step so the failure dialog can report where
		// startup stopped.
		String at = "";
		try {
			at = "Setting UI Defaults";
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
			// A custom key in the UIManager defaults, which other components can look up like any
			// built-in colour.
			UIManager.put("Strategist.selectedPlanet", Color.red.brighter());
			UIManager.put("Slider.focus", UIManager.getColor("control"));
			DEBUG("Starting app...");

			boolean reset = false;
			String projectFile = null;
			// -reset is matched case-insensitively; any other argument is treated as a project
			// path if it exists, and the last existing one wins, e.g. "-reset a.sp b.sp" with both
			// files present gives reset true and projectFile b.sp.
			if (args != null && args.length > 0) {
				for (int i=0; i<args.length; i++) {
				    String arg = args[i];
				    if (arg.equalsIgnoreCase("-reset")) {
				        reset = true;
				    } else {
				        try {
				            if(new File(arg).exists()) {
				                projectFile = arg;
				            } else {
				                DEBUG("Project file on command line didn't exist");
				            }
				        } catch (Throwable t) {
				           // A path that cannot be checked is only logged, and startup continues
				           // without it.
				           DEBUG("Project file on command line couldn't be checked");
				        }
				    }
				}
			}

			at = "Loading Preferences";
			// Must run before the window is built so the window and its components can read
			// preferences.
			loadPreferences(reset);

			at = "Creating Main Window";
			window = new StrategistWindow();
			window.show();

			if (projectFile != null) {
				at = "Loading Project";
				DEBUG(at + ": " + projectFile);
				// Loaded only after the window is showing; a failure here still reaches the
				// startup error dialog below.
				window.loadProject(projectFile);
			}

		} catch (Exception e) {
			// The dialog shows the failed step plus the exception message, or the class name when
			// the message is null.
			DEBUG(e);
			try {
				JOptionPane.showMessageDialog(null, "Could not start Strategist:\nAt: " + at + "\n" +
				                              (e.getMessage() == null ? e.getClass().getName() : e.getMessage()),
				                              "Strategist", JOptionPane.ERROR_MESSAGE);
			} catch (Exception ignored) {
				// Used only when the dialog itself cannot be shown, so the failure still reaches
				// stderr.
				System.err.println("Could not start Strategest:");
				e.printStackTrace(System.err);
			}
		}
		try {
		    // Runs after startup whether it succeeded or failed; anything it throws is ignored.
		    debugger.run();
		} catch (Exception ignored) {}
	}

	/** Saves preferences and quits the app */
	public static void quit() {
		try {
			DEBUG("Strategist is quitting...");
			// The finally block makes sure the process exits even if saving throws.
			savePreferences();
		} finally {
			DEBUG("Done.");
			System.exit(0);
		}
	}

	// ---------- Utility Methods ----------

	public static void setPreference(String key, String value) {
		// A null value removes the key; a null key stores nothing and logs a fresh exception so
		// the caller shows in the trace.
		if (key != null) {
			if (value == null) {
			    preferences.remove(key);
			}else {
				preferences.setProperty(key, value);
			}
		} else {
		    WARNING("Tried to set a null key preference!", new IllegalStateException());
		}
	}

	public static String getPreference(String key) {
		// Returns null for a key that was never set or was removed.
		return preferences.getProperty(key);
	}

	/** Loads preferences from disk or builds defaults */
    private static void loadPreferences(boolean resetPreferences) {
        long time = System.currentTimeMillis();
        // A new empty set replaces any earlier one, so on reset or a missing file every lookup
        // returns null until values are set.
        preferences = new Properties();
        if (!resetPreferences) {
            try {
                DEBUG("Loading Preferences...");
                File f = new File(PREF_FILE_NAME);
                // Returning here also skips the timing message below.
                if (!f.exists()) return;
                // The file is read as gzip-compressed Properties text, matching the format
                // savePreferences writes.
                GZIPInputStream in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(PREF_FILE_NAME)));
                preferences.load(in);
                in.close();
            } catch (Exception e) {
                // During startup the window is still null here, so the dialog opens without a
                // parent window.
                Strategist.showErrorDialog(getStrategistWindow(), "Could not load preferences.  Defaults will be used.", e);
            }
        } else {
            DEBUG("Using default preferences.");
        }
        time = System.currentTimeMillis() - time;
        DEBUG("Took " + time + " ms to load preferences");
    }

    /** Saves preference to disk */
    private static void savePreferences() {
        try {
            DEBUG("Saving Preferences...");
            // Rewrites the whole file on each save, with the same gzip wrapping the loader
            // expects.
            GZIPOutputStream out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(PREF_FILE_NAME)));
            // Properties.store writes this header as a leading comment line, with the current
            // date.
            preferences.store(out, "Strategist Preferences " + new Date());
            out.close();
        } catch (Exception e) {
            Strategist.showErrorDialog(getStrategistWindow(), "Could not save preferences.  Defaults will be used.", e);
        }
    }

    // ------------ Dialog Helpers -----------

    /** Shows a status dialog with some details. */
    public static final void showInfoDialog(Window window, String message, Object details) {
        // Same builder as the error dialog; only the icon differs.
        showErrorDialog(window, message, details, JOptionPane.INFORMATION_MESSAGE);
    }
    /** Shows a warning dialog with some details. */
    public static final void showWarningDialog(Window window, String message, Object details) {
        showErrorDialog(window, message, details, JOptionPane.WARNING_MESSAGE);
    }
    /** Shows an error dialog with some details. */
    public static final void showErrorDialog(Window window, String message, Object details) {
        // ERROR_MESSAGE == 0
        showErrorDialog(window, message, details, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows an error dialog with some details.
     * details can be any object.  A String or Throwable produce nice results!
     */
    public static final synchronized void showErrorDialog(Window window, String message, final Object details, final int dialogType) {
        try {
            if (details instanceof Throwable) {
                // Throwables go through WARNING so their stack trace is logged; other details are
                // appended to the debug text.
                WARNING(message, (Throwable)details);
            } else {
                DEBUG(message + ":" + details);
            }

            // Falls back to the main window for positioning; this can still be null early in
            // startup.
            if (window == null) {
                window = getStrategistWindow();
            }
            if (message == null) {
                message = "Asked for error dialog with no message?  Definately a bug!";
            }
            // Plain text is wrapped in HTML so the pane renders it in the dialog font; text
            // already starting with <html>, in any case, is used as given.
            if (!message.toLowerCase().startsWith("<html>")) {
                message = "<html><body><font face=dialog size=-1>" + message + "</body></html";
            }

            // Read-only and transparent, so it looks like a label but the text can still be
            // selected and copied.
            final JEditorPane editorPane = new JEditorPane("text/html", message);
            editorPane.setEditable(false);
            editorPane.setOpaque(false);
            editorPane.setSelectionColor(UIManager.getColor("textHighlight"));
            JScrollPane editorScroll = new JScrollPane(editorPane);
            editorScroll.setPreferredSize(new Dimension(400, 100));
            editorScroll.setBorder(BorderFactory.createEmptyBorder());

            JPanel iconPanel = new JPanel(new BorderLayout());
            iconPanel.add(editorScroll, BorderLayout.CENTER);

            Icon icon = null;
            try {
                // Picks the standard option-pane icon; any other type, such as PLAIN_MESSAGE, or a
                // failed lookup leaves the icon null.
                switch (dialogType) {
                    case JOptionPane.ERROR_MESSAGE:
                        icon = UIManager.getIcon("OptionPane.errorIcon");
                        break;
                    case JOptionPane.INFORMATION_MESSAGE:
                        icon = UIManager.getIcon("OptionPane.informationIcon");
                        break;
                    case JOptionPane.WARNING_MESSAGE:
                        icon = UIManager.getIcon("OptionPane.warningIcon");
                        break;
                    case JOptionPane.QUESTION_MESSAGE:
                        icon = UIManager.getIcon("OptionPane.questionIcon");
                        break;
                    default:
                        icon = null;
                }
            } catch (Exception ignored) {}

            iconPanel.add(new JLabel(icon), BorderLayout.WEST);

            // Always owned by the main window, whatever window was passed in; that parameter only
            // sets the position. The dialog is modal.
            final JDialog dialog = new JDialog(Strategist.getStrategistWindow(), true);
            dialog.setTitle("Strategist");
            JPanel content = (JPanel)dialog.getContentPane();
            content.add(iconPanel, BorderLayout.NORTH);

            JPanel buttonPanel = new JPanel(new BorderLayout());
            final JButton okButton = new JButton("OK");
            okButton.setPreferredSize(new Dimension(80, okButton.getPreferredSize().height));
            okButton.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {dialog.dispose();}
            });
            buttonPanel.add(okButton, BorderLayout.EAST);

            final JPanel detailPanel = new JPanel(new BorderLayout());
            if (details != null) {
                detailPanel.setBorder(BorderFactory.createTitledBorder("Details"));
                // Throwables show their full stack trace; other objects show their toString.
                JTextArea detailTextArea = new JTextArea(details instanceof Throwable ? getStackTrace((Throwable)details) : details.toString());
                detailTextArea.setEditable(false);
                detailTextArea.setSelectionColor(UIManager.getColor("textHighlight"));
                JScrollPane detailScroll = new JScrollPane(detailTextArea);
                detailScroll.setPreferredSize(new Dimension(360, 175));
                detailPanel.add(detailScroll, BorderLayout.CENTER);
                // Starts collapsed; the toggle button below expands it.
                detailPanel.setVisible(false);

                final JToggleButton detailButton = new JToggleButton("<html><body>&nbsp;&nbsp;<font face=dialog size=-1><a href=a>Show Details</a>&nbsp;&nbsp;</body></html>");
                detailButton.setBorder(BorderFactory.createEmptyBorder());
                detailButton.setFocusPainted(false);
                detailButton.addActionListener(new ActionListener() {
                    // Remembers the collapsed size so hiding restores it exactly instead of
                    // subtracting a height that may have changed.
                    Dimension originalSize = null;
                    public void actionPerformed(ActionEvent e) {
                        boolean vis = detailButton.isSelected();
                        detailButton.setText("<html><body>&nbsp;&nbsp;<font face=dialog size=-1><a href=a>" + (vis ? "Hide" : "Show") + " Details</a>&nbsp;&nbsp;</body></html>");
                        Dimension size = dialog.getSize();
                        if (vis) {
                            originalSize = size;
                            // For example, a 400x160 dialog with a detail panel of preferred
                            // height 200 grows to 400x360, and hiding returns it to 400x160.
                            size = new Dimension(size.width, size.height + detailPanel.getPreferredSize().height);
                        } else {
                            size = originalSize;
                        }
                        dialog.setSize(size);
                        detailPanel.setVisible(vis);
                        ((JComponent)dialog.getContentPane()).revalidate();
                        dialog.repaint();
                        // Calling show on the visible dialog again brings it to the front after
                        // the resize.
                        dialog.show();
                    }
                });
                buttonPanel.add(detailButton, BorderLayout.WEST);
            }
            JPanel wrapper = new JPanel(new BorderLayout());
            wrapper.add(buttonPanel, BorderLayout.NORTH);
            wrapper.add(detailPanel, BorderLayout.SOUTH);
            content.add(wrapper, BorderLayout.SOUTH);
            content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // This listener fires only while the dialog itself has focus; the Escape binding below
            // also covers focused child components.
            dialog.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    int code = e.getKeyCode();
                    if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE) {
                        okButton.doClick();
                    }
                }
            });
            Strategist.addKeyAction(dialog, KeyEvent.VK_ESCAPE, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    okButton.doClick();
                }
            });
            // Packs to the preferred size, then enforces a minimum of 400x160, e.g. a packed
            // 350x120 becomes 400x160.
            dialog.pack();
            if (dialog.getWidth() < 400) dialog.setSize(new Dimension(400, dialog.getHeight()));
            if (dialog.getHeight() < 160) dialog.setSize(new Dimension(dialog.getWidth(), 160));
            if (window != null) dialog.setLocationRelativeTo(window);
            dialog.setResizable(true);
            // Because the dialog is modal this blocks until it is closed, and since the method is
            // synchronized, other threads calling it wait until then.
            dialog.show();
        } catch (Throwable e) {}
    }

    public static final void addKeyAction(JComponent component, KeyStroke keyStroke, Action action, int when) {
        // The action-map key joins the component, the key stroke and the action, so each binding
        // gets its own entry; binding the same key stroke again replaces the earlier input-map
        // entry.
        String mapKey = String.valueOf(component) + "--" + keyStroke + "--" + action;
        component.getActionMap().put(mapKey, action);
        component.getInputMap(when).put(keyStroke, mapKey);
    }

    public static final void addKeyAction(JComponent component, int keyCode, Action action) {
        // No modifiers, and it fires only while the component itself has focus.
        addKeyAction(component, KeyStroke.getKeyStroke(keyCode, 0), action, JComponent.WHEN_FOCUSED);
    }

    public static final void addKeyAction(JDialog dialog, int keyCode, int modifiers, Action action) {
        // Bound on the content pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so it fires whichever
        // child of the dialog has focus.
        addKeyAction((JComponent)dialog.getContentPane(), KeyStroke.getKeyStroke(keyCode, modifiers), action, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public static final void addKeyAction(JDialog dialog, int keyCode, Action action) {
        addKeyAction((JComponent)dialog.getContentPane(), KeyStroke.getKeyStroke(keyCode, 0), action, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Captures printStackTrace output into a string; a null argument throws inside the try and
     * yields the fixed fallback text.
     */
    public static final String getStackTrace(Throwable t) {
        String message = null;
        try {
            StringWriter stackTrace = new StringWriter();
            t.printStackTrace(new PrintWriter(stackTrace));
            message = stackTrace.toString();
        } catch (Exception e) {
            message = "Could not get stack trace from Exception";
        }
        return message;
    }

    /**
     * Throwables become a preformatted stack trace; anything else goes through String.valueOf, so
     * null becomes "null".
     */
    private static String createDetailString(Object o) {
        String message = null;
        if (o instanceof Throwable) {
            message = "<html><body><pre>\n" + getStackTrace((Throwable)o) + "\n</pre></body></html>";
        } else {
            message = "<html><body><font face=dialog size=-1>" + String.valueOf(o) + "</font></body></html>";
        }
        return message;
    }

    /**
     * Set when the class loads, so DEBUG already works at the first line of main.
     */
    private static StrategistDebugger debugger = new DefaultDebugger();
    /**
     * The null check and the catch-all mean logging never throws into the caller.
     */
    public static final void DEBUG(Object message) {
        try {
            if (debugger != null) debugger.DEBUG(message);
        } catch (Throwable e) {}
    }
    /**
     * Logs the message and the throwable as two separate debug entries.
     */
    public static final void WARNING(Object message, Throwable t) {
        try {
            if (debugger != null) {
                debugger.DEBUG(message);
                debugger.DEBUG(t);
            }
        } catch (Throwable e) {}
    }

    /**
     * Tries three launch commands in turn: the URL as a command, then cmd.exe start, then
     * command.com start. The error dialog appears only when all three throw.
     */
    public static final void openURL(URL url) {
        DEBUG("open browser: " + url.toString());
        try {
            Runtime.getRuntime().exec(url.toString());
        } catch (Throwable t) {
            DEBUG("exec didn't work. trying cmd.exe");
            try {
                Runtime.getRuntime().exec("cmd.exe /c start " + url.toString());
            } catch (Throwable t2) {
                try {
                    Runtime.getRuntime().exec("command.com /k start " + url.toString());
                } catch (Throwable t3) {
                    Strategist.showErrorDialog(getStrategistWindow(), "Could not launch hyperlink: " + url, t3);
                }
            }
        }
    }

    public static Icon getIcon(String name) {
        // Resources resolve relative to this class's package, so name refers to
        // ralteno/strategist/resources/name.
        return new ImageIcon(Strategist.class.getResource("resources/" + name));
    }

    /**
     * Scales to width by height with smooth filtering, e.g. a 32x32 image requested at 16, 16
     * gives a 16x16 icon; a negative size keeps the image's aspect ratio.
     */
    public static Icon getIcon(String name, int width, int height) {
        return new ImageIcon(new ImageIcon(Strategist.class.getResource("resources/" + name)).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
}
