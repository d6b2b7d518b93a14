/*
 * Forwards license installation to the library's license manager; the String form first converts
 * the text with the platform default charset.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.util.libs.DownloadLibsException;

/**
 * installs new licenses through the esec license manager
 */

public class License {

	public static void addLicense(final String userName, final String licenseTxt) throws DownloadLibsException {
		addLicense(userName,licenseTxt.getBytes());
	}

	/**
	 * Synchronized on the class.
	 */
	public synchronized static void addLicense(final String userName, final byte [] licenseTxt) throws DownloadLibsException {
		br.com.jalvalor.license.License.addLicense(userName,licenseTxt);
	}

}
