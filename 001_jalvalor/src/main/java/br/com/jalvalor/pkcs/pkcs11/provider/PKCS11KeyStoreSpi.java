package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredKeyStoreSpi;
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
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChain;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChainParser;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChainParserException;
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

import org.apache.log4j.Category;

public class PKCS11KeyStoreSpi extends StructuredKeyStoreSpi {

    private final static Category LOGGER;

    private final TokenContext tokenContext;

    static {
    	LOGGER = Category.getInstance(PKCS11KeyStoreSpi.class.getName());
    }


    /**
     * Builds a PKCS11KeyStoreSpi using the given token context.
     */
    public PKCS11KeyStoreSpi(TokenContext token) {
        this.tokenContext = token;
    }

    /**
     * Builds a PKCS11KeyStoreSpi using PKCS11Provider's token
     *
     */
    public PKCS11KeyStoreSpi() {
        this.tokenContext = ((PKCS11Provider)getProvider()).getTokenContext();
    }


    private KeyObject[] findKeys(String query)
        throws UnrecoverableKeyException {

        QueryConstraintChain chain = null;
        try {
            QueryConstraintChainParser parser
                = new QueryConstraintChainParser();
            chain = parser.parse(query);
        } catch (QueryConstraintChainParserException ex) {
            throw new UnrecoverableKeyException
                ("Parse error in query string :\"" + query + "\" err:"
                 + ex.getMessage());
        }
        return filterKeys(chain);
    }



    private KeyObject[] filterKeys(QueryConstraintChain chain)
        throws UnrecoverableKeyException {

        Token token = tokenContext.getToken();

        try {
            return chain.filterKeys(token);
        } catch (CryptokiException ex) {
            throw new UnrecoverableKeyException
                ("Error during key search :" + ex);
        }
    }



    public X509CertificateObject[] getAllCertificates(String query)
        throws CryptokiException, QueryConstraintChainParserException
    {
        QueryConstraintChainParser parser = new QueryConstraintChainParser();

        return getAllCertificates( parser.parse(query) );
    }

    public X509CertificateObject[] getAllCertificates(
            QueryConstraintChain chain)
            throws CryptokiException {

        chain = chain.getCertificateConstraintChain();

        X509CertificateObject[] certs =
            chain.filterCertificates(tokenContext.getToken());


        if (LOGGER.isDebugEnabled())
            LOGGER.debug("getAllCertificates: chain:" + chain + "\n"
                    + " certs.length:" + certs.length);

        return certs;
    }


    /**
     * Returns the key matching the given alias query.
     *
     * @param alias the alias query
     * @param password ignored
     *
     * @return the requested key
     *
     * @exception MultipleItemsException if more than one key matches
     * @exception UnrecoverableKeyException if the query cannot be parsed,
     * the search fails or no key matches
     */
    public Key engineGetKey(String alias, char[] password)
        throws NoSuchAlgorithmException, MultipleItemsException,
    UnrecoverableKeyException  {

        KeyObject[] objs = findKeys(alias);

        if (objs.length == 0)
            throw new UnrecoverableKeyException
            ("No key found  for query \"" + alias + "\"");

        if (objs.length > 1) {

            StringBuffer s = new StringBuffer();
            for (int i=0; i < objs.length; i++) {
                try {
                    s.append(" [" + objs[i].getHandle()
                            + ",label:" + objs[ i ].getLabel() + "]");
                } catch (CryptokiException ex) {
                    LOGGER.warn("err retrieving label", ex);
                    s.append(" [" + objs[i].getHandle()
                             + ",err retrv. label]");
                }
            }
            LOGGER.info("Multiple items : " + s);
            throw new MultipleItemsException
            ("More than one  key found with query \"" + alias + "\", please "
                    + " add 'index:num' constraint",
                    objs.length);
        }

        return PKCS11KeyStoreSpi.wrapKey(objs[0]);
    }


    private X509Certificate toX509Certificate(X509CertificateObject obj) {

        Set attrs = new CertificateTranslator().getRequiredAttributes();

        TemplateAttributeMap map = null;


        try {
            map = obj.getAttributes(attrs);
        } catch (CryptokiException ex) {
            LOGGER.warn(ex);
            return null;
        }


        X509Certificate crt = null;

        try {
            crt = new CertificateTranslator().buildCertificate(map, obj);
        } catch (X509Exception ex) {
            LOGGER.warn(ex);
            return null;
        }

        return crt;
    }

    /**
     * Returns the certificate chain associated with the given alias.
     *
     * @param alias the alias name
     *
     * @return the certificate chain (ordered with the user's certificate first
     * and the root certificate authority last), or null if the given alias
     * does not exist or does not contain a certificate chain
     */
    public Certificate[] engineGetCertificateChain(String alias) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("engineGetCertificateChain(" + alias + ")");

        QueryConstraintChain chain;
        try {
            chain = new QueryConstraintChainParser().parse(alias);
        } catch (QueryConstraintChainParserException ex) {
            LOGGER.warn(ex);
            return null;
        }

        List lchain = new ArrayList();

        try {
            // Get ALL certificates, used for searching issuers
            X509CertificateObject[] crt = getAllCertificates(
                    new QueryConstraintChain() );
            // Build HashMap grouping certificates by subject
            Map subjectMap = new HashMap();
            for(int i=0;i < crt.length; i++) {
                Principal subject = crt[i]
                                      .getPrincipalAttribute(AttributeType.SUBJECT);
                if (subject != null) {
                    HashSet subjectSet = null;
                    if(subjectMap.containsKey(subject))
                        subjectSet = (HashSet)subjectMap.get(subject);
                    else {
                        subjectSet = new HashSet();
                        subjectMap.put(subject,subjectSet);
                    }
                    subjectSet.add(crt[i]);
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Subject : " + subject);
                }
            }
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("subjectMap.size()="
                        + subjectMap.size());

            QueryConstraintChain certChain
            = chain.getCertificateConstraintChain();

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("certChain:" + certChain);


            // retrieves the matching certificates; the first one starts the chain
            crt = getAllCertificates(certChain);

            LOGGER.debug("crt.length = "
                    + (crt == null ? -1 : crt.length));

            // If there is no certificate found, returns null
            if ( ! (crt == null || crt.length <= 0)) {


                lchain.add(toX509Certificate(crt[0]));
                Principal nextSubject = crt[0].getPrincipalAttribute(AttributeType.ISSUER);
                Principal newSubject = crt[0].getPrincipalAttribute(AttributeType.SUBJECT);

                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("crt[0] = " + crt[0]);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("nextSubject: (" + nextSubject + ")");



                while ( nextSubject != null && subjectMap.size() > 0) {

                    HashSet subjectKeys = (HashSet)subjectMap.get(nextSubject);

                    if(subjectKeys == null || subjectKeys.size() == 0)
                        break;

                    boolean found = false;
                    for (Iterator i = subjectKeys.iterator(); i.hasNext(); ) {

                        X509CertificateObject obj
                        = (X509CertificateObject)i.next();

                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("obj: " + obj);

                        if (obj == null) continue;


                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("getCertificateChain: oldSubject=\"" + newSubject +"\" "
                                    + "nextSubject=\"" + nextSubject+ "\" handle="
                                    + obj.getHandle());
                        }

                        // self-signed certificate reached
                        if (newSubject != null && newSubject.equals(nextSubject)) {
                            nextSubject = null;
                            break;
                        }

                        // create X509Certificate
                        PKCS11X509Certificate lastCert
                        = (PKCS11X509Certificate)lchain.get(
                                lchain.size()-1 );
                        PKCS11X509Certificate newCert
                        = ((PKCS11X509Certificate)
                                toX509Certificate( obj ));

                        if (isIssuerOf( lastCert,newCert )) {
                            newSubject = nextSubject;
                            nextSubject = ((X509CertificateObject)obj)
                            .getPrincipalAttribute(AttributeType.ISSUER);
                            lchain.add(newCert);
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        nextSubject = null;
                }




                // If lchain is empty, returns null
                if (lchain.size() == 0) return null;

                // Convert the chain to an Array and Returns it
                X509Certificate[] carray
                = new X509Certificate[lchain.size()];

                for (int i=0; i < carray.length; i++)
                    carray[i] = (PKCS11X509Certificate)lchain.get(i);

                return carray;

            } else return null;
        } catch (CryptokiException e) {
            LOGGER.debug("Falha na leitura da cadeia", e);
            return null;
        }
    }

    private boolean isIssuerOf(PKCS11X509Certificate issuer,
            PKCS11X509Certificate cert) {
        boolean isIssuer = false;
        X509Extensions issuerExtns = issuer.getExtensions();
        X509Extensions certExtns = cert.getExtensions();
        X509AuthorityKeyIdentifierExtension akid
        = (X509AuthorityKeyIdentifierExtension)
        issuerExtns.getExtension(X509AuthorityKeyIdentifierExtension.OID);
        X509SubjectKeyIdentifierExtension skid
        = (X509SubjectKeyIdentifierExtension)
        certExtns.getExtension(X509SubjectKeyIdentifierExtension.OID);
        boolean retest = true;
        if (akid != null && skid != null) {

            byte[] aKeyId = akid.getKeyId();
            byte[] sKeyId = skid.getKeyId();

            if( aKeyId != null && sKeyId != null) {
                retest = false;
                isIssuer = Arrays.equals( aKeyId, sKeyId );
            }
        }



        if (retest) {
            try {
                // Checks the signature.
                issuer.verify(cert.getPublicKey(), "J128");
                isIssuer = true;
            } catch (Exception e) {
                // Signature does not verify with that public key.
            }
        }
        return isIssuer;
    }



    /**
     * Returns the certificate associated with the given alias.
     *
     * <p>If more than one certificate matches, the first one is returned.
     *
     * @param alias the alias name
     *
     * @return the certificate, or null if the given alias does not exist or
     * does not contain a certificate.
     */
    public Certificate engineGetCertificate(String alias) {

        X509CertificateObject[] objs;
        try {
            objs = getAllCertificates(alias);
        } catch (QueryConstraintChainParserException ex) {
            LOGGER.warn(ex);
            return null;
        } catch (CryptokiException ex) {
            LOGGER.warn(ex);
            return null;
        }

        if (objs.length == 0) return null;

        X509CertificateObject obj = objs[0];

        return toX509Certificate(obj);
    }



    /**
     * Returns the creation date of the entry identified by the given alias.
     *
     * @param alias the alias name
     *
     * @return always null
     */
    public Date engineGetCreationDate(String alias) {

        // Not yet implemented
        return null;
    }





    private TemplateAttributeMap toAttributeMap(Set set) {
        Iterator iter = set.iterator();
        TemplateAttributeMap m = new TemplateAttributeMap();
        while (iter.hasNext())
            m.addAttribute( (TemplateAttribute) iter.next());
        return m;
    }



    private void checkSubjects(Certificate[] chain) {
        //** TBD**//
    }

    /**
     * Assigns the given key to the given alias.
     *
     * <p>If a certificate chain is given, its certificates are stored first
     * and the subject and id of the first one are set on the key.
     *
     * @param alias the alias name
     * @param key the key to be associated with the alias
     * @param password ignored
     * @param chain the certificate chain for the corresponding public
     * key, may be null
     *
     * @exception KeyStoreException if this operation fails
     */

    public void engineSetKeyEntry(String alias, Key key, char[] password,
            Certificate[] chain)
        throws KeyStoreException {
        QueryConstraintChain qchain = null;

        try {
            QueryConstraintChainParser parser
                = new QueryConstraintChainParser();
            qchain = parser.parse(alias);
        } catch (QueryConstraintChainParserException ex) {
            throw new KeyStoreException
                ("Parse error in query string :\"" + alias + "\" err:"
                 + ex.getMessage());
        }

        QueryConstraintChain keyChain = qchain.getKeyConstraintChain();



        QueryConstraintChain certChain
            = qchain.getCertificateConstraintChain();

        Token token = tokenContext.getToken();

        TemplateAttributeMap keyAttrs
        = toAttributeMap(keyChain.getFilledAttributes());
        TemplateAttributeMap certAttrs
        = toAttributeMap(certChain.getFilledAttributes());


        TemplateAttributeMap certObj = null;

        if (chain != null && chain.length > 0) {
            checkSubjects(chain);
            // Stores the first certificate, the one that corresponds to the key
            certObj = storeCertificate( certChain, chain[0] );
            /* Stores the Certificate Authorities chain */
            for (int i=1; i < chain.length; i++) {
                QueryConstraintChain subChain = new QueryConstraintChain();
                TemplateAttribute a = certAttrs.getAttribute(AttributeType.TOKEN);
                if (a != null) {
                    subChain.addConstraint( new QueryBooleanOptionConstraint
                            ("token", ((Boolean)a.getValue()).toString()  ));
                }
                X509Certificate c = (X509Certificate)chain[i];
                try {
                    subChain.addConstraint(new QueryLabelConstraint ( new X509Principal(
                            c.getSubjectX500Principal().getEncoded())
                            .getFirst(X509Principal.COMMON_NAME) ));
                } catch (Exception ex) {
                    throw new KeyStoreException("Could not read certificate subject:" + ex);
                }
                storeCertificate(subChain, c);
            }



        }

        if (certObj != null) {
            TemplateAttribute a = certObj.getAttribute(AttributeType.SUBJECT);
            if (a != null)
                keyAttrs.addAttribute(a);
            a = certObj.getAttribute(AttributeType.ID);
            if (a != null)
                keyAttrs.addAttribute(a);
        }


        if (key instanceof PKCS11PrivateKey) {
            try {
                PrivateKeyObject pOObj
                = ((PKCS11PrivateKey)key).getPrivateKeyObject();
                pOObj.setSubject(new X509Principal((byte[]) keyAttrs.getAttribute(AttributeType.SUBJECT).getValue()));
                pOObj.setIdentifier((byte[])keyAttrs.getAttribute(AttributeType.ID).getValue());
            } catch (Exception ex) {
                throw new KeyStoreException("Error updating PrivateKey and "
                        + "PublicKey on Token: "
                        + ex.getMessage());
            }
        }
        else {

            KeyTranslator translator = null;
            try {
                translator = KeyTranslator.getInstance(key.getAlgorithm());
            } catch (NoSuchAlgorithmException ex) {
                throw new KeyStoreException("Error retrieving key translator "
                        + "for algorithm \"" + key.getAlgorithm() + "\" :"
                        + ex);
            }
            try {
                translator.buildAttributeTemplate(key, keyAttrs);
            } catch (NoSuchAlgorithmException ex) {
                throw new KeyStoreException("Error build template attributes "
                        + ":" + ex);
            } catch (NoSuchProviderException ex) {
                throw new KeyStoreException("Error build template attributes "
                        + ":" + ex);
            }
            try {
                token.getObjectStore().createObject(keyAttrs);
            } catch (CryptokiException ex) {
                ex.printStackTrace();
                throw new KeyStoreException("Error creating key :" + ex);
            }

        }

    }


    /**
     * Not supported: protected keys cannot be stored.
     *
     * @param alias the alias name
     * @param key the key (in protected format)
     * @param chain the certificate chain
     *
     * @exception KeyStoreException always
     */
    public void engineSetKeyEntry(String alias, byte[] key,
            Certificate[] chain)
        throws KeyStoreException {

        throw new KeyStoreException
            ("This KeyStoreSpi does not accept encrypted keys");
    }


    private TemplateAttributeMap storeCertificate(QueryConstraintChain certChain,
            Certificate cert)
            throws KeyStoreException {
        Token token = tokenContext.getToken();
        TemplateAttributeMap map = null;
        map = toAttributeMap(certChain.getCertificateConstraintChain().getFilledAttributes());
        try {
            new CertificateTranslator()
            .buildTemplateAttributeMap( (X509Certificate)cert,
                    map);
        } catch (CertificateEncodingException ex) {
            throw new KeyStoreException("Could not encode certificate:" + ex);
        }

        X509CertificateObject certObj = null;
        try {
            certObj = (X509CertificateObject)
            token.getObjectStore().createObject(map);
        } catch (CryptokiException ex) {
            KeyStoreException kex = new KeyStoreException
            ("Error creating certificate :" + ex);
            kex.initCause(ex);
            throw kex;
        }
        return map;

    }


    /**
     * Assigns the given certificate to the given alias.
     *
     * @param alias the alias name
     * @param cert the certificate
     *
     * @exception KeyStoreException if this operation fails
     */


    public void engineSetCertificateEntry(String alias, Certificate cert)
        throws KeyStoreException {

        QueryConstraintChain qchain = null;

        try {
            QueryConstraintChainParser parser
                = new QueryConstraintChainParser();
            qchain = parser.parse(alias);
        } catch (QueryConstraintChainParserException ex) {
            throw new KeyStoreException
                ("Parse error in query string :\"" + alias + "\" err:"
                 + ex.getMessage());
        }

        storeCertificate(qchain,cert);
    }

    /**
     * Deletes the keys and certificates matching the given alias from this keystore.
     *
     * @param alias the alias name
     *
     * @exception KeyStoreException if the entry cannot be removed.
     */
    public void engineDeleteEntry(String alias)
        throws KeyStoreException {

        QueryConstraintChain qchain = null;
        QueryConstraintChainParser parser
            = new QueryConstraintChainParser();

        try {
            qchain = parser.parse(alias);
        } catch (QueryConstraintChainParserException ex) {
            throw new KeyStoreException("Error during alias parse:" + ex);
        }

        KeyObject[] objs = null;

        try {
            objs = filterKeys(qchain);
        } catch (UnrecoverableKeyException ex) {
            LOGGER.warn(ex);
            throw new KeyStoreException("Exception occured during key search:" + ex);
        }

        try {
            LOGGER.info("deleting " + objs.length + " keys");
            for (int i = 0;i < objs.length; i++) {
                LOGGER.info("removing key " + objs[i]);
                objs[i].remove();
            }
        } catch (CryptokiException ex) {
            throw new KeyStoreException
                ("Exception occured during key "
                 + " removal:" + ex);
        }


        X509CertificateObject[] crtObjs = null;


        try {
            crtObjs = getAllCertificates(qchain);
        } catch (CryptokiException ex) {
            LOGGER.warn(ex);
            throw new KeyStoreException("Exception ocurred during certificate search:" + ex);
        }

        try {
            LOGGER.info("deleting " + crtObjs.length + " certs");
            for (int i=0;i < crtObjs.length; i++) {
                LOGGER.info("removing certificate:" + crtObjs[i]);
                crtObjs[i].remove();
            }
        } catch (CryptokiException ex) {
            throw new KeyStoreException
                ("Exception ocurred during "
                 + "certificate removal:" + ex);
        }
    }

    /**
     * Lists all the alias names of this keystore.
     *
     * @return enumeration of the alias names
     */
    public Enumeration engineAliases() {

        Vector v = new Vector();

        QueryConstraintChain chain = null;

        KeyObject[] keys = null;
        try {
            keys = filterKeys(new QueryConstraintChain());
            LOGGER.info("engineAliases:" + keys.length + " keys found");
        } catch (UnrecoverableKeyException ex) {
            LOGGER.error("error reading keys",ex);
            keys = new KeyObject[0];
        }

        X509CertificateObject[] certs = null;
        try {
            certs = getAllCertificates
                (new QueryConstraintChain());
            LOGGER.info("engineAliases:" + certs.length + " certs found");
        } catch (CryptokiException ex) {
            LOGGER.error("error reading certs",ex);
            certs = new X509CertificateObject[0];
        }

        CryptokiObject[] keysAndCerts = new CryptokiObject[keys.length
            + certs.length];

        System.arraycopy(keys,0,keysAndCerts,0,keys.length);
        System.arraycopy(certs,0,keysAndCerts,keys.length,certs.length);

        for (int i=0; i < keysAndCerts.length; i++) {



            try {
                chain = new QueryChainBuilder().build(keysAndCerts[i]);
            } catch (CryptokiException ex) {
                LOGGER.error("error build chain", ex);
                continue;
            }

            v.add(chain.getExpression());
        }

        return v.elements();
    }

    /**
     * Checks if the given alias exists in this keystore.
     *
     * @param alias the alias name
     *
     * @return true if the alias exists, false otherwise
     */
    public boolean engineContainsAlias(String alias) {


        boolean contains = false;

        KeyObject[] keyObjs = null;
        try {
            keyObjs = findKeys(alias);
            if (keyObjs.length > 0) return true;
        } catch (UnrecoverableKeyException ex) {
            LOGGER.error("error verifying alias", ex);
            return false;
        }

        X509CertificateObject[] certObjs;
        try {
            certObjs = getAllCertificates(alias);
            if (certObjs.length > 0) contains = true;
        } catch (CryptokiException ex) {
            LOGGER.warn("Error retrieving certificates",ex);
        } catch (QueryConstraintChainParserException ex) {
            LOGGER.warn("Error retrieving certificates",ex);
        }

        return contains;
    }

    /**
     * Retrieves the number of entries in this keystore.
     *
     * @return the number of entries in this keystore
     */
    public int engineSize() {

        int sz = 0;

        try {
            KeyObject[] keyObjs = filterKeys(new QueryConstraintChain());
            sz += keyObjs.length;
        } catch (UnrecoverableKeyException ex) {
            LOGGER.error("error retrieving store size", ex);
        }

        try {
            X509CertificateObject[] certObjs =
                getAllCertificates( new QueryConstraintChain());
            sz += certObjs.length;
        } catch (CryptokiException ex) {
            LOGGER.warn(ex);
        }

        return sz;
    }

    /**
     * Returns true if the entry identified by the given alias
     * is a key entry.
     *
     * @param alias the alias name
     *
     * @return true if the entry identified by the given alias
     * is a key entry, false otherwise.
     */
    public boolean engineIsKeyEntry(String alias) {

        KeyObject[] objs = null;

        try {
            objs = findKeys(alias);
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("engineIsKeyEntry: objs.length:"
                             + objs.length);
        } catch (UnrecoverableKeyException ex) {
            LOGGER.error("error checking entry type", ex);
            return false;
        }

        if (objs.length > 0) return true;

        else return false;
    }

    /**
     * Returns true if the entry identified by the given alias
     * is a certificate entry.
     *
     * @param alias the alias name
     *
     * @return true if the entry identified by the given alias
     * is s certificate entry, false otherwise.
     */
    public boolean engineIsCertificateEntry(String alias) {
        try {

            X509CertificateObject[] certs = getAllCertificates(alias);

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("engineIsCertificateEntry: objs.length:"
                             + certs.length);


            if (certs.length > 0) return true;
            else return false;
        } catch (CryptokiException ex) {
            LOGGER.warn("Error retrieving certificates",ex);
            return false;
        } catch (QueryConstraintChainParserException ex) {
            LOGGER.warn("Error retrieving certificates",ex);
            return false;
        }
    }

    /**
     * Returns the alias of the first stored certificate with the same
     * issuer and serial number as the given certificate.
     *
     * @param cert the certificate to match with.
     *
     * @return the alias name of the first entry with matching certificate,
     * or null if no such entry exists in this keystore.
     */
    public String engineGetCertificateAlias(Certificate cert) {

        if (! (cert instanceof X509Certificate))
            return null;

        X509Certificate realCert = (X509Certificate)cert;

        String query = "issuer:\"" + realCert.getIssuerDN() + "\",serial:0x" +
            realCert.getSerialNumber().toString(16);

        QueryConstraintChain chain = null;
        X509CertificateObject[] crt = null;
        try {
            crt = getAllCertificates(query);
        } catch (Exception ex) {
            LOGGER.warn("could not find certificate for " + query);
            return null;
        }

        if (crt.length == 0) return null;

        try {
            chain = new QueryChainBuilder().build(crt[0]);
        } catch (CryptokiException ex1) {
            LOGGER.error("error build chain", ex1);
            return null;
        }

        return chain.getExpression();
    }

    /**
     * Does nothing; entries are written to the token when they are set.
     *
     * @param stream ignored
     * @param password ignored
     */
    public void engineStore(OutputStream stream, char[] password)
        throws IOException, NoSuchAlgorithmException, CertificateException {

        //Do nothing

    }

    /**
     * Does nothing; entries are read from the token on demand.
     *
     * @param stream ignored
     * @param password ignored
     */
    public void engineLoad(InputStream stream, char[] password)
        throws IOException, NoSuchAlgorithmException, CertificateException {

        // Do nothing
    }


    private static Key wrapKey(KeyObject key)
    {
        switch (key.getKeyType().getType()) {
        case 2: // public key
            return new PKCS11PublicKey( (PublicKeyObject) key);
        case 3: // private key
            return new PKCS11PrivateKey( (PrivateKeyObject) key);
        default:
            return new PKCS11SecretKey( (SecretKeyObject) key);
        }
    }

    public TokenContext getTokenContext() {
        return tokenContext;
    }
}
