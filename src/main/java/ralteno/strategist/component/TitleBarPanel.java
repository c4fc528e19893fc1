package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This component displays a titlebar with an optional hide/show button 
 * above a component that can be hidden by the user.
 */
public class TitleBarPanel extends JPanel implements WindowListener, AncestorListener {
  // icons stay null if they are not found or can't be read
  // the exception thrown by Strategist is caught in the static block
  protected static Icon DEFAULT_HIDE_ICON;
  /**
   * Both icons are loaded in the same try as the color defaults below, so if either icon lookup
   * throws, the four Strategist title colors are never copied from the InternalFrame defaults.
   */
  protected static Icon DEFAULT_SHOW_ICON;
  
  protected JPanel titleBar = new JPanel(new BorderLayout());
  protected JLabel titleLabel = null;
  protected String title;
  protected ArrayList hideListeners = new ArrayList(1);
  protected AbstractButton hideButton;
  protected JComponent panel;
  protected Icon hideIcon;
  protected Icon showIcon;
  
  static {
    try {
      DEFAULT_HIDE_ICON = Strategist.getIcon("hide.gif");
      DEFAULT_SHOW_ICON = Strategist.getIcon("show.gif");
      // set colors based on the L&F defaults
      setInActiveForeground(UIManager.getColor("InternalFrame.inactiveTitleForeground"));
      setInActiveBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));
      setActiveForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));
      setActiveBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
    } catch(Exception e) {
      Strategist.WARNING("Could not load default title bar icons:", e);
    }//end try/catch
  }//end static

  /**
   * Construct a new TitleBarPanel with no hide/show button.
   * @param title the title to display in the titlebar
   * @param panel the component below the titlebar
   */
  public TitleBarPanel(String title, JComponent panel) {
    this(title, panel, null, null, true);
  }//end TitleBarPanel(String, JComponent)
  /**
   * Construct a new TitleBarPanel with a hide/show button using the given icons.
   * @param title the title to display in the titlebar
   * @param panel the component below the titlebar
   * @param hideIcon the icon to display on the hide button
   * @param showIcon the icon to display on the show button
   */
  public TitleBarPanel(String title, JComponent panel, Icon hideIcon, Icon showIcon) {
    this(title, panel, hideIcon, showIcon, false);
  }//end TitleBarPanel(String, JComponent, Icon, Icon)
  /**
   * Construct a new TitleBarPanel with a hide/show button using the given icons.
   * @param title the title to display in the titlebar
   * @param panel the component below the titlebar
   * @param hideIcon the icon to display on the hide button
   * @param showIcon the icon to display on the show button
   * @param noButtons indicates whether hide/show button should be created
   */
  private TitleBarPanel(String title, JComponent panel, Icon hideIcon, Icon showIcon, boolean noButtons) {
    super(new BorderLayout());
    addAncestorListener(this);
    
    this.title = title;
    this.panel = panel;
    
    // These read the Strategist.* keys that the static block seeded, so a new panel starts in
    // active colors whatever its window's focus state.
    Color bg = getActiveBackground();
    Color fg = getActiveForeground();
    Font font = UIManager.getFont("InternalFrame.titleFont");

    titleBar.setOpaque(true);
    titleBar.setBackground(bg);
    titleBar.setForeground(fg);

    // add padding to the title //
    titleLabel = new JLabel(new StringBuffer("  ").append(title).toString());
    titleLabel.setOpaque(false);
    titleLabel.setForeground(fg);
    titleLabel.setFont(font);
    titleLabel.setBorder(BorderFactory.createEtchedBorder());
    try {
      // Runs on every construction and overwrites the shared static flag. A missing preference or
      // a failed read means enabled, and any stored text other than "true" (in any case) means
      // disabled.
      String pref = Strategist.getPreference("colorChangeEnabled");
      if(pref == null) colorChangeEnabled = true;
      else colorChangeEnabled = Boolean.valueOf(pref).booleanValue();
    } catch(Exception e) {
      colorChangeEnabled = true;
    }//end try/catch
    
    // With noButtons the hideButton stays null; hidePanel and showPanel then change the panel alone.
    if(!noButtons) {
      hideButton = new JToggleButton();
      hideButton.setSelected(false);
      hideButton.setOpaque(false);
      hideButton.setPreferredSize(new Dimension(20, 20));
      hideButton.setFont(font);
      hideButton.setFocusPainted(false);
      hideButton.setRequestFocusEnabled(false);
  
      // Falls back to the shared default. If that failed to load too, the button shows text, and
      // the null kept in hideIcon makes showPanel use text as well.
      if(hideIcon == null) hideIcon = DEFAULT_HIDE_ICON;
      if(hideIcon == null) hideButton.setText("\\/");
      else                 hideButton.setIcon(hideIcon);
      this.hideIcon = hideIcon;
      // A null showIcon here makes hidePanel switch the button to the "/\" text.
      if(showIcon == null) showIcon = DEFAULT_SHOW_ICON;
      this.showIcon = showIcon;
      hideButton.setToolTipText(new StringBuffer("Hide the ").append(title).toString());
      hideButton.setBorder(BorderFactory.createEtchedBorder());
      hideButton.setActionCommand("hide");
      hideButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The toggle's selected state means the panel is hidden, so each click flips between the
          // two.
          if(hideButton.isSelected()) hidePanel();
          else showPanel();
        }//end actionPerformed(ActionEvent)
      });//end addActionListener(ActionListener)
  
      titleBar.add(hideButton, BorderLayout.EAST);
    }//end if(!noButtons)

    titleBar.add(titleLabel, BorderLayout.CENTER);
    add(titleBar, BorderLayout.NORTH);
    // The panel sits in CENTER and the title bar in NORTH, so hiding the panel leaves the bar in
    // place.
    add(panel, BorderLayout.CENTER);
  }//end TitleBarPanel(String, JComponent, Icon, Icon, boolean)
  
  /**
   * Every option here writes shared static state. Existing title bars pick up new colors only on
   * their window's next activation or deactivation.
   */
  public static void addOptions(StrategistOptionsPane options) {
    options.addOption(new JLabel("<html><body><font face=dialog size=-1><u>Titlebar Options:</u></font></body></html>"));

    final JCheckBox titleBarCheck = new JCheckBox("Titlebars change colors", isFocusColorChangeEnabled());
    titleBarCheck.setOpaque(false);
    titleBarCheck.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setFocusColorChangeEnabled(titleBarCheck.isSelected());
      }//end actionPerformed(ActionEvent)
    });//end addActionListener(ActionListener)
    options.addOption(titleBarCheck);

    options.addColorOption("Active Titlebar Background", new StrategistOptionsPane.ColorActionListener() {
      public String getTitle() {
        return "Set Active Titlebar Background";
      }//end getTitle()
      public Color getColor() {
        return TitleBarPanel.getActiveBackground();
      }//end getColor()
      public void setColor(Color c) {
        TitleBarPanel.setActiveBackground(c);
      }//end setColor(Color)
    });
    options.addColorOption("Active Titlebar Foreground", new StrategistOptionsPane.ColorActionListener() {
      public String getTitle() {
        return "Set Active Titlebar Foreground";
      }//end getTitle()
      public Color getColor() {
        return TitleBarPanel.getActiveForeground();
      }//end getColor()
      public void setColor(Color c) {
        TitleBarPanel.setActiveForeground(c);
      }//end setColor(Color)
    });
    options.addColorOption("Inactive Titlebar Background", new StrategistOptionsPane.ColorActionListener() {
      public String getTitle() {
        return "Set Inactive Titlebar Background";
      }//end getTitle()
      public Color getColor() {
        return TitleBarPanel.getInActiveBackground();
      }//end getColor()
      public void setColor(Color c) {
        TitleBarPanel.setInActiveBackground(c);
      }//end setColor(Color)
    });
    options.addColorOption("Inactive Titlebar Foreground", new StrategistOptionsPane.ColorActionListener() {
      public String getTitle() {
        return "Set Inactive Titlebar Foreground";
      }//end getTitle()
      public Color getColor() {
        return TitleBarPanel.getInActiveForeground();
      }//end getColor()
      public void setColor(Color c) {
        TitleBarPanel.setInActiveForeground(c);
      }//end setColor(Color)
    });
  }//end addOptions(StrategistOptionsPane)
  
  /**
   * Return the managed panel.
   */
  public JComponent getPanel() {
    return panel;
  }//end getPanel()
  
  /**
   * Hide the panel from view.
   */
  public void hidePanel() {
    // The toggle is set too, so a call from code leaves the button and the panel in step. A panel
    // built without the button hides all the same.
    if(hideButton != null) {
      hideButton.setSelected(true);
      hideButton.setToolTipText(new StringBuffer("Show the ").append(title).toString());
      if(showIcon != null) {
        hideButton.setIcon(showIcon);
      } else hideButton.setText("/\\");
    }//end if(hideButton != null)
    panel.setVisible(false);
    // Revalidate so the layout gives back the space of the now-invisible panel before the repaint.
    revalidate();
    repaint();
    // Listeners run after the panel is invisible, so isHidden() already returns true inside them.
    firePanelHiding();
  }//end hidePanel();

  /**
   * Show the panel in view.
   */
  public void showPanel() {
    if(hideButton != null) {
      hideButton.setSelected(false);
      hideButton.setToolTipText(new StringBuffer("Hide the ").append(title).toString());
      if(hideIcon != null) {
        hideButton.setIcon(hideIcon);
      } else hideButton.setText("\\/");
    }//end if(hideButton != null)
    panel.setVisible(true);
    revalidate();
    repaint();
    firePanelShowing();
  }//end showPanel()
  
  /**
   * Return whether the panel is currently hidden from view.
   */
  public boolean isHidden() {
    // Hidden state comes from the panel's visibility, not from the toggle button.
    return !panel.isVisible();
  }//end isHidden()
  
  /**
   * Add a listener to be notified when the panel is hidden or made visible.
   */
  public void addHideListener(HideListener l) {
    hideListeners.add(l);
  }//end addHideListener(HideListener);
  /**
   * Remove a listener from those being notified when the panel is hidden or made visible.
   */
  public void removeHideListener(HideListener l) {
    hideListeners.remove(l);
  }//end removeHideListener(HideListener);

  /**
   * Listeners run in the order they were added and all share one event whose source is this panel.
   * A listener added twice runs twice, and each remove drops only one copy.
   */
  public synchronized void firePanelHiding() {
    EventObject e = new EventObject(this);
    for(int i=0;i<hideListeners.size();i++) {
      ((HideListener)hideListeners.get(i)).panelHiding(e);
    }//end for loop
  }//end firePanelHiding()
  public synchronized void firePanelShowing() {
    EventObject e = new EventObject(this);
    for(int i=0;i<hideListeners.size();i++) {
      ((HideListener)hideListeners.get(i)).panelShowing(e);
    }//end for loop
  }//end firePanelShowing()
  
  // ----- AncestorListener / WindowListener ----- //
  
  public void ancestorAdded(AncestorEvent e) {
    super.addNotify();
    Window w = SwingUtilities.windowForComponent(this);
    if(w != null) {
      // ancestorAdded fires each time the panel joins a hierarchy. Removing first keeps this panel
      // registered only once with the same window. The window is null until the panel is inside
      // one.
      w.removeWindowListener(this);
      w.addWindowListener(this);
    }//end if(w != null)
  }//end ancestorAdded(AncestorEvent)
  public void ancestorRemoved(AncestorEvent e) {
  }//end ancestorRemoved(AncestorEvent)
  public void ancestorMoved(AncestorEvent e) {
  }//end ancestorMoved(AncestorEvent)

  public void windowActivated(WindowEvent e) {
    // The shared flag is checked on every event, so turning it off freezes every bar in its
    // current colors.
    if(!colorChangeEnabled) return;
    Color bg = getActiveBackground();
    Color fg = getActiveForeground();

    titleLabel.setForeground(fg);
    titleBar.setBackground(bg);
    titleBar.setForeground(fg);
    titleBar.repaint();
  }//end windowActivated(WindowEvent)
  public void windowClosed(WindowEvent e) {
  }//end windowClosed(WindowEvent)
  public void windowClosing(WindowEvent e) {
  }//end windowClosing(WindowEvent)
  public void windowDeactivated(WindowEvent e) {
    // Same switch as in windowActivated. A bar already in inactive colors stays that way until the
    // flag is enabled again.
    if(!colorChangeEnabled) return;
    Color bg = getInActiveBackground();
    Color fg = getInActiveForeground();

    titleLabel.setForeground(fg);
    titleBar.setBackground(bg);
    titleBar.setForeground(fg);
    titleBar.repaint();
  }//end windowDeactivated(WindowEvent)
  public void windowDeiconified(WindowEvent e) {
  }//end windowDeiconified(WindowEvent)
  public void windowIconified(WindowEvent e) {
  }//end windowIconified(WindowEvent)
  public void windowOpened(WindowEvent e) {
  }//end windowOpened(WindowEvent e)
  
  /**
   * One flag for all panels. The setter persists it, and every new panel re-reads the stored
   * preference.
   */
  protected static boolean colorChangeEnabled = true;
  
  // ----- color management methods ----- //
  
  public static Color getActiveBackground() {
      // Null when the key was never set or holds no Color, for example after the static block
      // failed.
      return UIManager.getColor("Strategist.activeTitleBackground");
  }//end getActiveBackground()
  public static Color getInActiveBackground() {
      return UIManager.getColor("Strategist.inactiveTitleBackground");
  }//end getInActiveBackground()
  public static Color getActiveForeground() {
      return UIManager.getColor("Strategist.activeTitleForeground");
  }//end getActiveForeground()
  public static Color getInActiveForeground() {
      return UIManager.getColor("Strategist.inactiveTitleForeground");
  }//end getInActiveForeground()

  public static void setActiveBackground(Color c) {
    UIManager.put("Strategist.activeTitleBackground", c);
  }//end setActiveBackground(Color)
  public static void setInActiveBackground(Color c) {
    UIManager.put("Strategist.inactiveTitleBackground", c);
  }//end setInActiveBackground(Color)
  public static void setActiveForeground(Color c) {
    UIManager.put("Strategist.activeTitleForeground", c);
  }//end setActiveForeground(Color)
  public static void setInActiveForeground(Color c) {
    UIManager.put("Strategist.inactiveTitleForeground", c);
  }//end setInActiveForeground(Color)
  
  public static boolean isFocusColorChangeEnabled() {
    return colorChangeEnabled;
  }//end isFocusColorChangeEnabled()
  /**
   * Only the value for later window events changes here; no bar is repainted now.
   */
  public static void setFocusColorChangeEnabled(boolean b) {
    colorChangeEnabled = b;
    Strategist.setPreference("colorChangeEnabled", String.valueOf(b));
  }//end setFocusColorChangeEnabled(boolean)
  
  /**
   * Both callbacks receive an EventObject whose source is the TitleBarPanel.
   */
  public interface HideListener {
    public void panelHiding(EventObject e);
    public void panelShowing(EventObject e);
  }//end HideListener
}//end TitleBarPanel
