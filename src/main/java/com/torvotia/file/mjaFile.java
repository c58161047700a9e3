package com.torvotia.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class mjaFile {

	/**
	 * Copies the URL's bytes to the file unless the file already holds them.
	 * @return true when the file was written; false when the URL is null or nothing changed.
	 */
	public static boolean updateFromURL( URL url, String file ) throws IOException {
		if ( url == null )
			return false;
		byte[] bytes;
		// The whole URL content is read into memory before the file is touched.
		try ( InputStream in = url.openStream() ) {
			bytes = in.readAllBytes();
		}
		File f = new File( file );
		// Identical content is not rewritten; a missing file is always written.
		if ( f.exists() && Arrays.equals( bytes, Files.readAllBytes( f.toPath() ) ) )
			return false;
		Files.write( f.toPath(), bytes );
		return true;
	}
}
