package ralteno.strategist.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A 12 by 12 icon filled with the background color and outlined in the foreground color; defaults
 * are a red fill and a black outline.
 */
public class ColorSwatch implements Icon 
{
	public ColorSwatch()
		{}

	public ColorSwatch(Color bg)
		{this(bg, Color.black);}
	
	public ColorSwatch(Color bg, Color fg) {
		this.fg = fg;
		this.bg = bg;
	}
	
	public int getIconHeight()
		{return 12;}
		
	public int getIconWidth()
		{return 12;}
		
	public void setForeground(Color c)
		{fg = c;}
		
	public void setBackground(Color c)
		{bg = c;}		

	private Color fg = Color.black;
	private Color bg = Color.red;
	
	public void paintIcon(Component c, Graphics g, int x, int y) {
		
		g.setColor(bg);
		g.fillRect(x, y, getIconWidth(), getIconHeight());
		
		g.setColor(fg);
		// drawRect covers width plus one pixels, so the outline is drawn one short to stay on the
		// filled square.
		g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
	}	
}
