/*
 * Implements a PKCS #12 key store by forwarding every engine call to a private
 * java.security.KeyStore of type PKCS12 from the SUN provider, so the file format, entry
 * protection and alias handling are those of that store. The delegate is created once in the
 * constructor and then shared by all methods of the instance. It must be loaded through engineLoad
 * before any read or write, because the wrapped KeyStore refuses calls while uninitialized.
 * KeyStoreException from read methods, whose SPI signatures cannot declare it, is rethrown as
 * IllegalStateException, and from engineStore as IOException.
 */
package br.com.jalvalor.pkcs.pkcs12;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

import br.com.jalvalor.license.License;

/**
 * The PKCS #12 key store of J128, kept by the PKCS12 key store of the JDK's
 * provider SUN.
 */
public class PKCS12KeyStoreSpi extends KeyStoreSpi {

	/**
	 * The delegate store, set only by the constructor; a failed lookup throws instead of leaving
	 * it null.
	 */
	private KeyStore store;

	public PKCS12KeyStoreSpi() {
		// The License check runs before the store is looked up, so any exception it throws means
		// no instance is built.
		License.checkSDKJava();
		try {
			store = KeyStore.getInstance("PKCS12", "SUN");
		} catch (KeyStoreException e) {
			throw new IllegalStateException("The PKCS12 key store of SUN is not available: " + e.getMessage(), e);
		} catch (NoSuchProviderException e) {
			throw new IllegalStateException("The provider SUN is not available: " + e.getMessage(), e);
		}
	}

	public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
			CertificateException {
		License.checkSDKJava();
		// Per the KeyStore contract a null stream yields an empty store; this call is what takes
		// the delegate out of its uninitialized state, and the License check is repeated on every
		// load.
		store.load(stream, password);
	}

	public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException,
			CertificateException {
		try {
			store.store(stream, password);
		} catch (KeyStoreException e) {
			// KeyStoreException, which the delegate raises when it was never loaded, is not in
			// this SPI signature, so it is carried as the cause of an IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		try {
			return store.getKey(alias, password);
		} catch (KeyStoreException e) {
			// The delegate throws KeyStoreException when it was never loaded, so an
			// IllegalStateException from this and the other read methods marks a call made before
			// engineLoad.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		try {
			return store.getCertificateChain(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Certificate engineGetCertificate(String alias) {
		try {
			return store.getCertificate(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Date engineGetCreationDate(String alias) {
		try {
			return store.getCreationDate(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		// The setters and engineDeleteEntry declare KeyStoreException themselves, so the
		// delegate's exception, including the one for an unloaded store, passes through unchanged.
		store.setKeyEntry(alias, key, password, chain);
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		store.setKeyEntry(alias, key, chain);
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		store.setCertificateEntry(alias, cert);
	}

	public void engineDeleteEntry(String alias) throws KeyStoreException {
		store.deleteEntry(alias);
	}

	public Enumeration<String> engineAliases() {
		try {
			return store.aliases();
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean engineContainsAlias(String alias) {
		try {
			return store.containsAlias(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public int engineSize() {
		try {
			return store.size();
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean engineIsKeyEntry(String alias) {
		try {
			return store.isKeyEntry(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean engineIsCertificateEntry(String alias) {
		try {
			return store.isCertificateEntry(alias);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public String engineGetCertificateAlias(Certificate cert) {
		try {
			return store.getCertificateAlias(cert);
		} catch (KeyStoreException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
