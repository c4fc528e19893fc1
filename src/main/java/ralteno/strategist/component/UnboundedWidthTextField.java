package ralteno.strategist.component;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * A text field whose maximum height is its preferred height, so layout managers
 * can only stretch it horizontally.
 */
final class UnboundedWidthTextField extends JTextField {

    UnboundedWidthTextField(StrategistWindow window, String text) {
        super(text);
        this.window = window;
    }

    public Dimension getMaximumSize() {
        // Short.MAX_VALUE lets layouts widen the field freely. The height stays pinned to the
        // preferred height.
        return new Dimension(Short.MAX_VALUE, super.getPreferredSize().height);
    }

    final StrategistWindow window;
}
