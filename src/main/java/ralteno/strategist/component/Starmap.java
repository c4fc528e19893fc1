package ralteno.strategist.component;

import ralteno.strategist.Strategist;
import ralteno.strategist.component.fleet.DefaultFleetPainter;
import ralteno.strategist.component.planet.DefaultPlanetPainter;
import ralteno.strategist.component.player.DefaultPlayerPainter;
import ralteno.strategist.data.PlanetModel;
import ralteno.strategist.data.StrategistData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Displays xy coordinates of planets.  This is the thing that makes the little dots come up on the screen.
 * The constructor reads the coordinates out of the planet table.
 * 
 * Absolutely PAINFUL class - so much to keep track of!
 */
public class Starmap extends JComponent implements MouseListener, MouseMotionListener, TableModelListener {

	public static final String STARMAP_FOREGROUND = "strategist.starmap.fg";
	public static final String STARMAP_BACKGROUND = "strategist.starmap.bg";
	public static final String STARMAP_ANTIALIAS = "strategist.starmap.aa";

	protected int starsXoffset = 0;  // change to slide stars x position
	protected int starsYoffset = 0;  // change to slide stars y position
	protected int[] xData;
	protected int[] yData;
	protected int minX = 0;
	protected int minY = 0;
	protected int maxX = 0;
	protected int maxY = 0;
	protected float zoom = 1.0f;
	protected boolean[] selectionMask = null;
	protected int selectionCount = 0;

	/* This holds the painted visible portion of the map. */
	protected BufferedImage offScreenBuffer;
	/* This is the minimap in the corner of the map - only used when zoomed. */
	protected BufferedImage thumbnailBuffer;

	/* This is the last visible portion of the image - used to compare
	 * and see if we have to re-draw or not. */
	protected Rectangle lastVisibleRect = null;
	protected boolean invalidated = true;
	protected boolean labels = true;
	protected boolean selectedLabels = true;
	protected PlanetPainter planetPainter = new DefaultPlanetPainter();
	protected PlayerPainter playerPainter = new DefaultPlayerPainter();
	protected FleetPainter fleetPainter = new DefaultFleetPainter();

	/* The default font for drawing labels in the starmap. */
	protected Font font = null;

	/* If this is true, tooltips will be displayed for each planet. */
	protected boolean tooltips = true;

	protected ArrayList selectionListeners = new ArrayList(1);
	protected PlanetModel model = null;
	protected StrategistData project = null;
	protected JComponent legendComponent = new LegendComponent(this);
	protected boolean antiAlias = true;
	protected ArrayList annotations = null;

    /**
	 * Constructor - reads the planet coordinates and names from the project's planet table.
	 */
	public Starmap(StrategistData project) {
		setToolTipsEnabled(true);

		this.project = project;
		this.model = project.getPlanetTableModel();
		model.addTableModelListener(this);
		model.getPlayerModel().addTableModelListener(this);
		setFont(new Font("dialog", Font.PLAIN, 12));
		font = getFont();

		setBackground(Color.black);
		setForeground(Color.gray);

		/* Set the colors into the UIManager. */
		UIManager.put(STARMAP_FOREGROUND, getForeground());
		// These keys carry the starmap colors and anti-alias flag to other code through UIManager.
		// The option handlers below keep them up to date.
		UIManager.put(STARMAP_BACKGROUND, getBackground());
		UIManager.put(STARMAP_ANTIALIAS, Boolean.TRUE);

		/* Get some info for use in normalizing the star coords. */
		FontMetrics fm = getFontMetrics(font);

		xData = new int[model.getRowCount()];
		yData = new int[model.getRowCount()];
		selectionMask = new boolean[model.getRowCount()];

		int maxStringWidth = 0;
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = 0;
		maxY = 0;

		/* Find the min x and y values. */
		/* Find the max x and y values. */
		/* Record the string width of the longest name. */
		for (int i = 0; i < xData.length; i++) {
			// Column 2 must hold an Integer x, column 3 an Integer y and column 1 a String name,
			// or these casts throw ClassCastException.
			int xi = ((Integer) model.getValueAt(i, 2)).intValue();
			int yi = ((Integer) model.getValueAt(i, 3)).intValue();
			minX = Math.min(xi, minX);
			minY = Math.min(yi, minY);
			maxX = Math.max(xi, maxX);
			maxY = Math.max(yi, maxY);
			xData[i] = xi;
			yData[i] = yi;
			maxStringWidth = Math.max(maxStringWidth, SwingUtilities.computeStringWidth(fm, (String) model.getValueAt(i, 1)));
		}

		/* Save the offset, and reset the min and max coords. */
		int offSetX = minX;
		// Y is flipped by subtracting from the largest y, so the highest planet lands at row 0 and
		// rows grow downward. For example, y values 20..80 become rows 60..0. maxY starts at 0, so
		// if every y is negative the offset is 0 and the rows still come out at 0 or above.
		int offSetY = maxY;
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = 0;
		maxY = 0;

		/* Now re-calculate the min/max because of the offset just calculated.
		 * Also, since the minY value is at the top of the drawing area,
		 * and the y-coords of the planets are in math-coords, with lower values
		 * meaning lower positions in the drawing area, we need to set minY = maxY - YofPlanet
		 * and maxY = maxY - minYofPlanet.  We switch the values. */
		for (int i = 0; i < xData.length; i++) {
			// After this pass the leftmost planet sits at x 0. For example, x values 10..110
			// become 0..100. With an empty table nothing runs here, and the bounds below work out
			// from the reset values.
			xData[i] = xData[i] - offSetX;
			yData[i] = offSetY - yData[i];
			minX = Math.min(minX, xData[i]);
			minY = Math.min(minY, yData[i]);
			maxX = Math.max(maxX, xData[i]);
			maxY = Math.max(maxY, yData[i]);

		}

		/* Now normalize the size of the max string width.
		 * I'm sure there is some fancy trig formula for calculating this.
		 * For now, I'll just give an extra factor of 1.2 for a fudge: */
		maxStringWidth = (int) (maxStringWidth * 1.2 / 2 + 5);
		for (int i = 0; i < xData.length; i++)
			xData[i] += maxStringWidth;

		// maxX was figured before the shift, so twice the shift leaves as much room right of the
		// rightmost planet as left of the leftmost. getPreferredSize uses only maxX and maxY.
		minX -= maxStringWidth;
		maxX += maxStringWidth * 2;

		minY -= fm.getHeight();
		for (int i = 0; i < yData.length; i++)
			yData[i] -= minY;
		// The planets move down by one font height, which is left above them; with the two
		// added to maxY, one is left below the lowest planet for its label.
		maxY += fm.getHeight() * 2;

		addMouseListener(this);
		addMouseMotionListener(this);

		reset();
	}

	public void tableChanged(TableModelEvent e) {
		redraw();
	}

	public BufferedImage getImage() {
		return offScreenBuffer;
	}

	public int toStarsX(float x) {
		return (int) (x + starsXoffset);
	}

	public int toStarsY(float y) {
		return (int) (y + starsYoffset);
	}

	public void addOptions(StrategistOptionsPane options) {
		options.addOption(new JLabel("<html><body><font face=dialog size=-1><u>StarMap Options:</u></font></body></html>"));

		options.addColorOption("StarMap Background", new StrategistOptionsPane.ColorActionListener() {
			public String getTitle() {
				return "Set StarMap Background Color";
			}

			public void setColor(Color c) {
				if (!getBackground().equals(c)) {
					setBackground(c);

					/* Save this color in the UIManager. */
					UIManager.put(Starmap.STARMAP_BACKGROUND, c);

					redraw();
				}
			}

			public Color getColor() {
				return getBackground();
			}
		});

		options.addColorOption("StarMap Default Planet Color", new StrategistOptionsPane.ColorActionListener() {
			public String getTitle() {
				return "Default Planet Color";
			}

			public void setColor(Color c) {
				if (!getForeground().equals(c)) {
					setForeground(c);
					UIManager.put(Starmap.STARMAP_FOREGROUND, c);
					redraw();
				}
			}

			public Color getColor() {
				return getForeground();
			}
		});

		options.addColorOption("StarMap Selected Planet Color", new StrategistOptionsPane.ColorActionListener() {
			public String getTitle() {
				return "Set Selected Planet Color";
			}

			public void setColor(Color c) {
				if (!UIManager.getColor("Strategist.selectedPlanet").equals(c)) {
					/* Save this color in the UIManager. */
					UIManager.put("Strategist.selectedPlanet", c);
					redraw();
				}
			}

			public Color getColor() {
				return UIManager.getColor("Strategist.selectedPlanet");
			}
		});

		final JCheckBox showTooltipsCheckbox = new JCheckBox("Show Tooltips", tooltips);
		showTooltipsCheckbox.setOpaque(false);
		showTooltipsCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setToolTipsEnabled(showTooltipsCheckbox.isSelected());
			}
		});
		options.addOption(showTooltipsCheckbox);

		final JCheckBox antiAliasCheckbox = new JCheckBox("Antialias Drawing", antiAlias);
		antiAliasCheckbox.setOpaque(false);
		antiAliasCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAntiAliasDrawing(antiAliasCheckbox.isSelected());
				UIManager.put(STARMAP_ANTIALIAS, antiAliasCheckbox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
				redraw();
				// The parent is repainted as well, so the legend next to the map picks up the
				// change.
				getParent().invalidate();
				getParent().repaint();
			}
		});
		options.addOption(antiAliasCheckbox);
	}

	public JComponent getLegendComponent() {
		return legendComponent;
	}

	public void setToolTipsEnabled(boolean b) {
		tooltips = b;
		if (b)
			ToolTipManager.sharedInstance().registerComponent(this);
		else
			setToolTipText(null);
	}

	public void setAntiAliasDrawing(boolean b) {
		antiAlias = b;
	}

	public void addListSelectionListener(ListSelectionListener l) {
		// Adding the same listener twice is ignored, so it gets one event per change.
		if (!selectionListeners.contains(l))
			selectionListeners.add(l);
	}

	public void removeListSelectionListener(ListSelectionListener l) {
		selectionListeners.remove(l);
	}

	protected void fireSelectionChanged(int row) {
		ListSelectionEvent e = new ListSelectionEvent(this, row, row, false);
		for (int i = 0; i < selectionListeners.size(); i++)
			((ListSelectionListener) selectionListeners.get(i)).valueChanged(e);
	}

	public void setLabelsVisible(boolean b) {
		labels = b;
		redraw();
	}

	public void setSelectedLabelsVisible(boolean b) {
		selectedLabels = b;
		redraw();
	}

	public void setZoom(float zoomFactor) {
		// A zero zoom would give a zero preferred size and an infinite inverse scale in
		// paintStarmap.
		if (zoomFactor == 0)
			zoomFactor = 1;

		zoom = zoomFactor;
		setSize(getPreferredSize());
		redraw();
	}

	public void setPlanetPainter(PlanetPainter painter) {
		planetPainter = painter;
		// The legend is hidden for painters without one, and its container is laid out again to
		// reclaim the space.
		legendComponent.setVisible(planetPainter.hasLegend());
		JComponent parent = (JComponent) legendComponent.getParent();
		if (parent != null) {
			parent.revalidate();
			parent.repaint();
		}

		Strategist.DEBUG(new StringBuffer("planetPainter now = ").append(painter.getClass().getName()).toString());
	}

	public PlanetPainter getPlanetPainter() {
		return planetPainter;
	}

	public void setPlayerPainter(PlayerPainter painter) {
		playerPainter = painter;
		Strategist.DEBUG(new StringBuffer("playerPainter now = ").append(painter.getClass().getName()).toString());
	}

	public void setFleetPainter(FleetPainter painter) {
		fleetPainter = painter;
		Strategist.DEBUG(new StringBuffer("fleetPainter now = ").append(painter.getClass().getName()).toString());
	}

	public void setAnnotations(ArrayList annotations) {
		this.annotations = annotations;
	}

	public boolean isLabelsVisible() {
		return labels;
	}

	public void setScrollPane(JScrollPane p) {
	}

	public Dimension getPreferredSize() {
		Dimension prefSize = new Dimension((int) (maxX * zoom), (int) (maxY * zoom));
		return prefSize;
	}

	public void setSelectionMask(boolean[] mask) {
		// Only the overlapping length is copied. A shorter mask leaves the remaining entries as
		// they were, and extra entries are ignored.
		System.arraycopy(mask, 0, selectionMask, 0, Math.min(mask.length, selectionMask.length));
		// Counted again, as selectFromPixelPoint does, so paint shows the distance for the new
		// selection only.
		selectionCount = 0;
		for (int i = 0; i < selectionMask.length; i++)
			if (selectionMask[i])
				selectionCount++;

		redraw();
	}

	/**
	 * This is the live array, so changes made by a caller show up in the next paint without a
	 * redraw call.
	 */
	public boolean[] getSelectionMask() {
		return selectionMask;
	}

	/** Returns the 1st 2 selected indices, or -1 if that many aren't selected. */
	public int[] getFirst2Selected() {
		int[] selected = {-1, -1};
		for (int i = 0; i < selectionMask.length; i++) {
			if (selectionMask[i]) {
				if (selected[0] == -1)
					selected[0] = i;
				else if (selected[1] == -1) {
					selected[1] = i;
					return selected;
				}
			}
		}
		return selected;
	}

	public void reset() {
		Strategist.DEBUG("RESET!");
		// Zoom is reset before setSize so the preferred size is taken at zoom 1.
		zoom = 1;
		redraw();
		setSize(getPreferredSize());
	}

	public void redraw() {
		invalidated = true;
		repaint();
	}

	/**
	 * Skipping the default clear is fine because paint fills the visible area itself.
	 */
	public void update(Graphics g) {
		this.paint(g);
	}

	public void paint(Graphics g) {
		Rectangle rect = getVisibleRect();
		Dimension size = getSize();
		
		g.setColor(getBackground());
		((Graphics2D) g).fill(rect);
		
		int width = rect.width;
		int height = rect.height;

		boolean newImg = false;
		String reason = "";
		// The buffer is only replaced when it is too small, never shrunk. A new buffer forces a
		// full repaint of the map.
		if (offScreenBuffer == null || lastVisibleRect == null || offScreenBuffer.getWidth() < width || offScreenBuffer.getHeight() < height) {
			if (offScreenBuffer == null)
				reason = "Offscreen == null";
			else if (lastVisibleRect == null)
				reason = "lastVisible == null";
			else if (offScreenBuffer.getWidth() < width)
				reason = "Offscreen < width";
			else if (offScreenBuffer.getHeight() < height)
				reason = "Offscreen < height";

			offScreenBuffer = (BufferedImage) createImage(width, height);
			invalidated = true;
			newImg = true;
		}

		// The map is painted again only when the viewport has moved or redraw() was called.
		// Otherwise the cached image is blitted.
		if (lastVisibleRect == null || !lastVisibleRect.equals(rect) || invalidated) {
			invalidated = true;
			Graphics gr = offScreenBuffer.getGraphics();
			paintStarmap((Graphics2D) gr, zoom, rect.x, rect.y, width, height);
		}
		g.drawImage(offScreenBuffer, rect.x, rect.y, getBackground(), this);

		// The thumbnail appears only when zoomed in and the component is larger than the viewport.
		// It is drawn at 1/5 scale in the top-left corner of the view.
		if (zoom > 1 && (size.width > width || size.height > height)) {
			float thumbZoom = 0.2f;

			int clipw = (int) (maxX * thumbZoom);
			int cliph = (int) (maxY * thumbZoom);
			if (thumbnailBuffer == null || thumbnailBuffer.getWidth() < clipw || thumbnailBuffer.getHeight() < cliph) {
				thumbnailBuffer = (BufferedImage) createImage(clipw, cliph);
			}
			Graphics gr = thumbnailBuffer.getGraphics();
			paintStarmap((Graphics2D) gr, thumbZoom, 0, 0, width, height);
			g.clipRect(rect.x, rect.y, clipw, cliph);
			g.drawImage(thumbnailBuffer, rect.x, rect.y, this);

			int rx = (int) (rect.x * thumbZoom / zoom);
			int ry = (int) (rect.y * thumbZoom / zoom);
			int rw = (int) (width * thumbZoom / zoom);
			int rh = (int) (height * thumbZoom / zoom);
			// This trims the viewport box so it stays inside the thumbnail's clip area.
			int overage = (rect.x + rx + rw + 1) - (rect.x + clipw);
			if (overage > 0)
				rw -= overage + 1;
			overage = (rect.y + ry + rh) - (rect.y + cliph);
			if (overage > 0)
				rh -= overage + 1;
			g.setColor(Color.white);
			g.drawRect(rect.x + rx, rect.y + ry, rw, rh);
			g.setClip(null);
		}

		invalidated = false;
		lastVisibleRect = rect;

		g.setColor(Color.WHITE);
		if (selectionCount == 2) {
			int[] selected = getFirst2Selected();
			PlanetModel planets = project.getPlanetTableModel();
			String name1 = (String) planets.getValueAt(selected[0], 1);
			String name2 = (String) planets.getValueAt(selected[1], 1);
			// The distance uses the raw table coordinates from columns 2 and 3, not the shifted
			// and flipped screen positions.
			float x1 = ((Number) planets.getValueAt(selected[0], 2)).floatValue();
			float x2 = ((Number) planets.getValueAt(selected[1], 2)).floatValue();
			float y1 = ((Number) planets.getValueAt(selected[0], 3)).floatValue();
			float y2 = ((Number) planets.getValueAt(selected[1], 3)).floatValue();
			// dist = square_root[(x2 - x1)^2 + (y2 - y1)^2]
			float distance = (float) Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
			g.drawString(new StringBuffer("Distance from ").append(name1).append(" to ").append(name2).append(" = ").append(distance).append(" LY").toString(), rect.x + 10, rect.y + height - 15);
		}
	}

	protected void paintStarmap(Graphics2D g, float zoomFactor, int translatex, int translatey, int drawWidth, int drawHeight) {
		g.setFont(getFont());
		g.setColor(getBackground());
		g.fillRect(0, 0, drawWidth, drawHeight);

		// The transform is undone in reverse order at the end of this method, because later
		// painters such as the legend share the same Graphics state.
		// The view's origin is in zoomed pixels, so it is taken off before scaling.
		g.translate(-translatex, -translatey);
		g.scale(zoomFactor, zoomFactor);

		if (antiAlias)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		planetPainter.beginPaint(project, 1.0f);

		Color fg = getForeground();
		Font font = getFont();

		/* Draw all un-selected planets first, without labels, so that selected
		 * planets are on top.
		 */
		for (int i = 0; i < xData.length; i++) {
			if (!selectionMask[i]) {
					int x = xData[i];
					int y = yData[i];
					g.setColor(fg);
					g.setFont(font);
					planetPainter.paintPlanet(project, g, i, x, y, false, selectionMask[i]);
			}
		}

		/* Now draw all player paintings, after the un-selected planets. */
		for (int i = 0; i < xData.length; i++) {
			int x = xData[i];
			int y = yData[i];
			g.setFont(font);
			playerPainter.paintPlayer(project, g, i, x, y, false, selectionMask[i]);
		}
		
		/* Now, paint the selected planets on top of other planets paintings. */
		for (int i = 0; i < xData.length; i++) {
			if (selectionMask[i]) {
				int x = xData[i];
				int y = yData[i];
				g.setColor(fg);
				g.setFont(font);
				planetPainter.paintPlanet(project, g, i, x, y, false, selectionMask[i]);
			}
		}

		Rectangle bounds = new Rectangle(0, 0, drawWidth, drawHeight);
		planetPainter.endPaint(project, g, bounds);
		playerPainter.endPaint(project, g, bounds, zoom, zoom);
		fleetPainter.endPaint(project, g, bounds);

		/* If labels are on, or if selected labels are on, draw the labels. */
		if (labels || selectedLabels) {
			// Labels are a second paintPlanet pass with the label flag set. It runs after every
			// other layer, so text is never covered.
			for (int i = 0; i < xData.length; i++) {
						int x = xData[i];
						int y = yData[i];
						if (labels || (selectionMask[i] && selectedLabels)) {
							g.setColor(fg);
							g.setFont(font);
							planetPainter.paintPlanet(project, g, i, x, y, true, selectionMask[i]);
						}
				}
			}

		/* Paint the annotations on the starmap. */
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				Annotation annotation = (Annotation) annotations.get(i);
				annotation.drawAnnotation(g, 0, 0, zoom, zoom);
			}
		}

		// Undoing the scale divides by zoomFactor, which is one reason setZoom turns 0 into 1.
		g.scale(1 / zoomFactor, 1 / zoomFactor);
		g.translate(translatex, translatey);

		/* Now, tell the legend for this planet painter to repaint if it has one. */
		if (planetPainter.hasLegend()) {
			legendComponent.invalidate();
			legendComponent.revalidate();
			legendComponent.repaint();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="zoom-code">
	protected boolean addToSelection = false;
	protected Point mouseStart = null;
	protected Point zoomStart = null;
	protected int lastx = -1;
	protected int lasty = -1;
	protected boolean rectangleDrawn = false;
	protected Shape lastDrawnShape = null;
	private static final int RESET_MASK = InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK;
	private static final int ZOOM_MASK = InputEvent.SHIFT_MASK;
	private static final int NOT_DRAWING = 0;
	private static final int DRAW_LINE = 1;
	private static final int DRAW_CIRCLE = 2;
	private static final int DRAW_RECTANGLE = 3;
	private static final int DRAW_TEXT = 4;
	protected int drawMode = NOT_DRAWING;
	private static final String[] SHAPE_NAMES = {null, "Line", "Circle", "Rectangle", "Text"};

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	public void drawLine() {
		drawMode = DRAW_LINE;
	}

	public void drawCircle() {
		drawMode = DRAW_CIRCLE;
	}

	public void drawRectangle() {
		drawMode = DRAW_RECTANGLE;
	}

	public void drawText() {
		drawMode = DRAW_RECTANGLE;
	}

	protected boolean drawing = false;
	public void mousePressed(MouseEvent e) {
		int modifiers = e.getModifiers();
		if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
			int x = e.getX();
			int y = e.getY();
	
			addToSelection = false;
	
			mouseStart = new Point(x, y);
			// Only startZoomOrDraw sets zoomStart, so drags without shift or a draw mode do
			// nothing, and the release does not end a zoom.
			zoomStart = null; // find a default that won't be drawn here

			if (drawMode != NOT_DRAWING)
				startZoomOrDraw(x, y);
			
			else if ((modifiers & RESET_MASK) == RESET_MASK) {
				reset();
				redraw();
			}
	
			else if ((modifiers & ZOOM_MASK) == ZOOM_MASK)
				startZoomOrDraw(x, y);
				
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			return;

		if (drawMode != NOT_DRAWING)
			endDraw(e.getX(), e.getY());
		else if (zoomStart != null)
			endZoom(e.getX(), e.getY());
	}

	public void mouseClicked(MouseEvent e) {
		/* Select the planet only if the zoom modifier is not held; ctrl adds to the selection. */
		if ((e.getModifiers() & ZOOM_MASK) == 0)
			selectFromPixelPoint(e.getX(), e.getY(), (e.getModifiers() & InputEvent.CTRL_MASK) != 0);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		int modifiers = e.getModifiers();
		if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
			int x = e.getX();
			int y = e.getY();
			if (zoomStart != null) {
				if (drawMode != NOT_DRAWING)
					showDraw(x, y);
				else
					showZoom(x, y);
			}
		}
	}

	private String PLANET_TOOLTIP = "<html><body><font face=dialog size=-1>&nbsp<b>Name:</b> {0}<br>&nbsp<b>Owner:</b> {1}<br>&nbsp<b>Pop:</b> {2}<br>&nbsp<b>Value:</b> {3}</font></body></html>";
	public void mouseMoved(MouseEvent e) {
		// setToolTipText registers the map with the tooltip manager again, so it waits for tooltips.
		if (!tooltips)
			return;
		int index = getIndexFromPixelPoint(e.getX(), e.getY());
		if (index > -1) {
			Object valueAsObj = model.getValueAt(index, 8);
			// A value of 0 or more is green and a negative one is red. A missing owner, population
			// or value shows as blank.
			Number value = valueAsObj instanceof Number ? (Number) valueAsObj : null;
			Object[] values = {
				model.getValueAt(index, 1),
				model.getValueAt(index, 4) == null ? "" : model.getValueAt(index, 4),
				model.getValueAt(index, 7) == null ? "" : model.getValueAt(index, 7),
				value == null ? ""
						: new StringBuffer("<font color=").append(value.intValue() >= 0 ? "green" : "red").append(">").append(value).append("</font>").toString()
			};
			// Population passes through MessageFormat as a Number, so it gets locale grouping,
			// e.g. 12345 shows as 12,345. Value is already a string and is left as is.
			setToolTipText(MessageFormat.format(PLANET_TOOLTIP, values));
		} else {
			setToolTipText("");
		}
	}

	protected void startZoomOrDraw(int x, int y) {
		mouseStart = new Point(x, y);
		zoomStart = new Point(x, y);
		lastx = x;
		lasty = y;
	}

	protected void showZoom(int x, int y) {
		Graphics gc = getGraphics();
		gc.setXORMode(getForeground());
		// The zoom box is kept square, with its side equal to the larger drag distance. For
		// example, a start at (10,10) and a mouse at (40,25) give side 30 and a far corner at
		// (40,40).
		int square = Math.max(Math.abs(zoomStart.x - x), Math.abs(zoomStart.y - y));

		// Xor out the last rectangle
		if (rectangleDrawn) {
			gc.drawLine(zoomStart.x, zoomStart.y, lastx, zoomStart.y);
			gc.drawLine(lastx, zoomStart.y, lastx, lasty);
			gc.drawLine(lastx, lasty, zoomStart.x, lasty);
			gc.drawLine(zoomStart.x, lasty, zoomStart.x, zoomStart.y);
		}

		x = zoomStart.x + square * (x < zoomStart.x ? -1 : 1);
		y = zoomStart.y + square * (y < zoomStart.y ? -1 : 1);

		// Draw the new rectangle
		gc.drawLine(zoomStart.x, zoomStart.y, x, zoomStart.y);
		gc.drawLine(x, zoomStart.y, x, y);
		gc.drawLine(x, y, zoomStart.x, y);
		gc.drawLine(zoomStart.x, y, zoomStart.x, zoomStart.y);
		rectangleDrawn = true;
		lastx = x;
		lasty = y;
	}

	protected void endZoom(int x, int y) {
		// The end point is kept inside the part of the map in view, in the map's own coordinates.
		Rectangle drawRect = getVisibleRect();
		if (x < drawRect.x)
			x = drawRect.x;
		if (y < drawRect.y)
			y = drawRect.y;

		if (x > drawRect.x + drawRect.width)
			x = drawRect.x + drawRect.width;
		if (y > drawRect.y + drawRect.height)
			y = drawRect.y + drawRect.height;

		// Drags of 5 pixels or less do not zoom. They only trigger a redraw, so a plain
		// shift-click does not change the zoom.
		if (Math.sqrt(Math.pow(mouseStart.x - x, 2) + Math.pow(mouseStart.y - y, 2)) > 5) {
			int startx, endx;
			if (x > mouseStart.x) {
				startx = mouseStart.x;
				endx = x;
			} else {
				startx = x;
				endx = mouseStart.x;
			}

			int starty, endy;
			if (y > mouseStart.y) {
				starty = mouseStart.y;
				endy = y;
			} else {
				starty = y;
				endy = mouseStart.y;
			}

			Rectangle visibleRect = getVisibleRect();
			Dimension size = getSize();
			int drawWidth = size.width;
			int drawHeight = size.height;
			int min = Math.min(drawWidth, drawHeight);
			Strategist.DEBUG(new StringBuffer("Zoom square was ").append((endx - startx)).append(" pixels square").toString());
			Strategist.DEBUG(new StringBuffer("Map  square was ").append(min).append(" pixels square").toString());
			float scalex = (float) (min) / (endx - startx);
			float scaley = (float) (min) / (endy - starty);
			// A drag straight along one axis is measured by its length alone.
			if (endx == startx || endy == starty)
				scalex = scaley = Math.min(scalex, scaley);
			// The shorter side of the component is divided by the dragged width and height, and
			// the larger ratio is taken and divided by 3. For example, a 600x400 map with a 100x80
			// drag gives max(4, 5)/3, so zoom is multiplied by about 1.67.
			float factor = Math.max(scalex, scaley) / 3;
			zoom *= factor;

			Strategist.DEBUG(new StringBuffer("zoom factor becomes ").append(zoom).toString());

			setZoom(zoom);

			// The cast assumes the grandparent is a JScrollPane. If it is not, the exception goes
			// only to the debug log, and the new zoom has already been applied by then.
			try {
				JScrollPane scroll = (JScrollPane) getParent().getParent();
				// The drag corner, in pixels of the zoom before this step, is scaled by this step's
				// factor, which gives the scroll target.
				startx = (int) (startx * factor);
				starty = (int) (starty * factor);
				Strategist.DEBUG(new StringBuffer(" scroll to: ").append(startx).append(", ").append(starty).toString());
				visibleRect.x = startx;
				visibleRect.y = starty;
				scrollRectToVisible(visibleRect);
				Strategist.DEBUG(new StringBuffer(" scrolled to: ").append(scroll.getHorizontalScrollBar().getValue()).append(", ").append(scroll.getVerticalScrollBar().getValue()).toString());
			} catch (Exception e) {
				Strategist.DEBUG(e);
			}
		}

		redraw();
		zoomStart = null;
		mouseStart = null;
	}

	protected void showDraw(int x, int y) {
		Graphics2D gc = (Graphics2D) getGraphics();
		gc.setXORMode(getForeground());
		// This erases the previous preview shape by drawing it again in XOR mode.
		if (lastDrawnShape != null)
			gc.draw(lastDrawnShape);

		switch (drawMode) {
			case DRAW_LINE:
				lastDrawnShape = new Line2D.Float(zoomStart.x, zoomStart.y, x, y);
				break;
			case DRAW_CIRCLE:
				lastDrawnShape = new Ellipse2D.Float(zoomStart.x, zoomStart.y, x - zoomStart.x, y - zoomStart.y);
				break;
			case DRAW_RECTANGLE:
				lastDrawnShape = new Rectangle(zoomStart.x, zoomStart.y, x - zoomStart.x, y - zoomStart.y);
				break;
			default:
				// Only the line, circle and rectangle modes have a preview. Any other non-zero
				// drawMode, such as the value 4, throws here while dragging.
				throw new IllegalStateException(new StringBuffer("don't know how to draw shape for draw mode ").append(drawMode).toString());
		}

		gc.draw(lastDrawnShape);
	}

	protected void endDraw(int x, int y) {
		Graphics2D gc = (Graphics2D) getGraphics();
		gc.setXORMode(getForeground());
		if (lastDrawnShape != null) {
			gc.draw(lastDrawnShape);
			// The shape, taken back to map coordinates, is handed on as a new annotation.
			firePropertyChange("annotation", null, new Annotation(
				AffineTransform.getScaleInstance(1 / zoom, 1 / zoom).createTransformedShape(lastDrawnShape),
				SHAPE_NAMES[drawMode], AnnotationPane.getAnnotationTypes()[0], getForeground(), false));
		}

		lastDrawnShape = null;
		zoomStart = null;
		mouseStart = null;
		// Each draw mode covers a single shape. It drops back to normal selecting and zooming
		// after one release.
		drawMode = NOT_DRAWING;
		redraw();
	}

	// </editor-fold>

	/**
	 * Selects/deselects the star nearest (x, y)
	 */
	public void selectFromPixelPoint(int x, int y, boolean addSelect) {
		int index = getIndexFromPixelPoint(x, y);
		if (selectionMask != null) {
			if (!addSelect)
				Arrays.fill(selectionMask, false);

			if (index > -1) {
				if (selectionMask[index]) {
					selectionMask[index] = false;
					// Deselecting fires -1 rather than the row, so listeners get no index for a
					// removal.
					fireSelectionChanged(-1);
				} else {
					selectionMask[index] = true;
					fireSelectionChanged(index);
				}
			}
			// selectionCount is counted again from the mask each time. paint uses it to decide
			// whether to show the distance line.
			selectionCount = 0;
			for (int i = 0; i < selectionMask.length; i++)
				if (selectionMask[i])
					selectionCount++;
			redraw();
		}
	}

	public int getIndexFromPixelPoint(int x, int y) {
		/* Create a rectangular area around the mouse with bounds of 5 pixels
		 * (scaled by the zoom factor).
		 * Then go through the list of planets to see if any are in this area. */
		/* This is an O(n) search over all planets, with the planet
		 * coordinates scaled up by the zoom factor. */
		int topx = (int) (x + (5 * zoom));
		int topy = (int) (y + (5 * zoom));
		int botx = (int) (x - (5 * zoom));
		int boty = (int) (y - (5 * zoom));

		float lastDistance = 32766.0f;
		float distance = 0;
		int index = -1;
		Point pt = new Point();
		int numPoints = selectionMask.length;

		/* Find the nearest point within this rectangular area. */
		for (int i = 0; i < numPoints; i++) {
			pt.x = (int) (xData[i] * zoom);
			pt.y = (int) (yData[i] * zoom);

			if (pt.x >= botx && pt.x <= topx &&
					pt.y >= boty && pt.y <= topy) {
				distance = (float) Math.sqrt(Math.pow(pt.y - y, 2) + Math.pow(pt.x - x, 2));
				// The strict less-than keeps the lower index when two planets are equally close.
				// The 32766 starting value limits matches to closer than that.
				if (distance < lastDistance) {
					lastDistance = distance;
					index = i;
				}
			}
		}
		return index;
	}

	private static class LegendComponent extends JLabel {

		final Starmap starmap;

		public LegendComponent(Starmap starmap) {
			super("This is the legend");
			this.starmap = starmap;
		}

		public void update(Graphics g) {
			this.paint(g);
		}

		/**
		 * This does not call super, so the placeholder label text is never painted. Only the
		 * painter's legend shows, on the starmap background.
		 */
		public void paint(Graphics g) {
			/* First, fill in this area with the background color that this starmap has. */
			g.setColor(starmap.getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());

			g.setColor(starmap.getForeground());
			if (starmap.planetPainter.hasLegend())
				starmap.planetPainter.paintLegend(starmap.project, (Graphics2D) g, getBounds());
		}

		public Dimension getPreferredSize() {
			return new Dimension(200, 50);
		}

	}

}
