package ralteno.strategist.component;

import ralteno.strategist.Strategist;

import javax.swing.JTextField;

/**
 * A task that requests focus for the find text field.
 */
final class FindFieldFocusTask implements Runnable {

    /**
     * Retrieve a new instance of FindFieldFocusTask.
     *
     * @param findFieldFocusListener
     * @param findField
     */
    FindFieldFocusTask(FindFieldFocusListener findFieldFocusListener, JTextField findField) {
        this.findFieldFocusListener = findFieldFocusListener;
        this.findField = findField;
    }

    /**
     * Transfer focus to the findField
     */
    public void run() {
        Strategist.DEBUG("requesting focus");
        // Runs on the event dispatch thread because FindFieldFocusListener queues it with
        // invokeLater.
        findField.requestFocus();
    }

    private final JTextField findField;

    final FindFieldFocusListener findFieldFocusListener;
}
