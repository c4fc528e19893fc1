package ralteno.strategist.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;
import javax.swing.border.Border;

/**
 * A type of JToggleButton with different borders for different states.
 */
public class StrategistToggleButton extends JToggleButton {

    /**
     * Create a new StrategistToggleButton in a non-selected state.
     */
    public StrategistToggleButton() {
        this(false);
    }

    /**
     * Create a new StrategistToggleButton in the provided state.
     * 
     * @param selected The initial state of the button.
     */
    public StrategistToggleButton(boolean selected) {
        // No text. Callers are expected to supply an icon or text afterwards.
        super("", selected);
        setBorder(normalBorder);
        addMouseListener(new MouseOverListener(this));
    }

    public Border getBorder() {
        // While selected, the lowered bevel always wins over whatever border was set, including
        // the mouse-over one.
        if (isSelected()) {
            return selectedBorder;
        }
        return super.getBorder();
    }

    /**
     * These borders are static and shared by every instance.
     */
    static Border selectedBorder = BorderFactory.createLoweredBevelBorder();

    static Border normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    static Border mouseOverBorder = BorderFactory.createRaisedBevelBorder();

    /**
     * A mouse listener that changes the border of its StrategistToggleButton
     * when the mouse enters or leaves it.
     */
    protected static class MouseOverListener extends MouseAdapter {

        /**
         * Create a new MouseOverListener.
         * 
         * @param button The button this listener is associated with.
         */
        protected MouseOverListener(StrategistToggleButton button) {
            this.button = button;
        }

        public void mouseEntered(MouseEvent evt) {
            // Replaces the border set in the constructor. It has no visible effect while the
            // button is selected.
            button.setBorder(mouseOverBorder);
        }

        public void mouseExited(MouseEvent evt) {
            // Always resets to normalBorder, so any border a caller set before the mouse passed
            // over is lost.
            button.setBorder(normalBorder);
        }

        final StrategistToggleButton button;
    }
}
