/*
 * STAND-IN for the maker's service that downloads native libraries. Nothing is
 * downloaded: the library is looked up in the folder named by the system
 * property br.com.jalvalor.libs.dir (the working folder by default).
 */
package br.com.jalvalor.util.libs;

import java.io.File;

public class DownloadLibs {

	public static final String LIBS_DIR = "br.com.jalvalor.libs.dir";

	/**
	 * returns the absolute path of the native library libName.
	 */
	public static String getLibFileName(String libName) {
		File dir = new File(System.getProperty(LIBS_DIR, "."));
		return new File(dir, System.mapLibraryName(libName)).getAbsolutePath();
	}
}
