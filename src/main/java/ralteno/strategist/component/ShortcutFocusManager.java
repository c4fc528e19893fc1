/*
 * Handles window-wide shortcuts before the default focus handling. The action runs only on key
 * release, but press and release events are both consumed, so focused components never receive
 * these combinations; every other key goes to DefaultFocusManager unchanged.
 */
package ralteno.strategist.component;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;

/**
 * Focus manager that handles CTRL-TAB (switch chart) and CTRL-SPACE
 * (play/stop the timeline) and keeps them from reaching other components.
 */
final class ShortcutFocusManager extends DefaultFocusManager {
    final StrategistWindow window;

    ShortcutFocusManager(StrategistWindow window) {
        this.window = window;
    }

    public void processKeyEvent(Component component, KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown()) {
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                // Shift reverses the direction: Ctrl+Tab passes true and Ctrl+Shift+Tab passes
                // false.
                window.nextChart(!e.isShiftDown());
            }
            // Consumed for every event type without calling the superclass, so Ctrl+Tab never
            // moves focus.
            e.consume();
        } else if (e.getKeyCode() == KeyEvent.VK_SPACE && e.isControlDown()) {
            if (e.getID() == KeyEvent.KEY_RELEASED) {
                if (!window.isTimelinePlaying()) {
                    window.playTimeline();
                } else {
                    window.stopTimeline();
                }
            }
            e.consume();
        } else {
            super.processKeyEvent(component, e);
        }
    }
}
