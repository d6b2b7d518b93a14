/*
 * Builds the list of provider engine descriptions (ciphers, key factories, secret key factories,
 * key pair and key generators, signatures, digests, MACs, a key store and a secure random source)
 * from the mechanisms a PKCS#11 MechanismSet reports. createEngines calls one builder per engine
 * kind in a fixed order. Each builder tests ms.hasMechanism and adds an engine info wired with the
 * strategy, status verifier, length calculator or parameter encoder for that mechanism; the key
 * store and secure random entries are added with no test. getEngines() builds once for
 * MechanismType.ALL_MECHANISMS and caches the array in a static field, while
 * getEngines(MechanismSet) rebuilds on each call.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.MechanismSet;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.CBCPadSymmCipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.DefaultKeyGeneratorStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.DefaultKeyWrapStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.DefaultSecretKeyFactoryStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.ECBSymmCipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.FixedBlockSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.IvParameterSpecTranslator;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAKeyFactoryStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAKeyPairGeneratorStrategy;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAPKCSCipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSASignatureStrategyFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.RSAX509CipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.SimpleStatusVerifier;
import br.com.jalvalor.pkcs.pkcs11.provider.strategies.SymmetricCipherChainParams;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Every member is static and no instance is ever needed; the only field that changes after class
 * loading is the cached engines array.
 */
public class EngineInformations {

  /**
   * Used only for debug messages naming each engine as its builder adds it, which shows which
   * mechanisms a token enabled.
   */
  private static final Logger cat = Logger.getLogger(EngineInformations.class);

  /**
   * Appended to a symmetric algorithm name to form the padded CBC cipher name, e.g. "AES" becomes
   * "AES/CBC/PKCS5Padding".
   */
  private static final String CBC_PAD_SUFFIX = "/CBC/PKCS5Padding";

  /**
   * Appended to a symmetric algorithm name to form the ECB cipher name, e.g. "DES/ECB"; ECB
   * engines get no aliases.
   */
  private static final String ECB_SUFFIX = "/ECB";

  /**
   * Shared name for the triple DES cipher, secret key factory and key generator, so all three
   * engines register under the same algorithm.
   */
  private static final String TRIPLE_DES_ALG = "DESede";

  private static final String DES_ALG = "DES";

  private static final String IDEA_ALG = "IDEA";

  private static final String DSA_ALG = "DSA";

  private static final String DH_ALG = "DH";

  private static final String RC2_ALG = "RC2";

  private static final String RC4_ALG = "RC4";

  private static final String CAST_ALG = "CAST";

  private static final String CAST3_ALG = "CAST3";

  private static final String CAST5_ALG = "CAST5";

  private static final String CAST128_ALG = "CAST128";

  private static final String RC5_ALG = "RC5";

  private static final String SKIPJACK_ALG = "SKIPJACK";

  private static final String BATON_ALG = "BATON";

  private static final String JUNIPER_ALG = "JUNIPER";

  private static final String CDMF_ALG = "CDMF";

  private static final String AES_ALG = "AES";

  private static final String GENERIC_SECRET_ALG = "GENERIC";

  /**
   * Used twice: the secret key factory takes this array as is, while createSymmCiphers puts
   * "DESede" in front of it before registering the padded CBC cipher.
   */
  private static final String[] TRIPLE_DES_ALIASES = { "DES3", "TripleDES",
      "3DES", "DES-EDE" };

  /**
   * Block sizes are in bytes and go to FixedBlockSizeCalculator; the 64-bit block ciphers use 8,
   * the 128-bit ones 16.
   */
  private static final int TRIPLE_DES_BLOCK_SIZE = 8;

  private static final int DES_BLOCK_SIZE = 8;

  private static final int IDEA_BLOCK_SIZE = 8;

  private static final int RC2_BLOCK_SIZE = 8;

  /**
   * A block size of 1 byte, so no multi-byte block alignment is imposed.
   */
  private static final int RC4_BLOCK_SIZE = 1;

  private static final int CAST_BLOCK_SIZE = 8;

  private static final int CAST3_BLOCK_SIZE = 8;

  private static final int CAST5_BLOCK_SIZE = 8;

  private static final int CAST128_BLOCK_SIZE = 8;

  private static final int RC5_BLOCK_SIZE = 8;

  private static final int SKIPJACK_BLOCK_SIZE = 8;

  /**
   * 16-byte blocks, the same size as AES below.
   */
  private static final int BATON_BLOCK_SIZE = 16;

  private static final int JUNIPER_BLOCK_SIZE = 16;

  private static final int CDMF_BLOCK_SIZE = 8;

  /**
   * AES has a 128-bit block, hence 16 bytes here versus 8 for DES and triple DES.
   */
  private static final int AES_BLOCK_SIZE = 16;

  /** name of the RSA without padding */
  private static final String RSA_RAW_NAME = "RSA//RAW";

  /** name of the RSA with PKCS padding */
  private static final String RSA_NAME = "RSA";

  /** alias of the RSA with PKCS padding */
  private static final String RSA_PKCS_NAME = "RSA//PKCS";

  /** the names the JCA accepts for the RSA without and with PKCS padding */
  private static final String RSA_RAW_JCA_NAME = "RSA/ECB/NoPadding", RSA_PKCS_JCA_NAME = "RSA/ECB/PKCS1Padding";

  /**
   * The SecureRandom and KeyStore engines are registered under this name whatever the mechanism
   * set holds.
   */
  private static final String SECURE_RANDOM_NAME = "PKCS11";

  private static final String KEY_STORE_NAME = "PKCS11";

  /**
   * Each OID goes to RSASignatureStrategyFactory together with the digest mechanism and digest
   * name of the same signature engine, e.g. SHA1_OID with MechanismType.SHA_1 and "SHA1".
   */
  private static final String SHA1_OID = "1.3.14.3.2.26";

  private static final String SHA256_OID = "2.16.840.1.101.3.4.2.1";

  private static final String SHA384_OID = "2.16.840.1.101.3.4.2.2";

  private static final String SHA512_OID = "2.16.840.1.101.3.4.2.3";

  private static final String MD2_OID = "1.2.840.113549.2.2";

  private static final String MD5_OID = "1.2.840.113549.2.5";

  /**
   * One translator instance shared by every CBC-pad key-wrap factory; the CBC-pad cipher chain
   * factories instead each get their own new IvParameterSpecTranslator.
   */
  private static final ParamsTranslator IV_PARAM_TRANS = new IvParameterSpecTranslator();

  /**
   * Null until the first getEngines() call, then holds the array built for all mechanisms;
   * getEngines(MechanismSet) never writes it.
   */
  private static EngineInformation[] engines;

  /**
   * Returns the engines for every known mechanism, building them on the first call only; later
   * calls return the same array object, not a copy.
   */
  public static EngineInformation[] getEngines() {
    // The test keeps the work to one build; after that the stored array is returned directly.
    if (engines == null)
      engines = createEngines(new MechanismSet(MechanismType.ALL_MECHANISMS));
    return engines;
  }

  /** The engines are built for the given mechanisms on every call. */
  public static EngineInformation[] getEngines(MechanismSet ms) {
    // The result is not stored in the engines field, so building for a narrow mechanism set leaves
    // the no-argument getEngines() unchanged.
    return createEngines(ms);
  }

  /**
   * Joins the per-kind lists into one array; the order of the calls below sets the order of
   * engines in the result.
   */
  private static EngineInformation[] createEngines(MechanismSet ms) {
    // A raw List because the builders return raw Lists of mixed engine info types; each element is
    // an EngineInformation only by construction.
    List l = new ArrayList();
    // Ciphers come first, symmetric before asymmetric, then factories, generators, signatures,
    // digests and MACs.
    l.addAll(createCipherEngines(ms));
    l.addAll(createKeyFactoryEngines(ms));
    l.addAll(createSecretKeyFactoryEngines(ms));
    l.addAll(createKeyPairGeneratorEngines(ms));
    l.addAll(createKeyGeneratorEngines(ms));
    l.addAll(createSignatureEngines(ms));
    l.addAll(createDigestEngines(ms));
    l.addAll(createMacEngines(ms));

    // These two are added with no mechanism test, so even an empty MechanismSet yields a
    // two-element array: key store then secure random.
    l.add(createKeyStoreEngine());
    l.add(createSecureRandomEngine());

    // Sizing the array to the list lets toArray fill it in place rather than allocate another.
    EngineInformation[] res = new EngineInformation[l.size()];
    l.toArray(res);
    return res;
  }

  /**
   * Symmetric ciphers are listed before RSA ciphers; nothing else depends on this order except the
   * final array position.
   */
  private static List createCipherEngines(MechanismSet ms) {
    List l = new ArrayList();
    l.addAll(createSymmCiphers(ms));
    l.addAll(createAssymCiphers(ms));
    return l;
  }

  /**
   * Adds at most two RSA cipher engines, one for raw RSA and one for RSA with PKCS padding, each
   * only when its own mechanism is present.
   */
  private static List createAssymCiphers(MechanismSet ms) {
    List l = new ArrayList();

    // Raw RSA is registered as "RSA//RAW" with the JCA name "RSA/ECB/NoPadding" as its alias; its
    // status verifier and key wrap factory both use RSA_X_509.
    if (ms.hasMechanism(MechanismType.RSA_X_509))
      l.add(new PKCS11CipherEngineInfo(RSA_RAW_NAME, new String[] { RSA_RAW_JCA_NAME },
          new RSAX509CipherChainFactory(), new SimpleStatusVerifier(
              MechanismType.RSA_X_509), new DefaultKeyWrapStrategyFactory(
              MechanismType.RSA_X_509)));

    // Registered when RSA_PKCS alone is present; the engine is named "RSA" with aliases
    // "RSA//PKCS" and "RSA/ECB/PKCS1Padding". Its status verifier is given both RSA_PKCS and
    // RSA_X_509, while key wrapping uses RSA_PKCS only.
    if (ms.hasMechanism(MechanismType.RSA_PKCS))
      l.add(new PKCS11CipherEngineInfo(RSA_NAME,
          new String[] { RSA_PKCS_NAME, RSA_PKCS_JCA_NAME }, new RSAPKCSCipherChainFactory(),
          new SimpleStatusVerifier(new MechanismType[] {
              MechanismType.RSA_PKCS, MechanismType.RSA_X_509 }),
          new DefaultKeyWrapStrategyFactory(MechanismType.RSA_PKCS)));
    return l;
  }

  /**
   * For each algorithm, each of the three modes passes its mechanism when the set has it and null
   * otherwise; the helper treats null as "mode absent". Only triple DES passes aliases.
   */
  private static List createSymmCiphers(MechanismSet ms) {
    List l = new ArrayList();
    // Example: with DES3_CBC and DES3_ECB present but not DES3_CBC_PAD, the helper gets (null,
    // DES3_CBC, DES3_ECB, 8) and adds "DESede/CBC/PKCS5Padding" and "DESede/ECB".
    l.addAll(createSymmCiphers(TRIPLE_DES_ALG, TRIPLE_DES_ALIASES, ms
        .hasMechanism(MechanismType.DES3_CBC_PAD) ? MechanismType.DES3_CBC_PAD
        : null, ms.hasMechanism(MechanismType.DES3_CBC) ? MechanismType.DES3_CBC
        : null, ms.hasMechanism(MechanismType.DES3_ECB) ? MechanismType.DES3_ECB
        : null, TRIPLE_DES_BLOCK_SIZE));

    // The remaining algorithms use the overload without aliases, so their padded CBC engine gets
    // only the bare algorithm name as alias.
    l.addAll(createSymmCiphers(DES_ALG, ms
        .hasMechanism(MechanismType.DES_CBC_PAD) ? MechanismType.DES_CBC_PAD
        : null, ms.hasMechanism(MechanismType.DES_CBC) ? MechanismType.DES_CBC
        : null, ms.hasMechanism(MechanismType.DES_ECB) ? MechanismType.DES_ECB
        : null, DES_BLOCK_SIZE));

    l.addAll(createSymmCiphers(IDEA_ALG, ms
        .hasMechanism(MechanismType.IDEA_CBC_PAD) ? MechanismType.IDEA_CBC_PAD
        : null, ms.hasMechanism(MechanismType.IDEA_CBC) ? MechanismType.IDEA_CBC
        : null, ms.hasMechanism(MechanismType.IDEA_ECB) ? MechanismType.IDEA_ECB
        : null, IDEA_BLOCK_SIZE));

    l.addAll(createSymmCiphers(AES_ALG, ms
        .hasMechanism(MechanismType.AES_CBC_PAD) ? MechanismType.AES_CBC_PAD
        : null, ms.hasMechanism(MechanismType.AES_CBC) ? MechanismType.AES_CBC
        : null, ms.hasMechanism(MechanismType.AES_ECB) ? MechanismType.AES_ECB
        : null, AES_BLOCK_SIZE));

    l.addAll(createSymmCiphers(RC2_ALG, ms
        .hasMechanism(MechanismType.RC2_CBC_PAD) ? MechanismType.RC2_CBC_PAD
        : null, ms.hasMechanism(MechanismType.RC2_CBC) ? MechanismType.RC2_CBC
        : null, ms.hasMechanism(MechanismType.RC2_ECB) ? MechanismType.RC2_ECB
        : null, RC2_BLOCK_SIZE));

    l.addAll(createSymmCiphers(RC5_ALG, ms
        .hasMechanism(MechanismType.RC5_CBC_PAD) ? MechanismType.RC5_CBC_PAD
        : null, ms.hasMechanism(MechanismType.RC5_CBC) ? MechanismType.RC5_CBC
        : null, ms.hasMechanism(MechanismType.RC5_ECB) ? MechanismType.RC5_ECB
        : null, RC5_BLOCK_SIZE));

    l.addAll(createSymmCiphers(CAST_ALG, ms
        .hasMechanism(MechanismType.CAST_CBC_PAD) ? MechanismType.CAST_CBC_PAD
        : null, ms.hasMechanism(MechanismType.CAST_CBC) ? MechanismType.CAST_CBC
        : null, ms.hasMechanism(MechanismType.CAST_ECB) ? MechanismType.CAST_ECB
        : null, CAST_BLOCK_SIZE));

    l.addAll(createSymmCiphers(CAST3_ALG,
        ms.hasMechanism(MechanismType.CAST3_CBC_PAD) ? MechanismType.CAST3_CBC_PAD
            : null,
        ms.hasMechanism(MechanismType.CAST3_CBC) ? MechanismType.CAST3_CBC
            : null,
        ms.hasMechanism(MechanismType.CAST3_ECB) ? MechanismType.CAST3_ECB
            : null, CAST3_BLOCK_SIZE));

    l.addAll(createSymmCiphers(CAST5_ALG,
        ms.hasMechanism(MechanismType.CAST5_CBC_PAD) ? MechanismType.CAST5_CBC_PAD
            : null,
        ms.hasMechanism(MechanismType.CAST5_CBC) ? MechanismType.CAST5_CBC
            : null,
        ms.hasMechanism(MechanismType.CAST5_ECB) ? MechanismType.CAST5_ECB
            : null, CAST5_BLOCK_SIZE));

    l.addAll(createSymmCiphers(CAST128_ALG,
        ms.hasMechanism(MechanismType.CAST128_CBC_PAD) ? MechanismType.CAST128_CBC_PAD
            : null,
        ms.hasMechanism(MechanismType.CAST128_CBC) ? MechanismType.CAST128_CBC
            : null,
        ms.hasMechanism(MechanismType.CAST128_ECB) ? MechanismType.CAST128_ECB
            : null, CAST128_BLOCK_SIZE));

    l.addAll(createSymmCiphers(CDMF_ALG,
        ms.hasMechanism(MechanismType.CDMF_CBC_PAD) ? MechanismType.CDMF_CBC_PAD
            : null,
        ms.hasMechanism(MechanismType.CDMF_CBC) ? MechanismType.CDMF_CBC
            : null,
        ms.hasMechanism(MechanismType.CDMF_ECB) ? MechanismType.CDMF_ECB
            : null, CDMF_BLOCK_SIZE));
    return l;
  }

  /**
   * Passes an empty alias array, which makes aliases2 in the main helper hold just algName.
   */
  private static List createSymmCiphers(String algName,
      MechanismType cbcPadMec, MechanismType cbcMec, MechanismType ecbMec,
      int bsize) {
    return createSymmCiphers(algName, new String[] {}, cbcPadMec, cbcMec,
        ecbMec, bsize);
  }

  /**
   * Returns zero, one or two cipher engines for one algorithm: a padded CBC engine when any of the
   * three mechanisms is present, plus an ECB engine when ecbMec is not null.
   */
  private static List createSymmCiphers(String algName, String[] aliases,
      MechanismType cbcPadMec, MechanismType cbcMec, MechanismType ecbMec,
      int bsize) {
    // LinkedList is enough here since both lists are only appended to and then copied once.
    List cipherList = new LinkedList();
    List mecList = new LinkedList();
    // The present mechanisms are gathered in the fixed order ECB, CBC, CBC_PAD, and the status
    // verifiers of both engines receive this array.
    if (ecbMec != null)
      mecList.add(ecbMec);
    if (cbcMec != null)
      mecList.add(cbcMec);
    if (cbcPadMec != null)
      mecList.add(cbcPadMec);

    // The zero-length array only supplies the element type; toArray allocates a correctly sized
    // MechanismType[].
    MechanismType[] mecs = (MechanismType[]) mecList
        .toArray(new MechanismType[] {});

    // With no mechanism present for the algorithm, the method adds nothing and returns an empty
    // list.
    if (mecs.length > 0) {
      // The params keep the null entries, so the chain factories can tell which of the three modes
      // the token offers.
      SymmetricCipherChainParams params = new SymmetricCipherChainParams(
          ecbMec, cbcMec, cbcPadMec);
      // The block size is fixed per algorithm; the same calculator is shared by the CBC and ECB
      // engines of this algorithm.
      BlockSizeCalculator bcalc = new FixedBlockSizeCalculator(bsize);

      // The CBC chain takes IV parameters, while the ECB chain and ECB key wrapping use the null
      // translator since ECB needs no IV.
      ParamsTranslator ivTrans = new IvParameterSpecTranslator();
      ParamsTranslator nullTrans = new NullParamsTranslator();

      // The algorithm name goes first, then the given aliases: for triple DES this gives
      // {"DESede", "DES3", "TripleDES", "3DES", "DES-EDE"}, and for the other algorithms
      // {algName}.
      String[] aliases2 = new String[aliases.length + 1];
      aliases2[0] = algName;
      System.arraycopy(aliases, 0, aliases2, 1, aliases.length);
      
      // This engine is added whenever mecs is non-empty, even if only ECB or CBC is present; its
      // key wrap factory is given cbcPadMec as passed, together with the shared IV translator.
      cipherList.add(new PKCS11CipherEngineInfo(algName + CBC_PAD_SUFFIX,
          aliases2, new CBCPadSymmCipherChainFactory(params, bcalc,
              ivTrans), new SimpleStatusVerifier(mecs),
          new DefaultKeyWrapStrategyFactory(cbcPadMec, IV_PARAM_TRANS)));

      // Added only when the ECB mechanism exists; it is named with the "/ECB" suffix and uses the
      // constructor form without aliases.
      if (ecbMec != null)
        cipherList.add(new PKCS11CipherEngineInfo(algName + ECB_SUFFIX,
            new ECBSymmCipherChainFactory(params, nullTrans, bcalc),
            new SimpleStatusVerifier(mecs), new DefaultKeyWrapStrategyFactory(
                ecbMec, nullTrans)));

    }
    return cipherList;
  }

  /**
   * Holds at most one engine: the RSA key factory.
   */
  private static List createKeyFactoryEngines(MechanismSet ms) {
    List l = new ArrayList();

    // Either RSA cipher mechanism is enough to offer the key factory; RSA_PKCS_KEY_PAIR_GEN is not
    // required for it.
    if (ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS))
      l.add(new PKCS11KeyFactoryEngineInfo(RSA_NAME,
          new RSAKeyFactoryStrategy()));

    return l;
  }

  /**
   * Adds one secret key factory per symmetric algorithm that has any of its CBC_PAD, CBC or ECB
   * mechanisms; each pairs the algorithm name with its KeyAlgType.
   */
  private static List createSecretKeyFactoryEngines(MechanismSet ms) {
    List l = new ArrayList();

    // The factories follow the same three mechanisms as createSymmCiphers, so a secret key factory
    // exists exactly when at least one cipher engine does for that algorithm.
    if (ms.hasMechanism(MechanismType.DES_CBC_PAD)
        || ms.hasMechanism(MechanismType.DES_CBC)
        || ms.hasMechanism(MechanismType.DES_ECB)) {
      cat.debug("creating secret key factory for DES");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(DES_ALG,
          new DefaultSecretKeyFactoryStrategy(DES_ALG, KeyAlgType.TYPE_DES)));
    }

    if (ms.hasMechanism(MechanismType.DES3_CBC_PAD)
        || ms.hasMechanism(MechanismType.DES3_CBC)
        || ms.hasMechanism(MechanismType.DES3_ECB)) {
      cat.debug("creating secret key factory for 3DES");
      // Triple DES is the only secret key factory registered with aliases, taken straight from
      // TRIPLE_DES_ALIASES without "DESede" prepended, since "DESede" is already its name.
      l.add(new PKCS11SecretKeyFactoryEngineInfo(TRIPLE_DES_ALG,
          TRIPLE_DES_ALIASES, new DefaultSecretKeyFactoryStrategy(
              TRIPLE_DES_ALG, KeyAlgType.TYPE_DES3)));
    }

    if (ms.hasMechanism(MechanismType.IDEA_CBC_PAD)
        || ms.hasMechanism(MechanismType.IDEA_CBC)
        || ms.hasMechanism(MechanismType.IDEA_ECB)) {
      cat.debug("creating secret key factory for IDEA");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(IDEA_ALG,
          new DefaultSecretKeyFactoryStrategy(IDEA_ALG, KeyAlgType.TYPE_IDEA)));
    }

    if (ms.hasMechanism(MechanismType.RC2_CBC_PAD)
        || ms.hasMechanism(MechanismType.RC2_CBC)
        || ms.hasMechanism(MechanismType.RC2_ECB)) {
      cat.debug("creating secret key factory for RC2");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(RC2_ALG,
          new DefaultSecretKeyFactoryStrategy(RC2_ALG, KeyAlgType.TYPE_RC2)));
    }

    if (ms.hasMechanism(MechanismType.CAST_CBC_PAD)
        || ms.hasMechanism(MechanismType.CAST_CBC)
        || ms.hasMechanism(MechanismType.CAST_ECB)) {
      cat.debug("creating secret key factory for CAST");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(CAST_ALG,
          new DefaultSecretKeyFactoryStrategy(CAST_ALG, KeyAlgType.TYPE_CAST)));
    }

    if (ms.hasMechanism(MechanismType.CAST3_CBC_PAD)
        || ms.hasMechanism(MechanismType.CAST3_CBC)
        || ms.hasMechanism(MechanismType.CAST3_ECB)) {
      cat.debug("creating secret key factory for CAST3");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(CAST3_ALG,
          new DefaultSecretKeyFactoryStrategy(CAST3_ALG, KeyAlgType.TYPE_CAST3)));
    }

    if (ms.hasMechanism(MechanismType.CAST5_CBC_PAD)
        || ms.hasMechanism(MechanismType.CAST5_CBC)
        || ms.hasMechanism(MechanismType.CAST5_ECB)) {
      cat.debug("creating secret key factory for CAST5");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(CAST5_ALG,
          new DefaultSecretKeyFactoryStrategy(CAST5_ALG, KeyAlgType.TYPE_CAST5)));
    }

    if (ms.hasMechanism(MechanismType.CAST128_CBC_PAD)
        || ms.hasMechanism(MechanismType.CAST128_CBC)
        || ms.hasMechanism(MechanismType.CAST128_ECB)) {
      cat.debug("creating secret key factory for CAST128");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(CAST128_ALG,
          new DefaultSecretKeyFactoryStrategy(CAST128_ALG,
              KeyAlgType.TYPE_CAST128)));
    }

    if (ms.hasMechanism(MechanismType.RC5_CBC_PAD)
        || ms.hasMechanism(MechanismType.RC5_CBC)
        || ms.hasMechanism(MechanismType.RC5_ECB)) {
      cat.debug("creating secret key factory for RC5");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(RC5_ALG,
          new DefaultSecretKeyFactoryStrategy(RC5_ALG, KeyAlgType.TYPE_RC5)));
    }

    if (ms.hasMechanism(MechanismType.CDMF_CBC_PAD)
        || ms.hasMechanism(MechanismType.CDMF_CBC)
        || ms.hasMechanism(MechanismType.CDMF_ECB)) {
      cat.debug("creating secret key factory for CDMF");
      l.add(new PKCS11SecretKeyFactoryEngineInfo(CDMF_ALG,
          new DefaultSecretKeyFactoryStrategy(CDMF_ALG, KeyAlgType.TYPE_CDMF)));
    }
    
    // AES is tested last here, though its cipher engines come fourth in createSymmCiphers; order
    // only affects position in the final array.
    if (ms.hasMechanism(MechanismType.AES_CBC_PAD)
            || ms.hasMechanism(MechanismType.AES_CBC)
            || ms.hasMechanism(MechanismType.AES_ECB)) {
          cat.debug("creating secret key factory for AES");
          l.add(new PKCS11SecretKeyFactoryEngineInfo(AES_ALG,
              new DefaultSecretKeyFactoryStrategy(AES_ALG, KeyAlgType.TYPE_AES)));
        }

    return l;
  }

  /**
   * Holds at most one engine, the RSA key pair generator, which needs RSA_PKCS_KEY_PAIR_GEN itself
   * rather than any RSA cipher mechanism.
   */
  private static List createKeyPairGeneratorEngines(MechanismSet ms) {
    List l = new ArrayList();

    // The five dotted strings are registered as aliases, so a lookup by any of them finds this
    // generator; the strategy uses the same key pair generation mechanism that gates it.
    if (ms.hasMechanism(MechanismType.RSA_PKCS_KEY_PAIR_GEN))
      l.add(new PKCS11KeyPairGeneratorEngineInfo(RSA_NAME, new String[] {
          "1.2.840.113549.1.1.2", "1.2.840.113549.1.1.4", "1.2.840.113549.1.1.1", "1.2.840.113549.1.1.5",
          "1.3.14.3.2.29" }, new RSAKeyPairGeneratorStrategy(RSA_NAME,
          MechanismType.RSA_PKCS_KEY_PAIR_GEN)));

    return l;
  }

  /**
   * Each key generator is gated by its own KEY_GEN mechanism only, independent of whether cipher
   * mechanisms for that algorithm exist.
   */
  private static List createKeyGeneratorEngines(MechanismSet ms) {
    List l = new ArrayList();

    // DES, triple DES and IDEA pass ignoreSize = true; all the other generators below pass false.
    if (ms.hasMechanism(MechanismType.DES_KEY_GEN)) {
      cat.debug("creating key gen engine for DES");
      l.add(createKeyGeneratorEngine(DES_ALG, MechanismType.DES_KEY_GEN, true));
    }
    if (ms.hasMechanism(MechanismType.DES3_KEY_GEN)) {
      cat.debug("creating key gen engine for 3DES");
      l.add(createKeyGeneratorEngine(TRIPLE_DES_ALG, MechanismType.DES3_KEY_GEN, true));
    }
    if (ms.hasMechanism(MechanismType.IDEA_KEY_GEN)) {
      cat.debug("creating key gen engine for IDEA");
      l.add(createKeyGeneratorEngine(IDEA_ALG, MechanismType.IDEA_KEY_GEN, true));
    }
    // Uses the "GENERIC" name with GENERIC_SECRET_KEY_GEN and ignoreSize false.
    if (ms.hasMechanism(MechanismType.GENERIC_SECRET_KEY_GEN)) {
      cat.debug("creating GENERIC key gen engine");
      l.add(createKeyGeneratorEngine(GENERIC_SECRET_ALG, MechanismType.GENERIC_SECRET_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.RC2_KEY_GEN)) {
      cat.debug("creating key gen engine for RC2");
      l.add(createKeyGeneratorEngine(RC2_ALG, MechanismType.RC2_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.RC5_KEY_GEN)) {
      cat.debug("creating key gen engine for RC5");
      l.add(createKeyGeneratorEngine(RC5_ALG, MechanismType.RC5_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.CAST_KEY_GEN)) {
      cat.debug("creating key gen engine for CAST");
      l.add(createKeyGeneratorEngine(CAST_ALG, MechanismType.CAST_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.CAST3_KEY_GEN)) {
      cat.debug("creating key gen engine for CAST3");
      l.add(createKeyGeneratorEngine(CAST3_ALG, MechanismType.CAST3_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.CAST5_KEY_GEN)) {
      cat.debug("creating key gen engine for CAST5");
      l.add(createKeyGeneratorEngine(CAST5_ALG, MechanismType.CAST5_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.CAST128_KEY_GEN)) {
      cat.debug("creating key gen engine for CAST128");
      l.add(createKeyGeneratorEngine(CAST128_ALG, MechanismType.CAST128_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.CDMF_KEY_GEN)) {
      cat.debug("creating key gen engine for CDMF");
      l.add(createKeyGeneratorEngine(CDMF_ALG, MechanismType.CDMF_KEY_GEN, false));
    }
    if (ms.hasMechanism(MechanismType.AES_KEY_GEN)) {
        cat.debug("creating key gen engine for AES");
        l.add(createKeyGeneratorEngine(AES_ALG, MechanismType.AES_KEY_GEN, false));
      }
    
    return l;
  }

  /**
   * Wraps one DefaultKeyGeneratorStrategy, built from the same name and mechanism, in an engine
   * info registered under that name.
   */
  private static PKCS11KeyGeneratorEngineInfo createKeyGeneratorEngine(
      String alg, MechanismType mec, boolean ignoreSize) {
    return new PKCS11KeyGeneratorEngineInfo(alg,
        new DefaultKeyGeneratorStrategy(alg, mec, ignoreSize));
  }

  /**
   * Adds up to six RSA signature engines; each is added when its combined mechanism or either raw
   * RSA mechanism is present, so RSA_PKCS alone yields all six.
   */
  private static List createSignatureEngines(MechanismSet ms) {
    List l = new ArrayList();

    // The status verifier of every signature engine lists the same three mechanisms tested in its
    // condition: RSA_X_509, RSA_PKCS and the combined one.
    if (ms.hasMechanism(MechanismType.SHA1_RSA_PKCS)
        || ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS)) {
      cat.debug("creating signature engine for SHA1withRSA");
      // SHA1withRSA is the only signature engine given an alias, "RSA".
      l.add(new PKCS11SignatureEngineInfo("SHA1withRSA",
          new String[] { RSA_NAME }, new RSASignatureStrategyFactory(
              MechanismType.SHA1_RSA_PKCS, MechanismType.SHA_1, "SHA1",
              SHA1_OID), new SimpleStatusVerifier(new MechanismType[] {
              MechanismType.RSA_X_509, MechanismType.RSA_PKCS,
              MechanismType.SHA1_RSA_PKCS })));

    }
    // MD2withRSA pairs MD2_RSA_PKCS with the MD2 digest mechanism, the name "MD2" and MD2_OID.
    if (ms.hasMechanism(MechanismType.MD2_RSA_PKCS)
        || ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS)) {
      cat.debug("creating signature engine for MD2withRSA");
      l.add(new PKCS11SignatureEngineInfo("MD2withRSA",
          new RSASignatureStrategyFactory(MechanismType.MD2_RSA_PKCS,
              MechanismType.MD2, "MD2", MD2_OID),
              new SimpleStatusVerifier(new MechanismType[] {
                  MechanismType.RSA_X_509, MechanismType.RSA_PKCS,
                  MechanismType.MD2_RSA_PKCS })));
    }
    // MD5withRSA follows the same pattern with MD5_RSA_PKCS, MD5 and MD5_OID.
    if (ms.hasMechanism(MechanismType.MD5_RSA_PKCS)
        || ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS)) {
      cat.debug("creating signature engine for MD5withRSA");
      l.add(new PKCS11SignatureEngineInfo("MD5withRSA",
          new RSASignatureStrategyFactory(MechanismType.MD5_RSA_PKCS,
              MechanismType.MD5, "MD5", MD5_OID), new SimpleStatusVerifier(
              new MechanismType[] { MechanismType.RSA_X_509,
                  MechanismType.RSA_PKCS, MechanismType.MD5_RSA_PKCS })));
    }
    // The SHA-2 engines below differ only in the combined mechanism, digest mechanism, name and
    // OID passed to the strategy factory.
    if (ms.hasMechanism(MechanismType.SHA256_RSA_PKCS)
        || ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS)) {
      cat.debug("creating signature engine for SHA256withRSA");
      l.add(new PKCS11SignatureEngineInfo(
          "SHA256withRSA",
          new RSASignatureStrategyFactory(MechanismType.SHA256_RSA_PKCS,
              MechanismType.SHA256, "SHA256", SHA256_OID),
              new SimpleStatusVerifier(new MechanismType[] { MechanismType.RSA_X_509,
                  MechanismType.RSA_PKCS, MechanismType.SHA256_RSA_PKCS })));

    }
    if (ms.hasMechanism(MechanismType.SHA384_RSA_PKCS)
        || ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS)) {
      cat.debug("creating signature engine for SHA384withRSA");
      l.add(new PKCS11SignatureEngineInfo(
          "SHA384withRSA",
          new RSASignatureStrategyFactory(MechanismType.SHA384_RSA_PKCS,
              MechanismType.SHA384, "SHA384", SHA384_OID),
              new SimpleStatusVerifier(new MechanismType[] { MechanismType.RSA_X_509,
                  MechanismType.RSA_PKCS, MechanismType.SHA384_RSA_PKCS })));
    }
    if (ms.hasMechanism(MechanismType.SHA512_RSA_PKCS)
        || ms.hasMechanism(MechanismType.RSA_X_509)
        || ms.hasMechanism(MechanismType.RSA_PKCS)) {
      cat.debug("creating signature engine for SHA512withRSA");
      l.add(new PKCS11SignatureEngineInfo(
          "SHA512withRSA",
          new RSASignatureStrategyFactory(MechanismType.SHA512_RSA_PKCS,
              MechanismType.SHA512, "SHA512", SHA512_OID),
              new SimpleStatusVerifier(new MechanismType[] { MechanismType.RSA_X_509,
                  MechanismType.RSA_PKCS, MechanismType.SHA512_RSA_PKCS })));
    }
    return l;
  }

  /**
   * The secure random engine takes only a name, so it is added without any mechanism check.
   */
  private static EngineInformation createSecureRandomEngine() {
    return new PKCS11SecureRandomEngineInfo(SECURE_RANDOM_NAME);
  }

  /**
   * Like the secure random engine, the key store engine is built from its name alone.
   */
  private static EngineInformation createKeyStoreEngine() {
    return new PKCS11KeyStoreEngineInfo(KEY_STORE_NAME);
  }

  /**
   * Each MAC engine is gated by one mechanism and gets a length calculator plus a parameter
   * encoder; plain MACs use ConstMacLengthCalculator, while the "general" variants use a general
   * or algorithm-specific calculator with a matching encoder.
   */
  private static List createMacEngines(MechanismSet ms) {
    List l = new ArrayList();

    // RC2mac uses a constant length of 4 and RC2MacParamEncoder, unlike the other plain MACs,
    // which use NullMacParamEncoder.
    if (ms.hasMechanism(MechanismType.RC2_MAC)) {
      cat.debug("creating mac engine for RC2mac.");
      l.add(new PKCS11MacEngineInfo("RC2mac", MechanismType.RC2_MAC,
                                    new ConstMacLengthCalculator(4),
                                    new RC2MacParamEncoder()));
    }
    // The general RC2 MAC has its own length calculator rather than GeneralMacLengthCalculator,
    // but shares the RC2 parameter encoder with RC2mac.
    if (ms.hasMechanism(MechanismType.RC2_MAC_GENERAL)) {
      cat.debug("creating mac engine for RC2macGeneral.");
      l.add(new PKCS11MacEngineInfo("RC2macGeneral", MechanismType.RC2_MAC_GENERAL,
                                    new RC2MacLengthCalculator(),
                                    new RC2MacParamEncoder()));
    }
    // RC5mac and RC5macGeneral use the same RC5-specific calculator and encoder, so the two differ
    // only in name and mechanism.
    if (ms.hasMechanism(MechanismType.RC5_MAC)) {
      cat.debug("creating mac engine for RC5mac.");
      l.add(new PKCS11MacEngineInfo("RC5mac", MechanismType.RC5_MAC,
                                    new RC5MacLengthCalculator(),
                                    new RC5MacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.RC5_MAC_GENERAL)) {
      cat.debug("creating mac engine for RC5macGeneral.");
      l.add(new PKCS11MacEngineInfo("RC5macGeneral", MechanismType.RC5_MAC_GENERAL,
                                    new RC5MacLengthCalculator(),
                                    new RC5MacParamEncoder()));
    }
    // The AES MAC pair uses 8 where the DES, IDEA, CAST and CDMF pairs below use 4.
    if (ms.hasMechanism(MechanismType.AES_MAC_GENERAL)) {
        cat.debug("creating mac engine for AESmacGeneral.");
        l.add(new PKCS11MacEngineInfo("AESmacGeneral", MechanismType.AES_MAC_GENERAL,
                				 	   new GeneralMacLengthCalculator(8),
                                    new GeneralMacParamEncoder()));
      }
    if (ms.hasMechanism(MechanismType.AES_MAC)) {
        cat.debug("creating mac engine for AESmac.");
        l.add(new PKCS11MacEngineInfo("AESmac", MechanismType.AES_MAC,
        					  	      new ConstMacLengthCalculator(8),
                                      new NullMacParamEncoder()));
      }

    // From here on, each plain/general pair uses ConstMacLengthCalculator with NullMacParamEncoder
    // for the plain mechanism and GeneralMacLengthCalculator with GeneralMacParamEncoder, with the
    // same number, for the general one.
    if (ms.hasMechanism(MechanismType.CAST_MAC)) {
      cat.debug("creating mac engine for CASTmac.");
      l.add(new PKCS11MacEngineInfo("CASTmac", MechanismType.CAST_MAC,
                                    new ConstMacLengthCalculator(4),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.CAST_MAC_GENERAL)) {
      cat.debug("creating mac engine for CASTmacGeneral.");
      l.add(new PKCS11MacEngineInfo("CASTmacGeneral", MechanismType.CAST_MAC_GENERAL,
                                    new GeneralMacLengthCalculator(4),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.CAST128_MAC)) {
        cat.debug("creating mac engine for CAST128mac.");
        l.add(new PKCS11MacEngineInfo("CAST128mac", MechanismType.CAST128_MAC,
                						new ConstMacLengthCalculator(4),
                                      new NullMacParamEncoder()));
      }
      if (ms.hasMechanism(MechanismType.CAST128_MAC_GENERAL)) {
        cat.debug("creating mac engine for CAST128macGeneral.");
        l.add(new PKCS11MacEngineInfo("CAST128macGeneral", MechanismType.CAST128_MAC_GENERAL,
                                      new GeneralMacLengthCalculator(4),
                                      new GeneralMacParamEncoder()));
      }
      if (ms.hasMechanism(MechanismType.CAST3_MAC)) {
          cat.debug("creating mac engine for CAST3mac.");
          l.add(new PKCS11MacEngineInfo("CAST3mac", MechanismType.CAST3_MAC,
                                        new ConstMacLengthCalculator(4),
                                        new NullMacParamEncoder()));
        }
        if (ms.hasMechanism(MechanismType.CAST3_MAC_GENERAL)) {
          cat.debug("creating mac engine for CAST3macGeneral.");
          l.add(new PKCS11MacEngineInfo("CAST3macGeneral", MechanismType.CAST3_MAC_GENERAL,
                                        new GeneralMacLengthCalculator(4),
                                        new GeneralMacParamEncoder()));
        }

    if (ms.hasMechanism(MechanismType.CDMF_MAC)) {
      cat.debug("creating mac engine for CDMFmac.");
      l.add(new PKCS11MacEngineInfo("CDMFmac", MechanismType.CDMF_MAC,
                                    new ConstMacLengthCalculator(4),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.CDMF_MAC_GENERAL)) {
      cat.debug("creating mac engine for CDMFmacGeneral.");
      l.add(new PKCS11MacEngineInfo("CDMFmacGeneral", MechanismType.CDMF_MAC_GENERAL,
                                    new GeneralMacLengthCalculator(4),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.DES_MAC)) {
      cat.debug("creating mac engine for DESmac.");
      l.add(new PKCS11MacEngineInfo("DESmac", MechanismType.DES_MAC,
                                    new ConstMacLengthCalculator(4),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.DES_MAC_GENERAL)) {
      cat.debug("creating mac engine for DESmacGeneral.");
      l.add(new PKCS11MacEngineInfo("DESmacGeneral", MechanismType.DES_MAC_GENERAL,
                                    new GeneralMacLengthCalculator(4),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.IDEA_MAC)) {
      cat.debug("creating mac engine for IDEAmac.");
      l.add(new PKCS11MacEngineInfo("IDEAmac", MechanismType.IDEA_MAC,
                                    new ConstMacLengthCalculator(4),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.IDEA_MAC_GENERAL)) {
      cat.debug("creating mac engine for IDEAmacGeneral.");
      l.add(new PKCS11MacEngineInfo("IDEAmacGeneral", MechanismType.IDEA_MAC_GENERAL,
                                    new GeneralMacLengthCalculator(4),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.DES3_MAC)) {
      cat.debug("creating mac engine for DES3mac.");
      l.add(new PKCS11MacEngineInfo("DES3mac", MechanismType.DES3_MAC,
                                    new ConstMacLengthCalculator(4),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.DES3_MAC_GENERAL)) {
      cat.debug("creating mac engine for DES3macGeneral.");
      l.add(new PKCS11MacEngineInfo("DES3macGeneral", MechanismType.DES3_MAC_GENERAL,
                                    new GeneralMacLengthCalculator(4),
                                    new GeneralMacParamEncoder()));
    }

    // For the HMAC pairs the number equals the digest output size in bytes: 16 for MD2, MD5 and
    // RIPEMD-128, 20 for SHA-1 and RIPEMD-160, 32, 48 and 64 for SHA-256, SHA-384 and SHA-512.
    if (ms.hasMechanism(MechanismType.MD2_HMAC)) {
      cat.debug("creating mac engine for HmacMD2.");
      l.add(new PKCS11MacEngineInfo("HmacMD2", MechanismType.MD2_HMAC,
                                    new ConstMacLengthCalculator(16),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.MD2_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacMD2general.");
      l.add(new PKCS11MacEngineInfo("HmacMD2general", MechanismType.MD2_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(16),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.MD5_HMAC)) {
      cat.debug("creating mac engine for HmacMD5.");
      l.add(new PKCS11MacEngineInfo("HmacMD5", MechanismType.MD5_HMAC,
                                    new ConstMacLengthCalculator(16),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.MD5_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacMD5general.");
      l.add(new PKCS11MacEngineInfo("HmacMD5general", MechanismType.MD5_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(16),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA_1_HMAC)) {
      cat.debug("creating mac engine for HmacSHA1.");
      l.add(new PKCS11MacEngineInfo("HmacSHA1", MechanismType.SHA_1_HMAC,
                                    new ConstMacLengthCalculator(20),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA_1_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacSHA1general.");
      l.add(new PKCS11MacEngineInfo("HmacSHA1general", MechanismType.SHA_1_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(20),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA256_HMAC)) {
      cat.debug("creating mac engine for HmacSHA256.");
      l.add(new PKCS11MacEngineInfo("HmacSHA256", MechanismType.SHA256_HMAC,
                                    new ConstMacLengthCalculator(32),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA256_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacSHA256general.");
      l.add(new PKCS11MacEngineInfo("HmacSHA256general", MechanismType.SHA256_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(32),
                                    new GeneralMacParamEncoder()));
    }

    if (ms.hasMechanism(MechanismType.SHA384_HMAC)) {
      cat.debug("creating mac engine for HmacSHA384.");
      l.add(new PKCS11MacEngineInfo("HmacSHA384", MechanismType.SHA384_HMAC,
                                    new ConstMacLengthCalculator(48),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA384_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacSHA384general.");
      l.add(new PKCS11MacEngineInfo("HmacSHA384general", MechanismType.SHA384_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(48),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA512_HMAC)) {
      cat.debug("creating mac engine for HmacSHA512.");
      l.add(new PKCS11MacEngineInfo("HmacSHA512", MechanismType.SHA512_HMAC,
                                    new ConstMacLengthCalculator(64),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SHA512_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacSHA512general.");
      l.add(new PKCS11MacEngineInfo("HmacSHA512general", MechanismType.SHA512_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(64),
                                    new GeneralMacParamEncoder()));
    }

    if (ms.hasMechanism(MechanismType.RIPEMD128_HMAC)) {
      cat.debug("creating mac engine for HmacRIPEMD128.");
      l.add(new PKCS11MacEngineInfo("HmacRIPEMD128", MechanismType.RIPEMD128_HMAC,
                                    new ConstMacLengthCalculator(16),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.RIPEMD128_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacRIPEMD128general.");
      l.add(new PKCS11MacEngineInfo("HmacRIPEMD128general", MechanismType.RIPEMD128_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(16),
                                    new GeneralMacParamEncoder()));
    }

    if (ms.hasMechanism(MechanismType.RIPEMD160_HMAC)) {
      cat.debug("creating mac engine for HmacRIPEMD160.");
      l.add(new PKCS11MacEngineInfo("HmacRIPEMD160", MechanismType.RIPEMD160_HMAC,
                                    new ConstMacLengthCalculator(20),
                                    new NullMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.RIPEMD160_HMAC_GENERAL)) {
      cat.debug("creating mac engine for HmacRIPEMD160general.");
      l.add(new PKCS11MacEngineInfo("HmacRIPEMD160general", MechanismType.RIPEMD160_HMAC_GENERAL,
                                    new GeneralMacLengthCalculator(20),
                                    new GeneralMacParamEncoder()));
    }

    // The SSL3 MACs have no plain variant and use the general calculator and encoder, 16 for MD5
    // and 20 for SHA-1.
    if (ms.hasMechanism(MechanismType.SSL3_MD5_MAC)) {
      cat.debug("creating mac engine for SSL3macMD5.");
      l.add(new PKCS11MacEngineInfo("SSL3macMD5", MechanismType.SSL3_MD5_MAC,
                                    new GeneralMacLengthCalculator(16),
                                    new GeneralMacParamEncoder()));
    }
    if (ms.hasMechanism(MechanismType.SSL3_SHA1_MAC)) {
      cat.debug("creating mac engine for SSL3macSHA1.");
      l.add(new PKCS11MacEngineInfo("SSL3macSHA1", MechanismType.SSL3_SHA1_MAC,
                                    new GeneralMacLengthCalculator(20),
                                    new GeneralMacParamEncoder()));
    }

    return l;
  }

  /**
   * Adds one digest engine per digest mechanism present; the last argument is the digest size in
   * bytes, 20 for SHA-1 and RIPEMD160, 16 for MD2, MD5 and RIPEMD128.
   */
  private static List createDigestEngines(MechanismSet ms) {
    List l = new ArrayList();

    // SHA-1 is the only digest registered with aliases, "SHA1" and "SHA"; the others use the
    // constructor without aliases.
    if (ms.hasMechanism(MechanismType.SHA_1)) {
      cat.debug("creating digest engine for SHA-1");
      l.add(new PKCS11MessageDigestEngineInfo("SHA-1", new String[] { "SHA1",
          "SHA" }, MechanismType.SHA_1, 20));
    }
    if (ms.hasMechanism(MechanismType.MD2)) {
      cat.debug("creating digest engine for MD2");
      l.add(new PKCS11MessageDigestEngineInfo("MD2", MechanismType.MD2, 16));
    }
    if (ms.hasMechanism(MechanismType.MD5)) {
      cat.debug("creating digest engine for MD5");
      l.add(new PKCS11MessageDigestEngineInfo("MD5", MechanismType.MD5, 16));
    }
    if (ms.hasMechanism(MechanismType.RIPEMD128)) {
      cat.debug("creating digest engine for RIPEMD128");
      l.add(new PKCS11MessageDigestEngineInfo("RIPEMD128", MechanismType.RIPEMD128, 16));
    }
    if (ms.hasMechanism(MechanismType.RIPEMD160)) {
      cat.debug("creating digest engine for RIPEMD160");
      l.add(new PKCS11MessageDigestEngineInfo("RIPEMD160", MechanismType.RIPEMD160, 20));
    }

    return l;
  }

}
