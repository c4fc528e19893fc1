package ralteno.strategist.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * A key listener that clicks the OK button when the ESC or ENTER keys are released.
 */
final class OkKeyListener extends KeyAdapter {

    /**
     * Retrieve a new instance of OkKeyListener.
     * 
     * @param window
     * @param b
     */
    OkKeyListener(StrategistWindow window, JButton b) {
        this.window = window;
        okButton = b;
    }

    public void keyReleased(KeyEvent evt) {
        int key = evt.getKeyCode();
        // ESC and ENTER both confirm. This listener has no cancel path, and it acts on release.
        if (key == KeyEvent.VK_ENTER || key == KeyEvent.VK_ESCAPE) {
            okButton.doClick();
        }
    }

    private final JButton okButton;

    final StrategistWindow window;
}
