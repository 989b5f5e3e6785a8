package gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files whose names end with the extension, ignoring case.
 */
public class MyFileFilter extends FileFilter {
	private String extension;
	private String description;

	public MyFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toUpperCase().endsWith(extension.toUpperCase());
	}

	public String getDescription() {
		return description;
	}

	public String getExtension() {
		return extension;
	}
}
