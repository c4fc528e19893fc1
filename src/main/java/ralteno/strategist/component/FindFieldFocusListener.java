package ralteno.strategist.component;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Window listener that gives the find field focus when the window is activated.
 */
final class FindFieldFocusListener extends WindowAdapter {

    FindFieldFocusListener(StrategistWindow window, JTextField f) {
        this.window = window;
        findField = f;
    }

    public void windowActivated(WindowEvent e) {
        // Deferred with invokeLater so the focus request runs after the activation event has
        // finished processing.
        SwingUtilities.invokeLater(new FindFieldFocusTask(this, findField));
    }

    private final JTextField findField;

    final StrategistWindow window;

}
