package ralteno.strategist.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * A key listener that clicks the cancel button on ESC and the find
 * button on ENTER.
 */
final class CancelFindKeyListener extends KeyAdapter {

    /**
     * Retrieve a new instance of CancelFindKeyListener.
     * 
     * @param window
     * @param c
     * @param f
     */
    CancelFindKeyListener(StrategistWindow window, JButton c, JButton f) {
        this.window = window;
        cancelButton = c;
        findButton = f;
    }

    public void keyReleased(KeyEvent evt) {
        // Acts on key release. doClick runs the button's action listeners as if the user had
        // pressed it.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            cancelButton.doClick();
        } else if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            findButton.doClick();
        }
    }

    private final JButton cancelButton;

    private final JButton findButton;

    final StrategistWindow window;

}
