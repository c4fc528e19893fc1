package ralteno.strategist.component;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose name ends in "." + extension, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

	private final String extension;
	private final String description;

	public ExtensionFileFilter(String extension, String description) {
		this.extension = "." + extension.toLowerCase();
		this.description = description;
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	/** The extension with its dot, in lower case. */
	public String getExtension() {
		return extension;
	}

	public String getDescription() {
		return description;
	}
}
