/*
 * Draws a line of status text with an optional progress bar that is either filled to a percentage
 * or steps a marker through four quarters when no total is known. Callers set the text, call a
 * showProgress method on each step and call progressDone to hide the bar. These calls only update
 * fields and request a repaint, and paint reads those fields. The layout value places the bar: 0
 * puts it beside the text with a 24-pixel default height, and 1 puts it below the text with a
 * 48-pixel default height. main is a stand-alone demo.
 */
package ralteno.strategist.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class StrategistProgressBar extends JComponent {
	public static final int PERCENT_MODE=0;
	public static final int PROGRESS_MODE=1;

	private String text;
	/**
	 * percent holds a 0-100 fill in PERCENT_MODE and a step from 0 to 4 in PROGRESS_MODE. layout
	 * is compared against the mode constants, but it only chooses where the bar is placed.
	 */
	private int percent=0, mode=PERCENT_MODE, layout=0;
	private Dimension prefSize = null;
	private boolean progress=false;
	
	private static Color[] colors = new Color[] {
		Color.red.darker(), Color.yellow.darker(), Color.green.darker(),
		Color.blue.darker()
	};

	public StrategistProgressBar() {
		this("");
	}

	public StrategistProgressBar(final String text) {
		this(text, 0);
		this.text = text;
	}

	public StrategistProgressBar(final String text, final int layout) {
		this.text = text;
		this.layout = layout;
	}

	/** set the progress text */
	public void setProgressText(final String t) {
		text = t;
	}

	public void showProgress(final int at, final int max) {
		mode = PERCENT_MODE;
		progress = true;
		// The arithmetic is on integers, so 25 of 200 gives 2500/200 = 12. A max of zero throws
		// ArithmeticException.
		percent = Math.abs(at*100/max);
		repaint();
	}

	public void showProgress() {
		mode = PROGRESS_MODE;
		progress = true;
		// The value cycles 1, 2, 3, 4, 0, and step 0 highlights no quarter. If percent mode left
		// the value at 50, the first call resets it to 0.
		if (++percent > 4) percent = 0;
		repaint();
	}

	/** reset the progress bar */
	public void progressDone() { 
		progress = false;
		repaint();
	}

	public void setPreferredBarSize(final Dimension size) {
		prefSize = size;
	}

	public Dimension getPreferredSize() {
		// A size set through setPreferredBarSize takes priority over the layout defaults.
		Dimension size = prefSize;
		if (size==null) {
			if (layout == PROGRESS_MODE) {
				size = new Dimension(0, 48);
			} else {
				size = new Dimension(0, 24);
			}
		}
		return size;
	}

	public void paint(final Graphics g) {
		//anti-aliasing
		if (g instanceof Graphics2D) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		/*
		Fill in the background
		Put in the text
		if progress mode is on, draw the progress bar
			if mode==PERCENT_MODE use a bar filled up to the percentage
			if mode==PROGRESS_MODE highlight one of four quarters in turn
		draw a border
		*/
		FontMetrics fm = getFontMetrics(getFont());
		// For a 400x48 component, layout 0 gives progWidth 133 and progX 400-133-5 = 262 on the
		// top row. Layout 1 gives progY 28 and progWidth 392, spanning the width.
		int textX = 2, textY = fm.getHeight(), progX=4, progY = 4, progWidth = getSize().width/3, progHeight=16;
		
		if (layout == PERCENT_MODE) {
			progX = getSize().width - progWidth - 5;
		} else {
			progY = getSize().height/2 + 4;
			progWidth = getSize().width - (progX*2);
		}

		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);

		g.setFont(getFont());
		g.setColor(getForeground());
		g.drawString(text, textX, textY);

		if (progress) {
			if (mode==PERCENT_MODE) {
				/*
				progX + progWidth * percent/100 gives us our location to put down a progress mark
				*/
				g.setClip(progX, progY, progWidth+1,progHeight+1);
				// With progX 262, width 133 and 50 percent, at = 262+66 = 328. The highlight ends
				// there, and window colour fills the rest.
				int at = progX + (progWidth * percent / 100);
				
				g.setColor(UIManager.getColor("textHighlight"));
				g.fillRect(progX, progY, at-progX, progHeight);
				g.setColor(UIManager.getColor("window"));
				g.fillRect(at, progY, progWidth-(at-progX), progHeight);
				g.setColor(getBackground());
				g.drawRect(progX + 1, progY + 1, progWidth-2, progHeight-2);
				g.setColor(getForeground());	
				g.drawRect(progX, progY, progWidth, progHeight);
				// Cleared so the border below is not cut off.
				g.setClip(null);
			} else {
				g.setColor(UIManager.getColor("window"));
				g.fillRect(progX, progY, progWidth, progHeight);
				g.setClip(progX, progY, progWidth, progHeight);
				final float quarter = (float)progWidth/4;
				
				// Steps 1-4 map to quarter indices 0-3, so each marker starts at progX plus index
				// times a quarter of the width.
				final int at = percent-1;
				if (at >= 0) {
					g.setColor(UIManager.getColor("textHighlight"));
					g.fillRect((int)(progX + ((at*quarter)+1)), progY, (int)quarter, progHeight);
				}
				
				g.setClip(null);
				g.setColor(getBackground());
				g.drawRect(progX + 1, progY + 1, progWidth-2, progHeight-2);
				g.setColor(getForeground());	
				g.drawRect(progX, progY, progWidth, progHeight);
			}
		}
		
		paintBorder(g);
	}
	
	/** for testing */
	public static void main(final String[] args) {
		//Set look and feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e){}
		
		final JFrame f = new JFrame();
		f.setTitle("Progress test");

		final StrategistProgressBar progress = new StrategistProgressBar();
		progress.setBorder(BorderFactory.createLineBorder(Color.pink));

		f.getContentPane().add(progress, BorderLayout.NORTH);

		final StrategistProgressBar progress2 = new StrategistProgressBar("", PROGRESS_MODE);
		progress2.setBorder(BorderFactory.createLineBorder(Color.blue));

		f.getContentPane().add(progress2, BorderLayout.SOUTH);

		f.setSize(400, 100);
		f.setLocation(200, 200);

		f.show();
		f.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(final WindowEvent e) {
					System.exit(1);
				}
			}
		);
		
		int i = 0;
		boolean percent = true;
		
		while (true) {
			try {
				if (percent){
					progress.showProgress(i, 100);
					progress2.showProgress(i, 100);
				} else {
					progress.showProgress();
					progress2.showProgress();
				}
				progress.setProgressText("Progress: " + i + (percent?"%":""));
				progress2.setProgressText("Progress: " + i + (percent?"%":""));
				// i runs from 0 to 100 inclusive, then restarts and switches between percent and
				// stepping mode, with 100 ms between steps.
				if (i++ == 100) { i = 0; percent = !percent; }
				Thread.sleep(100);
			} catch (Exception e){}
		}
	}
}
