/*
 * Builds a fixed table of engine descriptions once, when the class is initialized, and registers
 * that table on every new provider instance. The static initializer loads each implementation
 * class by name through classForName and caches it in one of the package-level Class fields. It
 * pairs each class with an EngineNameSpec that holds a primary name, an array of alternative names
 * and an array of dotted numeric identifiers. Three entries come instead from factory methods on
 * the PBE classes, and a second group comes from a call on RSASignatureSpi. The constructor passes
 * a name, a version number and a description to its superclass, repeats the license check, adds
 * the groups in table order and ends with update().
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.j128.pbe.PBEAlgorithmParameterSpi;
import br.com.jalvalor.j128.pbe.PBECipherSpi;
import br.com.jalvalor.j128.pbe.PBMMacSpi;
import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.license.License;

/**
 * Defines the J128 security provider, that registers MD2 and SHA1 digests,
 * RSA, RC4, RC2, IDEA, DES and 3DES ciphers, DH and shared secret key
 * agreement, a random generator based on a linear feedback shift register,
 * key and key pair generation, key factory conversion, algorithm parameters,
 * HMAC and DHMAC, X.509 certificate factory, PBE, PKCS12 keystore and
 * signature engines.
 */
public class J128 extends StructuredProvider {
    /**
     * The name of the J128 security provider.
     */
    public static final String NAME = "J128";
    /**
     * The outer array holds two groups: the first is built inline in the static block, and the
     * second is whatever array RSASignatureSpi.I() returns. Because the field is static and final,
     * it is filled exactly once, so every J128 instance registers the same EngineInformation
     * objects. The constructor walks it by index, so the inline group is always added before the
     * second one.
     */
    private static final EngineInformation[][] ENGINE_GROUPS;
    /**
     * Caches the loaded class for its table entry. Like every Class field below, it has no
     * initializer, so it is still null when the static block starts. Each conditional in that
     * block therefore falls through to classForName the first time, and the assignment inside the
     * conditional leaves the loaded class stored here.
     */
    static Class md2MessageDigestSpiClass;
    static Class sha1MessageDigestSpiClass;
    /**
     * The RSA cipher entry gives one dotted identifier and no alternative names.
     */
    static Class rsaCipherSpiClass;
    /**
     * The RC4 cipher entry lists RC4-40 and RC4-128 as alternatives, while the RC4 secret key
     * factory entry cached in rc4SecretKeyFactorySpiClass lists RC4-40, RC4-64 and RC4-128.
     */
    static Class rc4CipherSpiClass;
    /**
     * The IDEA cipher spec gives only the primary name IDEA, with both name arrays empty, as many
     * entries in the table do.
     */
    static Class ideaCipherSpiClass;
    static Class desCipherSpiClass;
    /**
     * The cipher entry uses DESede as its primary name, with TripleDES, 3DES and DES3 as
     * alternatives. The DESede key generator, secret key factory, parameters and parameter
     * generator entries list the same three alternatives, though not all in this order.
     */
    static Class tripleDesCipherSpiClass;
    static Class rc2CipherSpiClass;
    static Class dhKeyAgreementSpiClass;
    static Class sharedSecretKeyAgreementSpiClass;
    /**
     * Backs the entry named LFSR; its spec has no alternative names or identifiers.
     */
    static Class lfsrSecureRandomSpiClass;
    /**
     * Its table entry has the primary name RSA, three alternative names and five dotted
     * identifiers, the same sets as the RSA key factory entry cached in rsaKeyFactorySpiClass but
     * with the identifiers in a different order.
     */
    static Class rsaKeyPairGeneratorSpiClass;
    static Class dhKeyPairGeneratorSpiClass;
    static Class rc4KeyGeneratorSpiClass;
    static Class ideaKeyGeneratorSpiClass;
    static Class hmacKeyGeneratorSpiClass;
    static Class rc2KeyGeneratorSpiClass;
    static Class desKeyGeneratorSpiClass;
    static Class tripleDesKeyGeneratorSpiClass;
    static Class sharedSecretKeyGeneratorSpiClass;
    /**
     * The key factory entry repeats the alternative names of the RSA key pair generator entry, so
     * both engine types answer to MD2withRSA, MD5withRSA and SHAwithRSA as well as RSA.
     */
    static Class rsaKeyFactorySpiClass;
    static Class dhKeyFactorySpiClass;
    static Class sharedSecretKeyFactorySpiClass;
    static Class rc4SecretKeyFactorySpiClass;
    static Class rc2SecretKeyFactorySpiClass;
    /**
     * Backs the entry with primary name AES, one alternative name AES/CBC and one dotted
     * identifier.
     */
    static Class aesSecretKeyFactorySpiClass;
    static Class ideaSecretKeyFactorySpiClass;
    static Class desSecretKeyFactorySpiClass;
    static Class tripleDesSecretKeyFactorySpiClass;
    /**
     * The secret key factory entry lists HMACwithSHA1 and HMACwithMD5 as alternatives; those same
     * strings are the primary names of the entries cached in hmacWithSha1Class and
     * hmacWithMd5Class.
     */
    static Class hmacSecretKeyFactorySpiClass;
    static Class dhAlgorithmParametersSpiClass;
    /**
     * Shared by three table entries, named IDEA, DES and DESede. The first conditional finds this
     * field null, loads the class and stores it here. The next two find it non-null and reuse it,
     * so a single implementation class backs all three parameter names and Class.forName runs only
     * once for it.
     */
    static Class ivParametersSpiClass;
    /**
     * Its entry shares the primary name DHMAC with the MAC entry cached in dhMacSpiClass; the two
     * belong to different engine classes.
     */
    static Class dhMacAlgorithmParametersSpiClass;
    /**
     * The RC2 parameters entry lists RC2-40, RC2-64 and RC2-128, the same three alternatives as
     * the RC2 cipher entry but in a different order.
     */
    static Class rc2ParametersSpiClass;
    static Class dhParameterGeneratorSpiClass;
    static Class ideaParameterGeneratorSpiClass;
    static Class rc2ParameterGeneratorSpiClass;
    static Class desParameterGeneratorSpiClass;
    static Class tripleDesParameterGeneratorSpiClass;
    static Class hmacWithSha1Class;
    static Class hmacWithMd5Class;
    static Class dhMacSpiClass;
    static Class certificateFactoryImplClass;
    /**
     * Loaded from a package outside j128, so its class name string in the static block starts with
     * a different prefix from the other entries.
     */
    static Class pkcs12KeyStoreSpiClass;

    static {
        // Every inline entry follows the pattern field != null ? field : (field =
        // classForName(name)), which loads the class and caches it in one step; the loaded Class
        // and its naming spec then go into a DefaultEngineInformation. Entry order follows the
        // array literal, and that is the order the constructor hands to addEngines. If any class
        // is missing, classForName throws NoClassDefFoundError. Being an Error, it leaves the
        // static block unchanged and marks J128 as failed to initialize, so later uses of the
        // class also fail.
        ENGINE_GROUPS = new EngineInformation[][]{
                new EngineInformation[]{
                        new DefaultEngineInformation(md2MessageDigestSpiClass != null ?
                                md2MessageDigestSpiClass : (md2MessageDigestSpiClass = classForName("br.com.jalvalor.j128" +
                                ".MD2MessageDigestSpi")), new EngineNameSpec("MD2",
                                new String[]{}, new String[]{"1.2.840.113549.2.2"})),
                        new DefaultEngineInformation(sha1MessageDigestSpiClass != null ?
                                sha1MessageDigestSpiClass : (sha1MessageDigestSpiClass = classForName("br.com.jalvalor.j128" +
                                ".SHA1MessageDigestSpi")), new EngineNameSpec("SHA",
                                new String[]{"SHA1", "SHA-1"}, new String[]{})),
                        new DefaultEngineInformation(rsaCipherSpiClass != null ?
                                rsaCipherSpiClass : (rsaCipherSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RSACipherSpi")), new EngineNameSpec("RSA",
                                new String[]{}, new String[]{"1.2.840.113549.1.1.1"})),
                        new DefaultEngineInformation(rc4CipherSpiClass != null ?
                                rc4CipherSpiClass : (rc4CipherSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC4CipherSpi")), new EngineNameSpec("RC4",
                                new String[]{"RC4-40", "RC4-128"}, new String[]{})),
                        new DefaultEngineInformation(ideaCipherSpiClass != null ?
                                ideaCipherSpiClass : (ideaCipherSpiClass = classForName("br.com.jalvalor.j128" +
                                ".IDEACipherSpi")), new EngineNameSpec("IDEA",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(desCipherSpiClass != null ?
                                desCipherSpiClass : (desCipherSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DESCipherSpi")), new EngineNameSpec("DES",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(tripleDesCipherSpiClass != null ?
                                tripleDesCipherSpiClass : (tripleDesCipherSpiClass = classForName("br.com.jalvalor.j128" +
                                ".TripleDESCipherSpi")), new EngineNameSpec("DESede",
                                new String[]{"TripleDES", "3DES", "DES3"}, new String[]{})),
                        new DefaultEngineInformation(rc2CipherSpiClass != null ?
                                rc2CipherSpiClass : (rc2CipherSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC2CipherSpi")), new EngineNameSpec("RC2",
                                new String[]{"RC2-64", "RC2-40", "RC2-128"}, new String[]{})),
                        new DefaultEngineInformation(dhKeyAgreementSpiClass != null ?
                                dhKeyAgreementSpiClass : (dhKeyAgreementSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHKeyAgreementSpi")), new EngineNameSpec("DH",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(sharedSecretKeyAgreementSpiClass != null ?
                                sharedSecretKeyAgreementSpiClass : (sharedSecretKeyAgreementSpiClass = classForName(
                                "br.com.jalvalor.j128" + ".SharedSecretKeyAgreementSpi")), new EngineNameSpec("SharedSecret", new String[]{},
                                new String[]{})),
                        new DefaultEngineInformation(lfsrSecureRandomSpiClass != null ?
                                lfsrSecureRandomSpiClass : (lfsrSecureRandomSpiClass = classForName("br.com.jalvalor.j128" +
                                ".LFSRSecureRandomSpi")), new EngineNameSpec("LFSR",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(rsaKeyPairGeneratorSpiClass != null ?
                                rsaKeyPairGeneratorSpiClass : (rsaKeyPairGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RSAKeyPairGeneratorSpi")), new EngineNameSpec("RSA",
                                new String[]{"MD2withRSA", "MD5withRSA", "SHAwithRSA"},
                                new String[]{"1.2.840.113549.1.1.2", "1.2.840.113549.1.1.4",
                                        "1.2.840.113549.1.1.1", "1.2.840.113549.1.1.5",
                                        "1.3.14.3.2.29"})),
                        new DefaultEngineInformation(dhKeyPairGeneratorSpiClass != null ?
                                dhKeyPairGeneratorSpiClass : (dhKeyPairGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHKeyPairGeneratorSpi")), new EngineNameSpec("DH",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(rc4KeyGeneratorSpiClass != null ?
                                rc4KeyGeneratorSpiClass : (rc4KeyGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC4KeyGeneratorSpi")), new EngineNameSpec("RC4",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(ideaKeyGeneratorSpiClass != null ?
                                ideaKeyGeneratorSpiClass : (ideaKeyGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".IDEAKeyGeneratorSpi")), new EngineNameSpec("IDEA",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(hmacKeyGeneratorSpiClass != null ?
                                hmacKeyGeneratorSpiClass : (hmacKeyGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".HMACKeyGeneratorSpi")), new EngineNameSpec("HMAC",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(rc2KeyGeneratorSpiClass != null ?
                                rc2KeyGeneratorSpiClass : (rc2KeyGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC2KeyGeneratorSpi")), new EngineNameSpec("RC2",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(desKeyGeneratorSpiClass != null ?
                                desKeyGeneratorSpiClass : (desKeyGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DESKeyGeneratorSpi")), new EngineNameSpec("DES",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(tripleDesKeyGeneratorSpiClass != null ?
                                tripleDesKeyGeneratorSpiClass : (tripleDesKeyGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".TripleDESKeyGeneratorSpi")), new EngineNameSpec("DESede",
                                new String[]{"TripleDES", "3DES", "DES3"}, new String[]{})),
                        new DefaultEngineInformation(sharedSecretKeyGeneratorSpiClass != null ?
                                sharedSecretKeyGeneratorSpiClass : (sharedSecretKeyGeneratorSpiClass = classForName(
                                "br.com.jalvalor.j128" + ".SharedSecretKeyGeneratorSpi")), new EngineNameSpec("SharedSecret", new String[]{},
                                new String[]{})),
                        new DefaultEngineInformation(rsaKeyFactorySpiClass != null ?
                                rsaKeyFactorySpiClass : (rsaKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".RSAKeyFactorySpi")), new EngineNameSpec("RSA",
                                new String[]{"MD2withRSA", "MD5withRSA", "SHAwithRSA"},
                                new String[]{"1.2.840.113549.1.1.2", "1.2.840.113549.1.1.1", "1.2.840.113549.1.1.4",
                                        "1.2.840.113549.1.1.5", "1.3.14.3.2.29"})),
                        new DefaultEngineInformation(dhKeyFactorySpiClass != null ?
                                dhKeyFactorySpiClass : (dhKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHKeyFactorySpi")), new EngineNameSpec("DH",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(sharedSecretKeyFactorySpiClass != null ?
                                sharedSecretKeyFactorySpiClass : (sharedSecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".SharedSecretKeyFactorySpi")), new EngineNameSpec("SharedSecret",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(rc4SecretKeyFactorySpiClass != null ?
                                rc4SecretKeyFactorySpiClass : (rc4SecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC4SecretKeyFactorySpi")), new EngineNameSpec("RC4",
                                new String[]{"RC4-40", "RC4-64", "RC4-128"}, new String[]{})),
                        new DefaultEngineInformation(rc2SecretKeyFactorySpiClass != null ?
                                rc2SecretKeyFactorySpiClass : (rc2SecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC2SecretKeyFactorySpi")), new EngineNameSpec("RC2",
                                new String[]{"RC2/CBC", "RC2/ECB"}, new String[]{"1.2.840.113549.3.2", "1.2.840.113549.3.3"})),
                        new DefaultEngineInformation(aesSecretKeyFactorySpiClass != null ?
                                aesSecretKeyFactorySpiClass : (aesSecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".AESSecretKeyFactorySpi")), new EngineNameSpec("AES",
                                new String[]{"AES/CBC"}, new String[]{"2.16.840.1.101.3.4.1.2"})),
                        new DefaultEngineInformation(ideaSecretKeyFactorySpiClass != null ?
                                ideaSecretKeyFactorySpiClass : (ideaSecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".IDEASecretKeyFactorySpi")), new EngineNameSpec("IDEA",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(desSecretKeyFactorySpiClass != null ?
                                desSecretKeyFactorySpiClass : (desSecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".DESSecretKeyFactorySpi")), new EngineNameSpec("DES",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(tripleDesSecretKeyFactorySpiClass != null ?
                                tripleDesSecretKeyFactorySpiClass : (tripleDesSecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".TripleDESSecretKeyFactorySpi")), new EngineNameSpec("DESede",
                                new String[]{"TripleDES", "DES3", "3DES"}, new String[]{})),
                        new DefaultEngineInformation(hmacSecretKeyFactorySpiClass != null ?
                                hmacSecretKeyFactorySpiClass : (hmacSecretKeyFactorySpiClass = classForName("br.com.jalvalor.j128" +
                                ".HMACSecretKeyFactorySpi")), new EngineNameSpec("HMAC",
                                new String[]{"HMACwithSHA1", "HMACwithMD5"}, new String[]{})),
                        new DefaultEngineInformation(dhAlgorithmParametersSpiClass != null ?
                                dhAlgorithmParametersSpiClass : (dhAlgorithmParametersSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHAlgorithmParametersSpi")), new EngineNameSpec("DH",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(ivParametersSpiClass != null ?
                                ivParametersSpiClass : (ivParametersSpiClass = classForName("br.com.jalvalor.j128" +
                                ".IVParametersSpi")), new EngineNameSpec("IDEA",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(ivParametersSpiClass != null ?
                                ivParametersSpiClass : (ivParametersSpiClass = classForName("br.com.jalvalor.j128" +
                                ".IVParametersSpi")), new EngineNameSpec("DES",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(ivParametersSpiClass != null ?
                                ivParametersSpiClass : (ivParametersSpiClass = classForName("br.com.jalvalor.j128" +
                                ".IVParametersSpi")), new EngineNameSpec("DESede",
                                new String[]{"TripleDES", "DES3", "3DES"}, new String[]{})),
                        new DefaultEngineInformation(dhMacAlgorithmParametersSpiClass != null ?
                                dhMacAlgorithmParametersSpiClass : (dhMacAlgorithmParametersSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHMacAlgorithmParametersSpi")), new EngineNameSpec("DHMAC",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(rc2ParametersSpiClass != null ?
                                rc2ParametersSpiClass : (rc2ParametersSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC2ParametersSpi")), new EngineNameSpec("RC2",
                                new String[]{"RC2-40", "RC2-64", "RC2-128"}, new String[]{})),
                        new DefaultEngineInformation(dhParameterGeneratorSpiClass != null ?
                                dhParameterGeneratorSpiClass : (dhParameterGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHParameterGeneratorSpi")), new EngineNameSpec("DH",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(ideaParameterGeneratorSpiClass != null ?
                                ideaParameterGeneratorSpiClass : (ideaParameterGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".IDEAParameterGeneratorSpi")), new EngineNameSpec("IDEA",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(rc2ParameterGeneratorSpiClass != null ?
                                rc2ParameterGeneratorSpiClass : (rc2ParameterGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".RC2ParameterGeneratorSpi")), new EngineNameSpec("RC2",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(desParameterGeneratorSpiClass != null ?
                                desParameterGeneratorSpiClass : (desParameterGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DESParameterGeneratorSpi")), new EngineNameSpec("DES",
                                new String[]{}, new String[]{})),
                        new DefaultEngineInformation(tripleDesParameterGeneratorSpiClass != null ?
                                tripleDesParameterGeneratorSpiClass : (tripleDesParameterGeneratorSpiClass = classForName("br.com.jalvalor.j128" +
                                ".TripleDESParameterGeneratorSpi")), new EngineNameSpec("DESede",
                                new String[]{"TripleDES", "3DES", "DES3"}, new String[]{})),
                        new DefaultEngineInformation(hmacWithSha1Class != null ?
                                hmacWithSha1Class : (hmacWithSha1Class = classForName("br.com.jalvalor.j128" +
                                ".HMACwithSHA1")), new EngineNameSpec("HMACwithSHA1",
                                new String[]{"HmacSHA1"}, new String[]{})),
                        new DefaultEngineInformation(hmacWithMd5Class != null ?
                                hmacWithMd5Class : (hmacWithMd5Class = classForName("br.com.jalvalor.j128" +
                                ".HMACwithMD5")), new EngineNameSpec("HMACwithMD5",
                                new String[]{"HmacMD5"}, new String[]{})),
                        new DefaultEngineInformation(dhMacSpiClass != null ?
                                dhMacSpiClass : (dhMacSpiClass = classForName("br.com.jalvalor.j128" +
                                ".DHMacSpi")), new EngineNameSpec("DHMAC",
                                new String[]{"DHMACwithSHA1withHMACwithSHA1"}, new String[]{})),
                        new DefaultEngineInformation(certificateFactoryImplClass != null ?
                                certificateFactoryImplClass : (certificateFactoryImplClass = classForName("br.com.jalvalor.j128" +
                                ".CertificateFactoryImpl")), new EngineNameSpec("X509",
                                new String[]{"X.509"}, new String[]{})),
                        PBECipherSpi.createEngineInformation(),
                        PBMMacSpi.createEngineInformation(),
                        PBEAlgorithmParameterSpi.createEngineInformation(),
                        new DefaultEngineInformation(pkcs12KeyStoreSpiClass != null ?
                                pkcs12KeyStoreSpiClass : (pkcs12KeyStoreSpiClass = classForName("br.com.jalvalor.pkcs." +
                                "pkcs12.PKCS12KeyStoreSpi")), new EngineNameSpec("PKCS12",
                                new String[]{}, new String[]{}))
                }, RSASignatureSpi.I()
        };
        // Runs once per class initialization and only after the whole table has been built.
        // Anything it throws here ends initialization of J128 in the same way a missing engine
        // class does.
        License.checkSDKJava();
    }

    /**
     * Creates a J128 object.
     */
    public J128() {
        // Hands the superclass the name NAME, the number 1.1 and a descriptive text before any
        // engine is added. The superclass call must come first in a Java constructor, so the
        // engine groups can only be registered after it.
        super(new DefaultProviderInformation(NAME, 1.1, "J128 (RSA, RC4, RC2, IDEA, DES and 3DES " +
                        "implementations for encipherment, key factory conversion, " +
                        "key and keypair generation, encipherment, secret key factory " +
                        "conversion; keystore; key-exchange; signature)"));
        // Called again for each new instance, in addition to the call in the static block. It
        // comes before any engine is added, so nothing is registered on this instance if it
        // throws.
        License.checkSDKJava();
        // Walks the groups in index order: the inline group at index 0, then the group from
        // RSASignatureSpi.I() at index 1.
        for (int i = 0; i < ENGINE_GROUPS.length; i++) {
            // The shared static arrays are passed in directly, so every instance gives addEngines
            // the same EngineInformation objects that the static block built.
            addEngines(ENGINE_GROUPS[i]);
        }
        // Called once, after both groups have been added, so it runs with the complete set of
        // engines in place on this instance.
        update();
    }

    /**
     * Loads an engine implementation class, turning a missing class into a
     * linkage error.
     */
    private static Class classForName(String className) {
        // Called only from the conditionals in the static initializer, each time a cache field is
        // still null; for the shared IV parameters class that happens just once.
        try {
            // With a single argument, Class.forName loads through the class loader that defined
            // J128 and also initializes the loaded class. Each engine class's own static
            // initialization therefore runs here, in the middle of J128's.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is checked and cannot escape the field-assigning expressions
            // of a static block, so it is rethrown as the unchecked NoClassDefFoundError with the
            // same message. For example, a misspelled class name fails here and leaves J128
            // uninitialized.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
