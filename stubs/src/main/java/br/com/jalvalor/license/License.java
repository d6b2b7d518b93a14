/*
 * STAND-IN for the client of the maker's licence manager, which can't be had
 * here. It always refuses: no licence for the Java SDK is installed, and none
 * can be added.
 */
package br.com.jalvalor.license;

import br.com.jalvalor.util.libs.DownloadLibsException;

public class License {

	/**
	 * checks that a licence for the Java SDK is installed; there is none.
	 */
	public static void checkSDKJava() {
		throw new SecurityException("No licence for the J128 Java SDK is installed");
	}

	/**
	 * installs a licence through the maker's licence manager, which this
	 * stand-in can't reach.
	 */
	public static void addLicense(String userName, byte[] licenseTxt) throws DownloadLibsException {
		throw new DownloadLibsException("The licence manager is not available: licence of " + userName + " not installed");
	}
}
