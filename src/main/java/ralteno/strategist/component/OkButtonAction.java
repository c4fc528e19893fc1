package ralteno.strategist.component;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * Action for the OK button.
 */
final class OkButtonAction extends AbstractAction {

    /**
     * Retrieve a new instance of OkButtonAction.
     * 
     * @param window
     * @param b
     */
    OkButtonAction(StrategistWindow window, JButton b) {
        this.window = window;
        okButton = b;
    }

    public void actionPerformed(ActionEvent evt) {
        // Clicking the button runs its action listeners, so this action and a real button press
        // behave the same way.
        okButton.doClick();
    }

    private final JButton okButton;

    final StrategistWindow window;
}
