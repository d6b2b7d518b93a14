/*
 * STAND-IN for the exception of the maker's native library download service.
 */
package br.com.jalvalor.util.libs;

public class DownloadLibsException extends Exception {

	public DownloadLibsException(String msg) {
		super(msg);
	}

	public DownloadLibsException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
