package ralteno.strategist.component;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that closes the StrategistWindow when the window is closing.
 */
final class WindowCloseListener extends WindowAdapter {

    WindowCloseListener(StrategistWindow window) {
        this.window = window;
    }

    public void windowClosing(WindowEvent e) {
        // Routes the close request to the window's own close logic.
        window.close();
    }

    final StrategistWindow window;
}
