/*
 * A JButton whose border follows the mouse: flat with padding normally, raised while an enabled
 * button is hovered, and lowered whenever the button is selected. getBorder enforces the lowered
 * border over any border that was set. createToolbarButton builds the small-font variant with its
 * text under the icon.
 */
package ralteno.strategist.component;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class StrategistButton extends JButton {

	public static final Font TOOLBAR_DEFAULT_LABEL_FONT =
										new Font("Dialog", Font.PLAIN, 11);

	public StrategistButton(Icon icon) {
	
		this("");
		setIcon(icon);
	}

	public StrategistButton() {
		this("");
	}

	public StrategistButton(String text) {

		super(text);
		// Instance field initializers have already run after super(text), so normalBorder is set
		// here.
		setBorder(normalBorder);
		addMouseListener(new MouseOverListener(this));
	}
	
	public static final StrategistButton createToolbarButton(String name, Icon icon) {
	
		StrategistButton tbButton = new StrategistButton(name);
		if (icon != null)
			tbButton.setIcon(icon);
		tbButton.setFont(TOOLBAR_DEFAULT_LABEL_FONT);
		tbButton.setFocusPainted(false);
		tbButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		tbButton.setHorizontalTextPosition(AbstractButton.CENTER);
	
		return tbButton;
	}
	
	public void setNormalBorder(Border b) {
		// Only stored; the button shows it after the next mouse exit.
		normalBorder = b;
	}
	

	private Border selectedBorder = BorderFactory.createLoweredBevelBorder();
	private Border normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2); 
	private Border mouseOverBorder = BorderFactory.createRaisedBevelBorder();

	public Border getBorder() {

		// Selection overrides whatever border was set.
		if(isSelected())
			return selectedBorder;
		return super.getBorder();
	}

	/* MouseOverListener changes the button to a raised border when the mouse 
	 * is over the button
	 */
	protected static class MouseOverListener extends MouseAdapter {

		final StrategistButton button;

		protected MouseOverListener(StrategistButton button)
			{this.button = button;}

		public void mouseEntered(MouseEvent e) {
			// A disabled button keeps its current border when hovered.
			if (button.isEnabled())
				button.setBorder(button.mouseOverBorder);
		}

		public void mouseExited(MouseEvent e)
			{button.setBorder(button.normalBorder);}
	}
}
