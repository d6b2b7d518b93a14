/*
 * Implements a SHA-512 MessageDigest service by delegating every engine call to a MessageDigest
 * obtained from another installed provider. The provider name is chosen once, when the class
 * loads. Each instance creates its own delegate in the constructor, after the license check. If
 * that lookup throws, the exception is printed and the delegate stays null.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.j128.provider.StructuredMessageDigestSpi;
import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.license.License;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

public class SHA512MessageDigestSpi extends StructuredMessageDigestSpi {

	/**
	 * Shared by all instances; stays null when no installed provider other than a
	 * StructuredProvider offers SHA-512.
	 */
	private static String sha512Provider;
	private MessageDigest md;
	
	static {
		sha512Provider = null;
		
		// use the first SHA-512 provider that is not one of our own structured providers
		Map<String,String> filter = new HashMap<String,String>(1);
		filter.put("MessageDigest.SHA-512", "");
		// Providers come back in the platform's preference order, so the first match is the most
		// preferred one.
		Provider[] availableProviders = Security.getProviders(filter);
		for(int i=0; availableProviders!=null && i < availableProviders.length;i++) {
			if(!(availableProviders[i] instanceof StructuredProvider)) {
				sha512Provider = availableProviders[i].getName();
				break;
			}
		}
	}
	
	public SHA512MessageDigestSpi() {
		License.checkSDKJava();
		try {
			md = MessageDigest.getInstance("SHA-512", sha512Provider);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
	}

	public int engineGetDigestLength() {
		return md.getDigestLength();
	}

	public void engineUpdate(byte b) {
		md.update(b);
	}

	public void engineUpdate(byte[] data, int start, int len) {
		md.update(data, start, len);
	}

	public byte[] engineDigest() {
		return md.digest();
	}

	public int engineDigest(byte[] data,int offset, int len) throws DigestException {
		return md.digest(data, offset, len);
	}

	public void engineReset() {
		md.reset();
	}
}
