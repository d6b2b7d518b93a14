/*
 * Creates JCA and JCE engine objects such as ciphers, digests, signatures and key stores, but only
 * after confirming that an installed or given provider lists the requested algorithm, and then
 * builds the object from that provider. Every create method first runs one of the check overloads.
 * These scan a provider's property entries for "<engine type>.<name>", resolve aliases through
 * "Alg.Alias" entries and, for a MutableProvider, ask it to accept the match. A match is recorded
 * per engine type in a per-thread Refs object through found. The single-argument create methods
 * read the provider back from that record, so check must run before that read on the same thread.
 * Cipher lookups split a transformation on '/' and try reduced forms of it in turn.
 */
package br.com.jalvalor.jca;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

import org.apache.log4j.Category;

/**
 * Singleton: the constructor is private and the one instance lives in a static field, so every
 * caller shares it, and per-call lookup results are kept apart by the thread-local field instead
 * of by separate instances.
 */
public class DefaultCryptoFactory extends CryptoFactory {

    private static final Category cat = Category.getInstance(DefaultCryptoFactory.class);
    /**
     * Created eagerly when the class initializes, so getInstance needs no locking.
     */
    private static final DefaultCryptoFactory instance = new DefaultCryptoFactory();

    public static DefaultCryptoFactory getInstance() {
        return instance;
    }

    /**
     * Gives each thread its own Refs, created lazily on that thread's first get. Lookups running
     * on different threads therefore never overwrite each other's recorded provider, algorithm and
     * alias.
     */
    private static class ThreadLocalRef extends ThreadLocal {

        protected synchronized Object initialValue() {
            return new Refs();
        }
    }

    private DefaultCryptoFactory() {
    }

    /**
     * Although this is an instance field, there is only one instance, so in effect the program
     * keeps one record per thread.
     */
    private ThreadLocalRef ref = new ThreadLocalRef();

    private Refs getRefs() {
        return (Refs) ref.get();
    }

    /**
     * Returns the provider that the latest found call on the calling thread recorded for this
     * engine type. Because checkMutable records before asking accept, this can be a provider that
     * a MutableProvider then rejected, if no later match replaced it.
     */
    public Provider getLastProvider(EngineType type) {
        Provider prov = getRefs().getProvider(type);
        if (cat.isDebugEnabled())
            cat.debug("getLastProvider: thread:" + Thread.currentThread().getName() + " type:" + type.getPropertyName() + " res:" + (prov == null ? "(null)" : prov.getName()));
        return prov;
    }

    /**
     * Returns the resolved standard name from the record. If the provider maps X to Y through an
     * alias entry and the caller asked for X, this is Y.
     */
    public String getLastAlg(EngineType type) {
        String lastAlg = getRefs().getAlg(type);
        if (cat.isDebugEnabled())
            cat.debug("getLastAlg: thread:" + Thread.currentThread().getName() + " type:" + type.getPropertyName() + " res: " + lastAlg);
        return lastAlg;
    }

    /**
     * Returns the name exactly as it was passed to check. For ciphers this is the reduced form
     * that matched, such as "AES/CBC", not the caller's full transformation.
     */
    public String getLastAlias(EngineType type) {
        String lastAlias = getRefs().getAlias(type);
        if (cat.isDebugEnabled())
            cat.debug("getLastAlias: thread:" + Thread.currentThread().getName() + " type:" + type.getPropertyName() + " res: " + lastAlias);
        return lastAlias;
    }


    /**
     * Looks for the entry "Alg.Alias.<type property>.<alg>", compared ignoring case, and returns
     * its value as the standard name. Only the first match in iteration order counts. A null
     * result means the provider has no such alias, and check then treats alg as already standard.
     */
    private String findStandardName(String alg, EngineType type, Provider prov) {
        Iterator i = prov.entrySet().iterator();
        String res = null;
        while (i.hasNext()) {
            Map.Entry en = (Map.Entry) i.next();
            String key = (String) en.getKey();
            String value = (String) en.getValue();
            if (key.equalsIgnoreCase("Alg.Alias." + type.getPropertyName() + "." + alg)) {
                res = value;
                break;
            }
        }
        cat.debug("findStandardName: alg=" + alg + " type=" + type + " prov=" + prov.getName() + " res=" + res);
        return res;
    }

    /**
     * Reached only from check after an entry has matched and the instanceof MutableProvider test
     * has passed, which is what makes the cast hold.
     */
    private boolean checkMutable(String alg, String name, EngineType type, Provider prov) {
        if (cat.isDebugEnabled())
            cat.debug("checkMutable: alg=" + alg + " name=" + name + " type:" + type.getPropertyName());
        MutableProvider mprov = (MutableProvider) prov;

        // The match is recorded before accept is asked, so the thread's record is overwritten even
        // when accept returns false.
        found(alg, name, type, prov);

        boolean res = mprov.accept(alg, type);
        if (cat.isDebugEnabled())
            cat.debug("checkMutable: name:" + name + " alg:" + alg + " type:" + type.getPropertyName() + " prov:" + prov.getName() + " res:" + res);

        return res;
    }

    /**
     * Writes three values for this engine type into the calling thread's Refs. The alias parameter
     * receives the name the caller asked for, and alg receives the resolved standard name, which
     * is why callers pass (alg, name). The single-argument create methods read the provider back
     * from here.
     */
    private void found(String alias, String alg, EngineType type, Provider prov) {
        if (cat.isDebugEnabled()) {
            cat.debug("found: alias=" + alias + " alg:" + alg + " type:" + type);
            String typeName = type.getPropertyName();
            cat.debug("found: calling setAlg(" + typeName + "," + alg + ")");
            cat.debug("found: calling setAlias(" + typeName + "," + alias + ")");
            cat.debug("found: calling setProvider(" + typeName + "," + (prov == null ? "(null)" : prov.getName()) + ")");
        }
        getRefs().setAlg(type, alg);
        getRefs().setAlias(type, alias);
        getRefs().setProvider(type, prov);
    }

    /**
     * Returns true at the first entry whose key equals "<type property>.<name>" ignoring case,
     * where name is the alias-resolved algorithm. Keys that carry an attribute after the name
     * never equal this and are passed over. When it returns false, nothing has been recorded
     * unless a MutableProvider was consulted. A null provider fails inside findStandardName with a
     * NullPointerException, which the catch logs and rethrows.
     */
    private boolean check(String alg, EngineType type, Provider prov) {
        try {
            if (cat.isDebugEnabled())
                cat.debug("check: alg=" + alg + " type:" + type.getPropertyName() + " prov(Provider) :" + (prov == null ? "(null)" : prov.getName()));

            String standardName = findStandardName(alg, type, prov);
            // Example: with no alias entry for "X", keys are compared with "<type>.X"; with an
            // alias mapping "X" to "Y", they are compared with "<type>.Y".
            String name = standardName == null ? alg : standardName;

            Iterator i = prov.entrySet().iterator();
            boolean isMutable = prov instanceof MutableProvider;

            while (i.hasNext()) {
                Map.Entry en = (Map.Entry) i.next();
                String key = (String) en.getKey();
                String value = (String) en.getValue();

                String algVar = type.getPropertyName() + "." + name;
                if (key.equalsIgnoreCase(algVar)) {
                    // Non-mutable providers accept any matching key with no further call. For a
                    // mutable provider, a rejected key lets the scan continue, so a later key that
                    // differs only in case can still match.
                    if (!isMutable || checkMutable(alg, name, type, prov)) {
                        found(alg, name, type, prov);
                        if (cat.isDebugEnabled())
                            cat.debug("check: returning true");
                        return true;
                    }
                }
            }
            if (cat.isDebugEnabled())
                cat.debug("check: returning false");
            return false;
        } catch (RuntimeException ex) {
            cat.error("Error at check", ex);
            throw ex;
        } finally {
            if (cat.isDebugEnabled())
                cat.debug("check: finishing");
        }
    }

    /**
     * Resolves the provider by name through Security.getProvider. An unknown name raises
     * NoSuchProviderException instead of returning false, so callers get that exception rather
     * than "Algorithm not found".
     */
    private boolean check(String alg, EngineType type, String prov)
            throws NoSuchProviderException {
        if (cat.isDebugEnabled())
            cat.debug("check: alg=" + alg + " type:" + type.getPropertyName() + " prov(String) :" + prov);
        Provider provider = Security.getProvider(prov);
        if (provider != null) {
            return check(alg, type, provider);
        } else {
            throw new NoSuchProviderException("Provider not found: " + prov);
        }
    }

    /**
     * Walks the installed providers in the order Security.getProviders returns them, which is
     * their preference order, and stops at the first that lists the algorithm. That provider is
     * the one recorded and later used to build the object. With no match, the record keeps
     * whatever an earlier lookup or a rejecting MutableProvider left there.
     */
    private boolean check(String alg, EngineType type) {
        if (cat.isDebugEnabled())
            cat.debug("check: alg: " + alg + " type:" + type.getPropertyName());
        Provider[] provs = Security.getProviders();
        for (int i = 0; i < provs.length; i++) {
            if (check(alg, type, provs[i])) {
                if (cat.isDebugEnabled())
                    cat.debug("cat(String,EngineType): returning true");
                return true;
            }
        }
        if (cat.isDebugEnabled())
            cat.debug("cat(String,EngineType): returning false");
        return false;
    }

    /**
     * Pattern shared by every single-argument create method: check across all providers records
     * the winning provider for this engine type on the current thread, and getInstance then builds
     * from exactly that provider, read back from the record. The two steps must stay in this order
     * and on one thread. Because the record is kept per type, a lookup for another engine type in
     * between does not disturb it.
     */
    public AlgorithmParameterGenerator createAlgorithmParameterGenerator(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_ALGORITHM_PARAMS_GEN))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return AlgorithmParameterGenerator.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_ALGORITHM_PARAMS_GEN));
    }

    /**
     * Pattern of the provider-name variants: check resolves the name through Security.getProvider,
     * and getInstance then resolves the same name again.
     */
    public AlgorithmParameterGenerator createAlgorithmParameterGenerator(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_ALGORITHM_PARAMS_GEN, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return AlgorithmParameterGenerator.getInstance(algorithm, provider);
    }

    /**
     * Pattern of the provider-object variants: check scans exactly the object passed in, without
     * looking it up among the installed providers, and getInstance builds from that same object.
     */
    public AlgorithmParameterGenerator createAlgorithmParameterGenerator(String algorithm, Provider provider)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_ALGORITHM_PARAMS_GEN, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return AlgorithmParameterGenerator.getInstance(algorithm, provider);
    }

    public AlgorithmParameters createAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_ALGORITHM_PARAMS))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return AlgorithmParameters.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_ALGORITHM_PARAMS));
    }

    public AlgorithmParameters createAlgorithmParameters(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_ALGORITHM_PARAMS, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return AlgorithmParameters.getInstance(algorithm, provider);
    }

    public AlgorithmParameters createAlgorithmParameters(String algorithm, Provider provider)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_ALGORITHM_PARAMS, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return AlgorithmParameters.getInstance(algorithm, provider);
    }

    /**
     * An alias passes check through its Alg.Alias entry, but getInstance receives the caller's
     * name unchanged and resolves the alias itself.
     */
    public KeyFactory createKeyFactory(String algorithm) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_FACTORY))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyFactory.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_KEY_FACTORY));
    }

    public KeyFactory createKeyFactory(String algorithm, String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_KEY_FACTORY, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyFactory.getInstance(algorithm, provider);
    }

    public KeyFactory createKeyFactory(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_FACTORY, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyFactory.getInstance(algorithm, provider);
    }

    public KeyPairGenerator createKeyPairGenerator(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_PAIR_GEN))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyPairGenerator.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_KEY_PAIR_GEN));
    }

    public KeyPairGenerator createKeyPairGenerator(String algorithm,
                                                          String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_KEY_PAIR_GEN, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyPairGenerator.getInstance(algorithm, provider);
    }

    public KeyPairGenerator createKeyPairGenerator(String algorithm,
                                                          Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_PAIR_GEN, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyPairGenerator.getInstance(algorithm, provider);
    }

    /**
     * Here the argument is a key store type. Failures are reported as KeyStoreException, the
     * exception KeyStore.getInstance declares, so the signature has no NoSuchAlgorithmException.
     */
    public KeyStore createKeyStore(String algorithm) throws KeyStoreException {
        if (!check(algorithm, EngineType.TYPE_KEY_STORE))
            throw new KeyStoreException("Algorithm not found :" + algorithm);

        return KeyStore.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_KEY_STORE));
    }

    public KeyStore createKeyStore(String algorithm, String provider)
            throws KeyStoreException, NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_KEY_STORE, provider))
            throw new KeyStoreException("Algorithm not found :" + algorithm);

        return KeyStore.getInstance(algorithm, provider);
    }

    public KeyStore createKeyStore(String algorithm, Provider provider)
            throws KeyStoreException {
        if (!check(algorithm, EngineType.TYPE_KEY_STORE, provider))
            throw new KeyStoreException("Algorithm not found :" + algorithm);

        return KeyStore.getInstance(algorithm, provider);
    }

    public MessageDigest createMessageDigest(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_MESSAGE_DIGEST))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return MessageDigest.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_MESSAGE_DIGEST));
    }

    public MessageDigest createMessageDigest(String algorithm,
                                                    String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_MESSAGE_DIGEST, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return MessageDigest.getInstance(algorithm, provider);
    }

    public MessageDigest createMessageDigest(String algorithm,
                                                    Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_MESSAGE_DIGEST, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return MessageDigest.getInstance(algorithm, provider);
    }

    public SecureRandom createSecureRandom(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_SECURE_RANDOM))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return SecureRandom.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_SECURE_RANDOM));
    }

    public SecureRandom createSecureRandom(String algorithm,
                                                  String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_SECURE_RANDOM, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return SecureRandom.getInstance(algorithm, provider);
    }

    public SecureRandom createSecureRandom(String algorithm,
                                                  Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_SECURE_RANDOM, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return SecureRandom.getInstance(algorithm, provider);
    }

    public Signature createSignature(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_SIGNATURE))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return Signature.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_SIGNATURE));
    }

    public Signature createSignature(String algorithm,
                                            String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_SIGNATURE, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return Signature.getInstance(algorithm, provider);
    }

    public Signature createSignature(String algorithm,
                                            Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_SIGNATURE, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return Signature.getInstance(algorithm, provider);
    }

    /**
     * Splits a transformation on '/' and keeps empty parts: "AES/CBC/PKCS5Padding" gives [AES,
     * CBC, PKCS5Padding], and "AES//X" gives [AES, "", X]. The first pass only counts slashes to
     * size the array, and the second pass fills it. Because both scans test indexOf > 0, a slash
     * at index 0 ends them, so "/AES" stays a single component.
     */
    private String[] getComponents(String algorithm) {
        int count = 1;
        int pos = 0;
        int p;
        while ((p = algorithm.indexOf('/', pos)) > 0) {
            count++;
            pos = p + 1;
        }
        String res[] = new String[count];
        pos = 0;
        int i = 0;
        while ((p = algorithm.indexOf('/', pos)) > 0) {
            res[i] = algorithm.substring(pos, p);
            pos = p+1;
            i++;
        }
        // Whatever follows the last slash becomes the final component, even when it is empty, as
        // with "AES/", which gives [AES, ""].
        res[i] = algorithm.substring(pos);
        return res;
    }

    /**
     * Builds the text that follows comps[0] in one reduced form. Each component after p adds "/"
     * plus itself when its bit in n is set, or just "/" when the bit is clear. Bit length-2
     * belongs to comps[1] and bit 0 to the last component. Example with [AES, CBC, PKCS5Padding]:
     * n=3 gives "/CBC/PKCS5Padding", n=2 gives "/CBC", n=1 gives "//PKCS5Padding" and n=0 gives
     * "".
     */
    public String createCipherAlg(String comps[], int p, int n) {
        if (cat.isDebugEnabled()) {
            StringBuffer compstr = new StringBuffer();
            for (int i=0; i< comps.length; i++)
                compstr.append(comps[i] + ",");

            cat.debug("createCipherAlg(comps: " + compstr + " p:" + p + " n:" + n);
        }

        // p >= comps.length-1 means no component remains after p. n == 0 means none of the
        // remaining components is kept, so no separators are emitted for trailing dropped parts.
        if (n == 0 || p >= comps.length-1)
            return "";
        // bit pi of n tells whether component p+1 is kept or left empty
        int pi = comps.length - 2 - p;
        boolean pres = ((n >> pi) & 1) == 1;
        // Clearing the consumed bit lets the n == 0 test at the next level see that every later
        // component is dropped.
        n = n & ~(1<<pi);
        p++;
        String res = "/" + (pres ? comps[p] : "") + createCipherAlg(comps, p, n);
        if (cat.isDebugEnabled())
            cat.debug("createCipherAlg: p:" + (p-1) + " res:" + res);
        return res;
    }

    /**
     * A name without '/' is checked as it is. Otherwise the reduced forms are tried from n equal
     * to all set bits down to 0, most specific first. For AES/CBC/PKCS5Padding the order is the
     * full string, then AES/CBC, AES//PKCS5Padding and finally AES. The first form some provider
     * lists decides the provider, but getInstance still receives the full original transformation,
     * so NoSuchPaddingException can come from that call.
     */
    public Cipher createCipher(String algorithm) throws NoSuchAlgorithmException,
            NoSuchPaddingException {
        String comps[] = getComponents(algorithm);
        if (comps.length == 1) {
            if (check(algorithm, EngineType.TYPE_CIPHER)) {
                if (cat.isDebugEnabled())
                    cat.debug("createCipher: calling Cipher.getInstance(" + algorithm + ")");
                return Cipher.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_CIPHER));
            } else
                throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);
        } else {

            int num, numExtra;
            numExtra = comps.length - 1;
            // num has one bit for each component after the algorithm name; two extra components
            // give 3 (binary 11).
            num = (1 << numExtra) - 1;

            boolean found = false;
            for (int i = 0; i <= num; i++) {
                // Because num - i counts down, the first extra component, such as the mode, is
                // kept longer than the later ones: 3, then 2 (mode only), then 1 (padding only),
                // then 0.
                String alg = comps[0] + createCipherAlg(comps, 0, num - i);
                if (check(alg, EngineType.TYPE_CIPHER)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

            if (cat.isDebugEnabled())
                    cat.debug("createCipher: calling Cipher.getInstance(" + algorithm + ")");
            return Cipher.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_CIPHER));
        }
    }

    /**
     * Runs the same search, restricted to the named provider. Each attempt resolves the name
     * again, and an unknown name raises NoSuchProviderException on the very first attempt.
     */
    public Cipher createCipher(String algorithm,
                                      String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException, NoSuchPaddingException {
        if (cat.isDebugEnabled())
            cat.debug("createCipher: calling Cipher.getInstance(" + algorithm + ",(String) " + provider + ")");

        String comps[] = getComponents(algorithm);
        if (comps.length == 1) {
            if (check(algorithm, EngineType.TYPE_CIPHER, provider)) {
                if (cat.isDebugEnabled())
                    cat.debug("createCipher: calling Cipher.getInstance(" + algorithm + ",(String) " + provider + ")");
                Cipher res = Cipher.getInstance(algorithm, provider);
                return res;
            } else
                throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm + " at the " + provider + " provider");
        } else {

            int num, numExtra;
            numExtra = comps.length - 1;
            num = (1 << numExtra) - 1;

            boolean found = false;
            for (int i = 0; i <= num; i++) {
                String alg = comps[0] + createCipherAlg(comps, 0, num - i);
                if (check(alg, EngineType.TYPE_CIPHER, provider)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

            return Cipher.getInstance(algorithm, provider);
        }
    }

    /**
     * Runs the same search against the given provider object; its name is used only in log and
     * error messages.
     */
    public Cipher createCipher(String algorithm, Provider provider)
            throws NoSuchAlgorithmException, NoSuchPaddingException {
        String comps[] = getComponents(algorithm);
        if (comps.length == 1) {
            if (check(algorithm, EngineType.TYPE_CIPHER, provider)) {
                if (cat.isDebugEnabled())
                    cat.debug("createCipher: calling Cipher.getInstance(" + algorithm + ",(Provider) " + provider.getName() + ")");
                return Cipher.getInstance(algorithm, provider);
            } else
                throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm + " at the " + provider.getName() + " provider");
        } else {
            int num, numExtra;
            numExtra = comps.length - 1;
            num = (1 << numExtra) - 1;

            boolean found = false;
            for (int i = 0; i <= num; i++) {
                String alg = comps[0] + createCipherAlg(comps, 0, num - i);
                if (check(alg, EngineType.TYPE_CIPHER, provider)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

            if (cat.isDebugEnabled())
                cat.debug("createCipher: calling Cipher.getInstance(" + algorithm + ",(Provider) " + provider.getName() + ")");
            return Cipher.getInstance(algorithm, provider);
        }
    }

    /**
     * The engine type used to read the record must match the one passed to check; with a different
     * type, the provider would come from another lookup.
     */
    public KeyAgreement createKeyAgreement(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_AGREEMENT))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyAgreement.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_KEY_AGREEMENT));
    }

    public KeyAgreement createKeyAgreement(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_KEY_AGREEMENT, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyAgreement.getInstance(algorithm, provider);
    }

    public KeyAgreement createKeyAgreement(String algorithm,
                                                  Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_AGREEMENT, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyAgreement.getInstance(algorithm, provider);
    }

    /**
     * Nothing in this class clears the TYPE_KEY_GEN record afterwards, so getLastProvider for that
     * type on this thread keeps returning this provider until the next found call for it.
     */
    public KeyGenerator createKeyGenerator(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_GEN))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyGenerator.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_KEY_GEN));
    }

    public KeyGenerator createKeyGenerator(String algorithm,
                                                  String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_KEY_GEN, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyGenerator.getInstance(algorithm, provider);
    }

    public KeyGenerator createKeyGenerator(String algorithm,
                                                  Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_KEY_GEN, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return KeyGenerator.getInstance(algorithm, provider);
    }

    public Mac createMac(String algorithm) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_MAC))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return Mac.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_MAC));
    }

    public Mac createMac(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_MAC, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return Mac.getInstance(algorithm, provider);
    }

    public Mac createMac(String algorithm, Provider provider)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_MAC, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return Mac.getInstance(algorithm, provider);
    }

    /**
     * Afterwards, getLastAlg for this type holds the resolved standard name, and getLastAlias
     * holds the name given here.
     */
    public SecretKeyFactory createSecretKeyFactory(String algorithm)
            throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_SECRET_KEY_FACTORY))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return SecretKeyFactory.getInstance(algorithm, getRefs().getProvider(EngineType.TYPE_SECRET_KEY_FACTORY));
    }

    public SecretKeyFactory createSecretKeyFactory(String algorithm,
                                                          String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        if (!check(algorithm, EngineType.TYPE_SECRET_KEY_FACTORY, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return SecretKeyFactory.getInstance(algorithm, provider);
    }

    public SecretKeyFactory createSecretKeyFactory(String algorithm,
                                                          Provider provider) throws NoSuchAlgorithmException {
        if (!check(algorithm, EngineType.TYPE_SECRET_KEY_FACTORY, provider))
            throw new NoSuchAlgorithmException("Algorithm not found :" + algorithm);

        return SecretKeyFactory.getInstance(algorithm, provider);
    }
}
