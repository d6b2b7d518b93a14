package br.com.jalvalor.j128.mscapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecurityPermission;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import java.security.PrivilegedAction;

/**
 * <p>The MSCAPIKeyStore is the parent of all the KeyStore-Types that are implemented, exploiting the MSCAPI. It provides the fundamental functionallity to the MSCAPIKeyStores: read-only access to keys and/or certificates within local databases, based on a Microsoft Windows Operating System.</p>
 *
 */
public abstract class MSCAPIKeyStore extends KeyStoreSpi {
    
    private Collection certChain = new ArrayList();
    private final String storeName;
    private MSCAPIKeyStoreSpi keyStoreSpi;
    private final boolean compatibilityMode;
    
    MSCAPIKeyStore(String storeName) {
        JMSCAPILib.loadLib();
        keyStoreSpi = new MSCAPIKeyStoreSpi(storeName);
        
        // get compatibility mode property
        if("false".equalsIgnoreCase((String)AccessController.doPrivileged((PrivilegedAction<String>) () -> System.getProperty("br.com.jalvalor.mscapi.keyStoreCompatibilityMode"))))
            compatibilityMode = false;
        else
            compatibilityMode = true;
        this.storeName = storeName;

    }
    
    /**
     * Gets the key associated with a alias 
     * @param String the alias name
     * @param char[]  the password, which should be used to recover the key
     * @return Key the required key
     * @throws NoSuchAlgorithmException if algorithm for recovering the key cannot be found 
     * @throws UnrecoverableKeyException if the key cannot be recovered
     */
    public Key engineGetKey(String RAlias, char[] RPassword) throws NoSuchAlgorithmException, UnrecoverableKeyException {
        if(RAlias == null) {
        	return null; 
        }
        if(RPassword != null && !compatibilityMode) {
        	throw new UnrecoverableKeyException("Password must be null");
        }
        if(!engineIsKeyEntry(RAlias)) {
            return null;
        }
        MSCAPIKeyStoreSpi.KeyEntry keyEntry;
        for(Iterator iterator = certChain.iterator(); iterator.hasNext(); ) {
            keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iterator.next();
            if(RAlias.equals(keyEntry.getAlias())) {
                return keyEntry.getPrivateKey();
            }
        }
        return null;
    }
        

    /**
     * Gets the certificate chain associated with a alias
     * @param String the alias name
     * @return Certificate[] the required certificate chain
     */
    public Certificate[] engineGetCertificateChain(String RAlias) {
        if(RAlias == null) {
        	return null;
        }
        MSCAPIKeyStoreSpi.KeyEntry  keyEntry;
        for(Iterator iterator = certChain.iterator(); iterator.hasNext(); ) {
        	keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iterator.next();
            if(RAlias.equals(keyEntry.getAlias())) {
                return (Certificate[]) keyEntry.getCertificateChain().clone();
            }
        }
        return null;
    }


    /**
     * Gets the certificate associated with a given alias
     * @param String the alias name
     * @return Certificate the certificate
     */
    public Certificate engineGetCertificate(String RAlias) {
        if(RAlias == null)
            return null;
        MSCAPIKeyStoreSpi.KeyEntry  keyEntry;
        for(Iterator iterator = certChain.iterator(); iterator.hasNext();) {
        	keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iterator.next();
            if(RAlias.equals(keyEntry.getAlias())) {
                X509Certificate x509certificate[] = keyEntry.getCertificateChain();
                if(x509certificate != null && x509certificate.length > 0)
                     return x509certificate[0];
                return null;
            }
        }
        return null;
    }

    
    /**
     * Gets the creation date of the entry identified by alias
     * @param String the alias name
     * @return Date the creation date of the key entry
     */
    public Date engineGetCreationDate(String RAlias) {
        if(RAlias == null)
            return null;
        return new Date();
    }
    

    /**
     * Assigns the key to the alias
     * @param String the alias name
     * @param Key the key to be associated with the alias
     * @param char[]  the password to protect the key
     * @param Certificate[] the certificate chain for the corresponding public key
     * @throws KeyStoreException this method is not supported for this KeyStore
     */
    public void engineSetKeyEntry(String s, Key key, char ac[], Certificate acertificate[]) throws KeyStoreException {
        throw new KeyStoreException("Method not suported. this keystore is readonly");
    }

    
    /**
     * Assigns the key as byte array to the alias
     * @param String the alias name
     * @param byte[] the key (in protected format) to be associated with the alias
     * @param Certificate[] the certificate chain for the corresponding public key
     * @throws UnsupportedOperationException this method is not supported for this KeyStore
     */
    public void engineSetKeyEntry(String s, byte abyte0[], Certificate acertificate[]) throws KeyStoreException {
        throw new UnsupportedOperationException("Cannot assign the encoded key to the given alias.");
    }

    
    /**
     * Assigns the certificate to the alias
     * @param String the alias name
     * @param Certificate the certificate
     * @throws KeyStoreException this method is not supported for this KeyStore
     */
    public void engineSetCertificateEntry(String s, Certificate certificate) throws KeyStoreException {
        throw new KeyStoreException("Method not suported. this keystore is readonly");
    }

    
    /**
     * Delete the key entry identified by alias
     * @param String the alias name
     * @throws KeyStoreException this method is not supported for this KeyStore
     */
    public void engineDeleteEntry(String s) throws KeyStoreException {
        throw new KeyStoreException("Method not suported. this keystore is readonly");
    }

    /**
     * Gets a list of all the alias names
     * @return Enumeration a enumeration of all the alias names (java.util.Enumeration)
     */
    public Enumeration engineAliases() {
		final Iterator iter = certChain.iterator();
		
		return new Enumeration() {
			
			public boolean hasMoreElements() {
				return iter.hasNext();
			}
			
			public Object nextElement() {
				MSCAPIKeyStoreSpi.KeyEntry  keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iter.next();
				return keyEntry.getAlias();
			}
		};
    }
    
    /**
     * Checks if a given alias is already in use
     * @param String the alias name
     * @return boolean true if the alias is already in use, otherwise false
     */
    public boolean engineContainsAlias(String s) {
        Enumeration enumeration = engineAliases();
        String s1;
        do
        {
            if(!enumeration.hasMoreElements())
                return false;
            s1 = (String)enumeration.nextElement();
        } while (!s1.equals(s));
        return true;
    }
    
    /**
     * Gets the number of the entries in the key store
     * @return int the number of the entries in the key store
     */
    public int engineSize() {
        return certChain.size();
    }
    
    /**
     * Checks if the entry with a given alias is a key entry
     * @param String the alias name
     * @return boolean true if the entry with a given alias is a key entry, otherwise false
     */
    public boolean engineIsKeyEntry(String RAlias) {
        if(RAlias == null)
            return false;
        MSCAPIKeyStoreSpi.KeyEntry  keyEntry;
        for(Iterator iterator = certChain.iterator(); iterator.hasNext();) {
        	keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iterator.next();
        	if(RAlias.equals(keyEntry.getAlias())) {
                if(keyEntry.getPrivateKey() != null) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    /**
     * Checks if the entry with a given alias is a certificate entry
     * @param String the alias name
     * @return boolean true if the entry with a given alias is a certificate entry, otherwise false
     */
    public boolean engineIsCertificateEntry(String s) {
    	MSCAPIKeyStoreSpi.KeyEntry  keyEntry;
        for(Iterator iterator = certChain.iterator(); iterator.hasNext();) {
        	keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iterator.next();
            if(s.equals(keyEntry.getAlias())) {
                if(keyEntry.getPrivateKey() == null) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    

    /**
     * Gets the alias name of the first keystore entry whose certificate matches the given certificate
     * @param Certificate the certificate
     * @return String the alias name of the first keystore entry whose certificate matches the given certificate
     */
    public String engineGetCertificateAlias(Certificate certificate) {
        MSCAPIKeyStoreSpi.KeyEntry  keyEntry;
        for(Iterator iterator = certChain.iterator(); iterator.hasNext();) {
        	keyEntry = (MSCAPIKeyStoreSpi.KeyEntry)iterator.next();
        	if(keyEntry.certChain != null && keyEntry.certChain[0].equals(certificate)) {
                return keyEntry.getAlias();
            }
        }
        return null;
    }
    
    /**
     * Stores this keystore(keystore implemented as readonly it cannot be stored)
     * @param OutputStream is the output stream used to store the keystore data
     * @param char[] the password to generate the keystore integrity check(not used)
     * @throws IOException this method is not supported for this KeyStore
     */
    public void engineStore(OutputStream outputstream, char[] ac) throws IOException, NoSuchAlgorithmException, CertificateException {
        throw new IOException("Method not suported. this keystore is readonly");            
    }


    /**
     * Loads this keystore from the Windows certificate store
     * @param InputStream is the input stream from which the keystore data is loaded
     * @param char[] the password to check the keystore integrity
     * @throws IOException if the keystore input stream or password are not null
     * @throws SecurityException if security manager exists and the specified permission is not permitted
     */
    public void engineLoad(InputStream inputstream, char[] ac) throws IOException, NoSuchAlgorithmException, CertificateException {
        if(inputstream != null && !compatibilityMode)
            throw new IOException("Keystore input stream must be null");
        if(ac != null && !compatibilityMode)
            throw new IOException("Keystore password must be null");
        SecurityManager securitymanager = System.getSecurityManager();
        if(securitymanager != null)
            securitymanager.checkPermission(new SecurityPermission("authProvider.J128MSCAPI"));
        certChain.clear();
        keyStoreSpi.loadKeysOrCertificateChains(getStoreName(), certChain);
    }
    /**
     * Gets the store name
     * @return String the name of the store
     */
    private String getStoreName() {
        return storeName;
    }
}
