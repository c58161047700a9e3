/*
 * Checks that mjaFile.updateFromURL returns true when it writes the copy, and false on a repeat
 * with an unchanged source or with a null URL. Also checks that mjaHtml.getHTMLEncoding turns
 * non-ASCII characters into decimal references and leaves tags and quotes as they are.
 */
package com.torvotia.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileHtmlTest {

	@Test
	public void updateFromURLCopiesOnlyChanges() throws Exception {
		File source = File.createTempFile("source", ".jar");
		File target = File.createTempFile("target", ".jar");
		// The target is deleted first, so the first update has to create it.
		target.delete();
		source.deleteOnExit();
		target.deleteOnExit();
		Files.write(source.toPath(), new byte[] { 1, 2, 3 });
		assertTrue(mjaFile.updateFromURL(source.toURI().toURL(), target.getPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(target.toPath()));
		assertFalse(mjaFile.updateFromURL(source.toURI().toURL(), target.getPath()));
		assertFalse(mjaFile.updateFromURL(null, target.getPath()));
	}

	@Test
	public void htmlEncodingKeepsMarkup() {
		assertEquals("<p a=\"&#225;\">x&#183;&#8364;</p>", mjaHtml.getHTMLEncoding("<p a=\"á\">x·€</p>"));
	}
}
