/*
 * Encodes an image as a GIF through ImageIO, building the palette by hand first. The image is
 * redrawn into an RGB buffer, and each distinct colour gets the next palette index as it is met,
 * row by row. The per-pixel indexes then fill an 8-bit indexed image whose colour model is that
 * palette. The progress bar follows the rows while indexing, then shows a message before the
 * write.
 */
package ralteno.strategist.image;

import ralteno.strategist.component.StrategistProgressBar;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImagingOpException;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Writes an image to a stream as a GIF. The image's colours become the palette, so an image of
 * more than 256 colours can't be encoded.
 */
public class GifEncoder {

	private final Image image;
	private final OutputStream out;
	private final StrategistProgressBar progress;

	public GifEncoder(Image image, OutputStream out, StrategistProgressBar progress) {
		this.image = image;
		this.out = out;
		this.progress = progress;
	}

	/**
	 * @throws ImagingOpException when the image has more than 256 colours
	 */
	public void encode() throws IOException {
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Redrawing into a TYPE_INT_RGB buffer gives one packed RGB int per pixel, whatever the
		// source image's type.
		rgb.getGraphics().drawImage(image, 0, 0, null);

		// colour -> palette index, in the order the colours are met
		Hashtable palette = new Hashtable();
		int[] pixels = rgb.getRGB(0, 0, width, height, null, 0, width);
		byte[] indexes = new byte[pixels.length];
		for (int y = 0; y < height; y++) {
			progress.showProgress(y, height);
			for (int x = 0; x < width; x++) {
				// Masking keeps the red, green and blue bits only, so two pixels differing only in
				// the top byte share one palette entry.
				Integer colour = new Integer(pixels[y * width + x] & 0xffffff);
				Integer index = (Integer) palette.get(colour);
				if (index == null) {
					// The test comes before the add, so 256 colours fit (indexes 0 to 255) and
					// only the 257th distinct colour throws.
					if (palette.size() == 256)
						throw new ImagingOpException("A GIF image can hold at most 256 colours");
					index = new Integer(palette.size());
					palette.put(colour, index);
				}
				// Indexes above 127 turn negative as bytes, but the raster stores the low eight
				// bits, so index 200 still reads back as 200.
				indexes[y * width + x] = (byte) index.intValue();
			}
		}

		// Math.max keeps the palette at least one entry long.
		byte[] r = new byte[Math.max(palette.size(), 1)], g = new byte[r.length], b = new byte[r.length];
		for (Enumeration e = palette.keys(); e.hasMoreElements();) {
			int colour = ((Integer) e.nextElement()).intValue();
			int index = ((Integer) palette.get(new Integer(colour))).intValue();
			// Each shift and byte cast keeps one channel: 0x336699 gives red 0x33, green 0x66 and
			// blue 0x99.
			r[index] = (byte) (colour >> 16);
			g[index] = (byte) (colour >> 8);
			b[index] = (byte) colour;
		}
		BufferedImage indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, r.length, r, g, b));
		WritableRaster raster = indexed.getRaster();
		// The indexes are in the same row-major order, y * width + x, that getRGB returned the
		// pixels in.
		raster.setDataElements(0, 0, width, height, indexes);
		progress.setProgressText("Writing GIF...");
		ImageIO.write(indexed, "gif", out);
	}
}
