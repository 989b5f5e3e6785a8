/*
 * Checks that the filter accepts an upper-case ".TXT" name and a directory, and rejects ".doc".
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MyFileFilterTest {
	@Test
	void acceptsDirectoriesAndItsExtensionIgnoringCase(@TempDir File directory) {
		MyFileFilter filter = new MyFileFilter(".txt", "txt file (*.txt)");
		// The file does not exist, so isDirectory is false and only the name's ending decides.
		assertTrue(filter.accept(new File(directory, "grammar.TXT")));
		assertTrue(filter.accept(directory));
		assertFalse(filter.accept(new File(directory, "grammar.doc")));
	}
}
