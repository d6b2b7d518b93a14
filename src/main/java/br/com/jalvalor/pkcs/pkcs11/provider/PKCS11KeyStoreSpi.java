/*
 * Presents the objects on a PKCS#11 token as a Java KeyStore in which every alias is a query
 * expression rather than a fixed name. QueryConstraintChainParser turns the alias into a
 * constraint chain, and that chain filters key or certificate objects on the token that
 * TokenContext supplies. Reads wrap the matching objects as JCA keys and X509 certificates. Writes
 * turn keys and certificates into attribute templates and create new token objects from them.
 * Listed aliases are expressions rebuilt from each object. A plain substring test for "type:"
 * values in the alias decides whether keys, certificates or both are searched.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredKeyStoreSpi;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.X509CertificateObject;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryBooleanOptionConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryChainBuilder;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChain;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChainParser;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChainParserException;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryEntryTypeConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryLabelConstraint;
import br.com.jalvalor.pkix.x509.X509CertificateImpl;
import br.com.jalvalor.pkix.x509.X509Exception;
import br.com.jalvalor.pkix.x509.X509Extensions;
import br.com.jalvalor.pkix.x509.X509Principal;
import br.com.jalvalor.pkix.x509.extns.X509AuthorityKeyIdentifierExtension;
import br.com.jalvalor.pkix.x509.extns.X509SubjectKeyIdentifierExtension;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;

import org.apache.log4j.Category;

public class PKCS11KeyStoreSpi 
extends StructuredKeyStoreSpi
{
	/**
	 * Most debug messages below are guarded by isDebugEnabled so that the message strings are only
	 * built when debug logging is on.
	 */
	private final static Category cat = Category.getInstance(PKCS11KeyStoreSpi.class.getName());
	
	/**
	 * The only instance state; every lookup asks it for the token again through getToken() instead
	 * of caching a Token.
	 */
	private final TokenContext context;
	
	/**
	 * Lets the caller choose the token context directly; the no-argument form below takes it from
	 * the owning provider instead.
	 */
	public PKCS11KeyStoreSpi(TokenContext context) 
	{
		this.context = context;
    }

	public PKCS11KeyStoreSpi()
	{
		// Casts whatever getProvider() returns to PKCS11Provider and reads that provider's token
		// context.
		PKCS11Provider prov = (PKCS11Provider)this.getProvider();
		this.context = prov.getTokenContext();
	}

	/**
	 * Retorna todas as chaves que satisfaÁam o parametro passado
	 */
	private KeyObject[] getAllKeys(String query)
	throws UnrecoverableKeyException
	{
		// Parse failures are rethrown as UnrecoverableKeyException, so every key lookup that
		// starts from alias text reports a single checked exception type.
		QueryConstraintChain chain;
		try {
			chain = new QueryConstraintChainParser().parse(query);
		} catch (QueryConstraintChainParserException e) {
			throw new UnrecoverableKeyException("Parse error in query string :\""+query+"\" err:"+e.getMessage());
		}
		return getAllKeys(chain);
	}

	/**
	 * Hands the whole chain to the token's key filter; any CryptokiException is wrapped with its
	 * cause kept, so the token error stays visible in the stack trace.
	 */
	private KeyObject[] getAllKeys(QueryConstraintChain chain)
	throws UnrecoverableKeyException
	{
		Token token = context.getToken();
		try{
			KeyObject[] keys = chain.filterKeys(token);
			
			return keys;
		} catch(CryptokiException e)
		{
			UnrecoverableKeyException unrecoverableKeyException = new UnrecoverableKeyException("Error during key search :"+e);
			unrecoverableKeyException.initCause(e);
			throw unrecoverableKeyException;
		}
	}

	/**
	 * An alias that names a private, public or secret key type returns an empty array without
	 * being parsed; any other alias is parsed and searched.
	 */
	public X509CertificateObject[] getAllCertificates(String query)
	throws CryptokiException, QueryConstraintChainParserException
	{
		X509CertificateObject[] result = new X509CertificateObject[0];
		if(!isNotCertificateAlias(query))
		{
			QueryConstraintChain chain = new QueryConstraintChainParser().parse(query);
			result = getAllCertificates(chain);			
		}
		return result;
	}

	public X509CertificateObject[] getAllCertificates(QueryConstraintChain chain)
	throws CryptokiException
	{
		// Keeps only the certificate constraints of the chain, so constraints that apply to keys
		// do not filter certificates out of the search.
		chain = chain.getCertificateConstraintChain();
		Token token = context.getToken();
		X509CertificateObject[] certs = chain.filterCertificates(token);
		if (cat.isDebugEnabled()) cat.debug("getAllCertificates: chain:"+chain+"\n certs.length:"+certs.length);
		return certs;
	}

	/**
	 * The password is not used; the alias must select exactly one key object, and the matching
	 * object is wrapped without reading its key material here.
	 */
	@Override
	public Key engineGetKey(String alias, char [] password) throws NoSuchAlgorithmException, MultipleItemsException, UnrecoverableKeyException 
	{
		// An alias containing "type:certificate" can never name a key, so it is rejected before
		// the token is searched.
		if(isNotKeyEntry(alias))
		{
			throw new UnrecoverableKeyException("It is a certificate  alias \""+alias+"\"");
		}
		
		KeyObject[] keys = getAllKeys(alias);
		if(keys.length == 0)
		{
			throw new UnrecoverableKeyException("No key found  for query \""+alias+"\"");
		}
		if(keys.length > 1)
		{
			// Lists the handle and label of each match in the log so the caller can pick one; a
			// label read failure still logs the handle.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < keys.length; i++) {
				try
				{
					sb.append(" ["+keys[i].getHandle()+",label:"+keys[i].getLabel()+"]");
				}catch(CryptokiException e)
				{
					cat.warn("err retrieving label",e);
					sb.append(" ["+keys[i].getHandle()+",err retrv. label]");
				}
			}
			cat.info("Multiple items : "+ sb);
			// The exception also carries the number of matches; the message asks the caller to
			// narrow the query with an index constraint.
			throw new MultipleItemsException("More than one  key found with query \""+ alias+"\", please  add 'index:num' constraint",keys.length);
		}
		 return createKey(keys[0]);		
	}

	/**
	 * Reads only the attributes that CertificateTranslator declares it needs, then builds the
	 * certificate from them; a failed read or build is logged and yields null rather than an
	 * exception.
	 */
	private X509Certificate createCertificate(X509CertificateObject cert)
	{
		CertificateTranslator translator = new CertificateTranslator();
		Set set = translator.getRequiredAttributes();
		TemplateAttributeMap map;
		try{
			map = cert.getAttributes(set);
		} catch (CryptokiException e)
		{
			e.printStackTrace();
			cat.warn(e);
			return null;
		}
		try
		{
			return new CertificateTranslator().buildCertificate(map, cert);
		} catch(X509Exception e)
		{
			e.printStackTrace();
			cat.warn(e);
			return null;
		}				
	}
	
	/**
	 * Builds a chain that starts from the first certificate matching the alias and walks issuer to
	 * subject through every certificate on the token. It returns null on a parse error, on no
	 * match or on a token error.
	 */
	@Override
	public Certificate [] engineGetCertificateChain(String alias)
	{
		if(cat.isDebugEnabled()) cat.debug("engineGetCertificateChain("+alias+")");
		
		try
		{
			// Aliases that name a key type have no certificate chain, so null is returned before
			// any token access.
			if(isNotCertificateAlias(alias))
			{
				return null;
			}
			QueryConstraintChain chain;
			try {
				chain = new QueryConstraintChainParser().parse(alias);
			} catch (QueryConstraintChainParserException e) {
				cat.warn(e);
				return null;
			}
			List certificates = new ArrayList();
			
			// since all certificates in the key store are used to find the chain, they wont be too many
			// indexing the subjects should help a little
			
			X509CertificateObject[] certs = getAllCertificates(new QueryConstraintChain());
            //chave do map = certificado (subject)
            Map subjectMap = new HashMap();
			
			// Indexes all token certificates by subject, with a set per subject because several
			// certificates (renewals, for example) can share one subject. Certificates with no
			// subject attribute are left out and so can never be chosen as issuers.
			for (int i = 0; i < certs.length; i++) {
				Principal subject = certs[i].getPrincipalAttribute(AttributeType.SUBJECT);
				if(subject != null)
				{
					HashSet sameSubjectSet;
					if(subjectMap.containsKey(subject))
					{
						sameSubjectSet = (HashSet) subjectMap.get(subject);
					}else
					{
						sameSubjectSet  = new HashSet();
						subjectMap.put(subject, sameSubjectSet);	
					}
					sameSubjectSet.add(certs[i]);
					if(cat.isDebugEnabled()) cat.debug("Subject : "+subject);
				}
				
			}
			if (cat.isDebugEnabled()) cat.debug("subjectMap.size()="+subjectMap.size());
			// Only the certificate constraints of the alias choose the starting certificate; the
			// index above is built from an empty chain, so it holds every certificate.
			QueryConstraintChain certChain = chain.getCertificateConstraintChain();
			if (cat.isDebugEnabled()) cat.debug("certChain:"+certChain);
			
			// generate try to form chain as getCertificate 
			X509CertificateObject[] crt = getAllCertificates(certChain);
			cat.debug("crt.length = " + (crt ==null ? -1 : crt.length));

			Principal oldSubject = null;
			Principal nextSubject ;
			if(crt == null || crt.length <= 0)
			{
				return null;
			}else
			{
				// The first match becomes the end of the chain whether or not other certificates
				// also match, and its issuer becomes the first subject to look up.
				certificates.add(createCertificate(crt[0]));				
				nextSubject= crt[0].getPrincipalAttribute(AttributeType.ISSUER);
				oldSubject=crt[0].getPrincipalAttribute(AttributeType.SUBJECT);
				if(cat.isDebugEnabled()) cat.debug("crt[0] = "+crt[0]);
			}
			if(cat.isDebugEnabled()) cat.debug("nextSubject: (" +nextSubject+")");
			// Each pass looks up the issuer of the last added certificate, for example leaf(issuer
			// I), then intermediate(subject I, issuer R), then root(subject R, issuer R). The walk
			// stops when the issuer is not indexed, when no candidate links to the last
			// certificate, or when the issuer equals the previous subject.
			while(nextSubject != null && subjectMap.size() > 0)
			{
				HashSet sameSubjectSet = (HashSet) subjectMap.get(nextSubject);

				if(sameSubjectSet == null || sameSubjectSet.size() == 0)
				{
					break;
				}
				Iterator sameSubjectIterator = sameSubjectSet.iterator();
				boolean wasNextCertFound = false;
				while(sameSubjectIterator.hasNext())
				{
					X509CertificateObject obj = (X509CertificateObject)sameSubjectIterator.next();	
					if (cat.isDebugEnabled()) cat.debug("obj: "+obj);
					if(obj==null) continue;

					if(cat.isDebugEnabled()) cat.debug("getCertificateChain: oldSubject=\""+oldSubject+"\" nextSubject=\""+nextSubject+"\" handle=" + obj.getHandle());
					// With the example above, after the root is added oldSubject and nextSubject
					// are both R, so the walk ends with leaf, intermediate and root instead of
					// adding the self-issued root again and again.
					if (oldSubject != null && oldSubject.equals(nextSubject)){
						// criterio de parada da busca caso algum certificado dentro da cadeia tenha o subjetc igual 
						// igual ao issuer do certificado anterior
						nextSubject = null;
						break;
                    }
                    // recreate certificate in order to verify its signature
                    PKCS11X509Certificate nextCert = (PKCS11X509Certificate)createCertificate(obj);
                    // Candidates are always checked against the last certificate already in the
                    // list, so each added certificate is linked to the one before it.
                    PKCS11X509Certificate lastCert = (PKCS11X509Certificate)certificates.get(certificates.size() - 1);
                    // veriffy Autority Key Identifier and Subject Key Identifier
                    if (!isCertSignedBy(lastCert, nextCert))
                    {
                        continue;
                    }
                    // Only the first candidate that passes the link check is taken; the order of
                    // the other certificates in the subject set decides which one that is.
                    oldSubject = nextSubject;
					nextSubject = obj.getPrincipalAttribute(AttributeType.ISSUER);
					certificates.add(nextCert);
					wasNextCertFound = true;
					break;
				}
				// When no certificate in the issuer's subject set passes the link check, the walk
				// ends with the certificates collected so far.
				if(!wasNextCertFound)
				{
					nextSubject = null;
				}
			}
			if(certificates.size() == 0)
			{
				return null;
			}
			X509Certificate[] res = new X509Certificate[certificates.size()];
			for (int i = 0; i < res.length; i++) {
				res[i] = (PKCS11X509Certificate) certificates.get(i);
			}
			return res;
		}catch(CryptokiException e)
		{
			cat.debug("Falha na leitura da cadeia",e);
			return null;
		}
	}
    

    /**
     * Links two certificates in one of two ways. When the child's authority key identifier and the
     * parent's subject key identifier both carry key ids, the result is only whether the two ids
     * are byte-for-byte equal, and no signature is checked. Otherwise the child's signature is
     * verified with the parent's public key through the "J128" provider.
     */
    private boolean isCertSignedBy(PKCS11X509Certificate lastCert, PKCS11X509Certificate nextCert)
    {
        boolean result = false;
        
        X509Extensions lastCertExtns = lastCert.getExtensions();
        X509Extensions nextCertExtns = nextCert.getExtensions();
        X509AuthorityKeyIdentifierExtension lastAKI = (X509AuthorityKeyIdentifierExtension)lastCertExtns.getExtension(X509AuthorityKeyIdentifierExtension.OID);
        X509SubjectKeyIdentifierExtension nextSKI = (X509SubjectKeyIdentifierExtension)nextCertExtns.getExtension(X509SubjectKeyIdentifierExtension.OID);
        
        // compare key identifiers when both are present, otherwise fall back to verifying the signature
        boolean checkSignature = true;
        // A missing extension on either side leaves checkSignature true, so the code falls back to
        // checking the signature.
        if (lastAKI == null || nextSKI == null)
            result = false;
        else
        {
            byte[] lastKeyId = lastAKI.getKeyId();
            
            byte[] nextKeyId = nextSKI.getKeyId();
            if (lastKeyId == null || nextKeyId == null)  
                result = false;
            else
            {
                // Once both key ids are present, an unequal pair gives false without trying the
                // signature.
                checkSignature = false;
                result = Arrays.equals(lastKeyId, nextKeyId);
            }
            
        }
        
        if(checkSignature)
        {
            try {
                // Any exception from verification, whether a bad signature or a missing provider
                // or algorithm, is swallowed and leaves the result false.
                lastCert.verify(nextCert.getPublicKey(), "J128");
                result = true;
            } catch (Exception e) {
                
            }
        }
        
        return result;
    }

	@Override
	public Certificate engineGetCertificate(String alias)
	{
		// Like getAllCertificates(String), a key-type alias gives null straight away.
		if(isNotCertificateAlias(alias))
		{
			return null;
		}
		X509CertificateObject[] certs;
		try {
			certs = getAllCertificates(alias);
		} catch (QueryConstraintChainParserException e) {
			cat.warn(e);
			e.printStackTrace();
			return null;
		} catch (CryptokiException e) {
			cat.warn(e);
			e.printStackTrace();
			return null;
		}
		
		if(certs.length == 0)
		{
			return null;
		}
		
		// When several certificates match, only the first is returned, unlike engineGetKey, which
		// rejects more than one match.
		return createCertificate(certs[0]);
	}

	@Override
	public Date engineGetCreationDate(String alias) 
	{
		// No creation date is reported; every alias gives null.
		return null;
	}

	/**
	 * Copies each element of the set into a fresh template map; the set must hold
	 * TemplateAttribute objects or the cast fails.
	 */
	private TemplateAttributeMap createMap(Set set)
	{
		Iterator i = set.iterator();
		TemplateAttributeMap map = new TemplateAttributeMap();
		while(i.hasNext())
		{
			map.addAttribute((TemplateAttribute)i.next());
		}
		return map;
	}

	private void reorderCertificates(Certificate [] certs)
	{
		// should reorder in order to place the
		// end certificate first
	}
	
	/**
	 * Writes the certificates first and then the key. The key picks up SUBJECT and ID from the
	 * first certificate's template so that key and certificate share them on the token. The
	 * password is not used.
	 */
	@Override
	public void engineSetKeyEntry(
			String alias, 
			Key key, 
			char [] password, 
			Certificate [] certificates)
	throws KeyStoreException 
	{
		QueryConstraintChain chain;
		try {
			chain = new QueryConstraintChainParser().parse(alias);
		} catch (QueryConstraintChainParserException e) {
			throw new KeyStoreException("Parse error in query string :\""+alias+"\" err:"+e.getMessage());
		} 

		// step 0: make distinction between 
		// certificate entries definition and key entries definitions
		QueryConstraintChain keyChain = chain.getKeyConstraintChain();
		QueryConstraintChain certChain = chain.getCertificateConstraintChain();
		
		// step1: construct certificates on token
		Token token = context.getToken();
		
		// The attributes the alias sets (such as label or token) seed both templates before the
		// key and the certificates add their own.
		TemplateAttributeMap keyMap = createMap(keyChain.getFilledAttributes());
		TemplateAttributeMap certMap = createMap(certChain.getFilledAttributes());
		
		TemplateAttributeMap firstCertMap = null;
		if(certificates != null && 	certificates.length > 0)
		{
			reorderCertificates(certificates);
			
			// The first certificate is stored with every certificate constraint of the alias, and
			// its template is kept for the SUBJECT and ID copy below.
			firstCertMap = setCertificateEntry(certChain,certificates[0]);
			
			// Every later certificate gets a new chain whose only constraints are the TOKEN flag
			// copied from the alias and a label set to the subject's common name.
			for (int i = 1; i < certificates.length; i++) {
				QueryConstraintChain chain2 = new QueryConstraintChain();
				TemplateAttribute attr = certMap.getAttribute(AttributeType.TOKEN);
				if(attr != null)
				{
					chain2.addConstraint(new QueryBooleanOptionConstraint("token",((Boolean)attr.getValue()).toString()));
				}
				X509CertificateImpl certCA;
				try {
					// Certificates that are not already X509CertificateImpl are converted so that
					// the subject's common name can be read for the label.
					certCA = certificates[i] instanceof X509CertificateImpl ? (X509CertificateImpl)certificates[i]
							: new X509CertificateImpl((X509Certificate)certificates[i]);
				} catch (X509Exception e) {
					throw new KeyStoreException("Error converting certificate :" + e);
				}
				chain2.addConstraint(new QueryLabelConstraint(certCA.getSubject().getFirst(X509Principal.COMMON_NAME)));
				setCertificateEntry(chain2,certCA);
					
			}
		}
		
		// Without certificates firstCertMap stays null, and the key template gets no SUBJECT or ID
		// from a certificate.
		if(firstCertMap != null)
		{
			// copy subject and id from the first certificate map
			TemplateAttribute attr = firstCertMap.getAttribute(AttributeType.SUBJECT);
			if(attr != null)
			{
				keyMap.addAttribute(attr);				
			}
			
			attr = firstCertMap.getAttribute(AttributeType.ID);
			if(attr != null)
			{
				keyMap.addAttribute(attr);				
			}
		}
		// A key that already lives on the token is not created again; only its subject and id are
		// updated. Without certificates those two attributes are absent, and the failure is
		// reported as a KeyStoreException by the catch below.
		if (key instanceof PKCS11PrivateKey) {
			try {
				PrivateKeyObject prvKeyObj = ((PKCS11PrivateKey) key).getPrivateKeyObject();
				prvKeyObj.setSubject(new X509Principal((byte[]) keyMap.getAttribute(AttributeType.SUBJECT).getValue()));
				prvKeyObj.setIdentifier((byte[]) keyMap.getAttribute(AttributeType.ID).getValue());
			} catch (Exception e) {
				throw new KeyStoreException("Error updating PrivateKey and PublicKey on Token: "+ e.getMessage());				
			}			
		} else {
			KeyTranslator translator;
			try {
				// A KeyTranslator is chosen by the key's algorithm name, and it adds that key's
				// attributes to the template.
				translator = KeyTranslator.getInstance(key.getAlgorithm());
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException("Error retrieving key translator for algorithm \"" + key.getAlgorithm()+"\" :"+e);
			}
			
			// step2: set  attributes according to Key
			try {
				translator.buildAttributeTemplate(key, keyMap);
				// The PRIVATE flag is set to true for private keys only; other keys keep whatever
				// the template already holds.
				if (key instanceof PrivateKey)
					keyMap.addAttribute(AttributeType.PRIVATE, Boolean.TRUE);
			} catch (NoSuchAlgorithmException e) {
				throw new KeyStoreException("Error build template attributes :"+e);			
			} catch (NoSuchProviderException e) {
				throw new KeyStoreException("Error build template attributes :"+e);			
			}
			
			// create the keyObject on token
			try{
				 token.getObjectStore().createObject(keyMap);
			} catch(CryptokiException e){
				e.printStackTrace();
				throw new KeyStoreException("Error creating key :"+e,e);
			}
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] encryptedKey, Certificate[] certificates) throws KeyStoreException 
	{
		// Only keys given as Key objects can be stored; pre-encrypted key bytes are always
		// refused.
		throw new KeyStoreException("This KeyStoreSpi does not accept encrypted keys");
	}

	/**
	 * Builds a certificate template from the chain's certificate constraints plus the attributes
	 * CertificateTranslator derives from the certificate, then creates a token object from it. The
	 * template is returned so that engineSetKeyEntry can copy SUBJECT and ID from it.
	 */
	private TemplateAttributeMap setCertificateEntry(QueryConstraintChain chain, Certificate cert) throws KeyStoreException 
	{
		Token token = context.getToken();
		Set set = chain.getCertificateConstraintChain().getFilledAttributes();
		TemplateAttributeMap map = createMap(set);
		try {
			new CertificateTranslator().buildTemplateAttributeMap((X509Certificate)cert, map);
		} catch (CertificateEncodingException e) {
			throw new KeyStoreException("Could not encode certificate:"+e);
		}
		try {
			// The created object is not used further; the call is made for its side effect on the
			// token.
			X509CertificateObject  obj = (X509CertificateObject) token.getObjectStore().createObject(map);
		} catch (CryptokiException e) {
			e.printStackTrace();
			KeyStoreException kse = new KeyStoreException("Error creating certificate :"+e); 
			kse.initCause(e);
			throw kse;
			
		}
		return map;
	}
	
	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException 
	{
		QueryConstraintChain chain;
		try {
			chain = new QueryConstraintChainParser().parse(alias);
		} catch (QueryConstraintChainParserException e) {
			throw new KeyStoreException("Parse error in query string :\""+alias+"\" err:"+e.getMessage());
		} 
		setCertificateEntry(chain, cert);	
	}

	/**
	 * Removes every key and every certificate that the alias matches, not just one entry. Keys are
	 * removed first, and a removal failure stops the loop, leaving earlier removals in place.
	 */
	@Override
	public void engineDeleteEntry(String alias)
	throws KeyStoreException
	{
		QueryConstraintChain chain;
		try {
			chain = new QueryConstraintChainParser().parse(alias);
		} catch (QueryConstraintChainParserException e) {
			throw new KeyStoreException("Error during alias parse:"+e);
		}
		
		// delete all keys
		KeyObject[] keys = new KeyObject[0];
		try
		{
			// An alias with "type:certificate" skips the key search, so only certificates are
			// removed.
			if(!isNotKeyEntry(alias))
			{
				keys = getAllKeys(chain);
			}
		}catch(UnrecoverableKeyException e)
		{
			cat.warn(e);
			throw new KeyStoreException("Exception occured during key search:"+e,e);
		}
		try{
			cat.info("deleting "+keys.length+" keys");
			for (int i = 0; i < keys.length; i++) {
				cat.info("removing key "+keys[i]);
				keys[i].remove();
			}
		}catch(CryptokiException e)
		{
			throw new KeyStoreException("Exception occured during key  removal:"+e,e);
		}

		// delete all certificates
		// FIXME should only delete certificates that
		// were not included in the trusted chain
		X509CertificateObject[] certs = new X509CertificateObject[0];
		try
		{
			// An alias naming a key type skips the certificate search, so only keys are removed.
			if( !isNotCertificateAlias(alias))
			{
				certs = getAllCertificates(chain);
			}
		}catch(CryptokiException e)
		{
			cat.warn(e);
			throw new KeyStoreException("Exception ocurred during certificate search:"+e,e);
		}
		try
		{
			cat.info("deleting "+certs.length+" certs");
			for (int i = 0; i < certs.length; i++) {
				cat.info("removing certificate:"+certs[i]);
				certs[i].remove();
			}
		}catch(CryptokiException e)
		{
			throw new KeyStoreException("Exception ocurred during certificate removal:"+e,e);
		}
	}

	/**
	 * Each alias is an expression that QueryChainBuilder rebuilds from one object, with keys
	 * listed before certificates. A failed read yields an empty list for that kind, and an object
	 * whose expression cannot be built is skipped.
	 */
	@Override
	public Enumeration engineAliases() 
	{
		Vector v = new Vector();
		KeyObject[] keys;
		try{
			keys = getAllKeys(new QueryConstraintChain());
			cat.info("engineAliases:"+keys.length+" keys found");
		}catch (UnrecoverableKeyException e) {
			cat.error("error reading keys",e);
			keys = new KeyObject[0];
		}
		X509CertificateObject[] certs;
		try{
			certs = getAllCertificates(new QueryConstraintChain());
			cat.info("engineAliases:"+certs.length+" certs found");
		}catch(CryptokiException e)
		{
			cat.error("error reading certs",e);
			certs = new X509CertificateObject[0];			
		}
		// Both arrays are merged so that one loop can build expressions for keys and certificates
		// alike.
		CryptokiObject[] objs = new CryptokiObject[keys.length+certs.length];
		System.arraycopy(keys,0,objs,0,keys.length);
		System.arraycopy(certs,0,objs,keys.length,certs.length);
		
		for (int i = 0; i < objs.length; i++) {
			QueryConstraintChain chain;
			try {
				chain = new QueryChainBuilder().build(objs[i]);
			} catch (CryptokiException e) {
				cat.error("error build chain",e);
				continue;
			}
			v.add(chain.getExpression());
		}		
		return v.elements();
	}

	/**
	 * Tries keys first and returns true on any key match. A parse or token error during the key
	 * search returns false at once, without trying certificates.
	 */
	@Override
	public boolean engineContainsAlias(String alias) {
	
		try{
			if(!isNotKeyEntry(alias))
			{
				if(getAllKeys(alias).length > 0)
				{
					return true;	
				}
			}
		}catch(UnrecoverableKeyException e)
		{
			cat.error("error verifying alias",e);
			return false;
		}
		try{
			return !isNotCertificateAlias(alias) && (getAllCertificates(alias).length > 0);
		}catch(CryptokiException e)
		{
			cat.warn("Error retrieving certificates", e);
		}catch(QueryConstraintChainParserException e)
		{
			cat.warn("Error retrieving certificates", e);
		}
		return false;
	}

	/**
	 * Counts every key object and every certificate object, so a key and its certificate count as
	 * two. A search that fails adds zero.
	 */
	@Override
	public int engineSize() 
	{
		
		int total = 0;
		try{
			KeyObject[] keys = getAllKeys(new QueryConstraintChain());
			total+=keys.length;
		}catch (UnrecoverableKeyException e)
		{
			cat.error("error retrieving store size",e);
		}
		try{
			X509CertificateObject[] objs = getAllCertificates(new QueryConstraintChain());
			total+=objs.length;
		}catch(CryptokiException e)
		{
			cat.warn(e);
		}
		return total;
	}
	
	
	
	@Override
	public boolean engineIsKeyEntry(String alias)
	{
		KeyObject[] objs;
		try{
			if(isNotKeyEntry(alias))
			{
				return false;
			}
			objs = getAllKeys(alias);
			if(cat.isDebugEnabled()) cat.debug("engineIsKeyEntry: objs.length:"+objs.length);
		}catch (UnrecoverableKeyException e) {
			cat.error("error checking entry type",e);
			return false;
		}
		return objs.length  > 0;
	}
	
	/**
	 * A plain substring test anywhere in the alias text, not a check of the parsed constraints.
	 */
	private boolean isNotKeyEntry(String alias)
	{
		return alias.contains("type:certificate");
	}

	@Override
	public boolean engineIsCertificateEntry(String alias)
	{
		try{
			if(isNotCertificateAlias(alias))
			{
				return false;
			}
			// Any number of matches greater than zero counts as a certificate entry; errors are
			// logged and give false.
			X509CertificateObject[] objs = getAllCertificates(alias);
			if(cat.isDebugEnabled()) cat.debug("engineIsCertificateEntry: objs.length:"+objs.length);	
			if(objs.length <= 0)
			{
				return false;
			}
			return true;
		}catch(CryptokiException e)
		{
			cat.warn("Error retrieving certificates", e);
		} catch (QueryConstraintChainParserException e) {
			cat.warn("Error retrieving certificates", e);
		}
		return false;
	}
	
	/**
	 * Returns true when the alias text contains any of the three key-type values; like
	 * isNotKeyEntry, this is a substring test on the raw alias.
	 */
	private boolean isNotCertificateAlias(String alias)
	{
		boolean result = false;
        
		if (alias.contains("type:private"))
            result = true;
        else if (alias.contains("type:public"))
            result = true;
        else if (alias.contains("type:secret"))
            result = true;
        
        return result;
	}
	
	@Override
	public String engineGetCertificateAlias(Certificate certificate)
	{
		if(!(certificate instanceof X509Certificate))
		{
			return null;
		}
		X509Certificate cert = (X509Certificate) certificate;
		// Looks the certificate up by issuer and serial, with the serial written in hex, so serial
		// 255 becomes "serial:0xff".
		String certAlias = "issuer:\"" + cert.getIssuerDN() + "\",serial:0x" + cert.getSerialNumber().toString(16);
		X509CertificateObject[] certs;
		try{
			certs = getAllCertificates(certAlias);
		}catch(Exception e)
		{
			cat.warn("could not find certificate for " + certAlias);
			return null;
		}
		if(certs.length == 0)
		{
			return null;
		}
		QueryConstraintChain chain;
		try {
			// The alias returned is rebuilt from the token object found, so it follows the
			// object's attributes rather than the certificate passed in.
			chain = new QueryChainBuilder().build(certs[0]);
		} catch (CryptokiException e) {
			cat.error("error build chain",e);
			return null;
		}
		return chain.getExpression();
	}

	@Override
	public void engineStore(OutputStream os, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
	}

	@Override
	public void engineLoad(InputStream is, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
	}

	/**
	 * The object's key type decides the wrapper class, and the cast to the matching object class
	 * must hold for that type.
	 */
	private static Key createKey(KeyObject kobj)
	{
		// 2 = public key, 3 = private key, anything else is treated as a secret key
		switch(kobj.getKeyType().getType())
		{
			case 2: 
				return new PKCS11PublicKey((PublicKeyObject) kobj);
			case 3: 
				return new PKCS11PrivateKey((PrivateKeyObject) kobj);
			default:
				return new PKCS11SecretKey((SecretKeyObject) kobj);
		}
	}

	/**
	 * Returns a new chain holding every constraint except entry-type constraints, in the same
	 * order; the chain passed in is not changed.
	 */
	private QueryConstraintChain removeTypeConstraint(QueryConstraintChain chain)
	{
		QueryConstraintChain newChain = new QueryConstraintChain();
		QueryConstraint[] chainArray = chain.getConstraints();
		for (int i = 0; i < chainArray.length; i++) {
			if(!(chainArray[i] instanceof QueryEntryTypeConstraint))
			{
				newChain.addConstraint(chainArray[i]);
			}
		}
		return newChain;
	}
	
    /**
     * Tests whether a private and a public key form a pair. It first signs "test" with SHA1withRSA
     * under the token provider and verifies the signature under "J128". If that throws, it
     * encrypts under "J128" and decrypts on the token, then compares the bytes. It returns false
     * only when neither test succeeds.
     */
    private static boolean corresponds(String tokenProvider, PrivateKey priv, PublicKey pub)
    {
        try {
            Signature sig = CryptoFactory.getFactory().createSignature("SHA1withRSA", tokenProvider);
            sig.initSign(priv);
            sig.update("test".getBytes());
            byte [] sigRes = sig.sign();
            
            sig = CryptoFactory.getFactory().createSignature("SHA1withRSA", "J128");
            sig.initVerify(pub);
            sig.update("test".getBytes());
            return sig.verify(sigRes);
        }catch(Exception e)
        {
        }
        // try a encryption of "test" using public key and
        // a decryption using private key
        try{
        
        // Reached only when the signature test threw an exception; a signature that merely fails
        // to verify has already returned false.
        Cipher cipher = CryptoFactory.getFactory().createCipher("RSA", "J128");
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        cipher.update("test".getBytes());
        byte [] encRes = cipher.doFinal();
        
        cipher = CryptoFactory.getFactory().createCipher("RSA", tokenProvider);
        cipher.init(Cipher.DECRYPT_MODE,priv);
        cipher.update(encRes);
        byte [] decRes = cipher.doFinal();
        
       return Arrays.equals(decRes,"test".getBytes());
        }catch(Exception e)
        {
        
        }
        return false;
    }
    
	/**
	 * Returns the context chosen at construction, which every token lookup in this class uses.
	 */
	public TokenContext getTokenContext() 
	{
		return context;
	}
}
