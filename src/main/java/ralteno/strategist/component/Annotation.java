package ralteno.strategist.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * One shape drawn on the starmap, held in map coordinates, with its text, category, colour and
 * whether it is filled.
 */
public class Annotation {

	private Shape shape;
	private String text;
	private String type;
	private Color color;
	private boolean filled;

	public Annotation(Shape shape, String text, String type, Color color, boolean filled) {
		this.shape = shape;
		this.text = text;
		this.type = type;
		this.color = color;
		this.filled = filled;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	/**
	 * Draws the shape moved by (x, y) on a graphics already scaled to the map by scaleX and
	 * scaleY; the outline stays one pixel wide whatever the scale.
	 */
	public void drawAnnotation(Graphics2D g, int x, int y, float scaleX, float scaleY) {
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		g.translate(x, y);
		g.setColor(color);
		g.setStroke(new BasicStroke(1 / Math.max(scaleX, scaleY)));
		if (filled)
			g.fill(shape);
		g.draw(shape);
		g.translate(-x, -y);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}
}
