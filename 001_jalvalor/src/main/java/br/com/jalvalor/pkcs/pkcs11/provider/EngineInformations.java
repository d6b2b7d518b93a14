/*
 * Builds the array of engine descriptions that the provider registers, deciding each entry from
 * the PKCS#11 mechanisms that a MechanismSet reports. The first getEngines call builds the array
 * through buildEngines and caches it in a static field, and every later call returns that same
 * array. buildEngines joins the output of one builder per engine kind (ciphers, key factories,
 * secret key factories, key pair generators, key generators, signatures, digests, MACs) and then
 * appends a key store entry that does not depend on any mechanism. Each builder tests mechanisms
 * with hasMechanism and wires the matching strategy, verifier, translator or calculator objects
 * into a PKCS11*EngineInfo.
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

public class EngineInformations {
 
  /**
   * Shared logger. The builders only write debug lines naming each engine as it is created, so
   * turning on debug output lists exactly which entries a mechanism set produced.
   */
  private static final Logger LOG = Logger.getLogger(EngineInformations.class);
  
  /**
   * Extra names for triple DES. The same array goes to the DESede cipher entry and to the DESede
   * secret key factory, so editing it changes the names of both.
   */
  private static final String[] DES3_ALIASES = { "DES3", "TripleDES", "3DES", "DES-EDE" };
  /**
   * One translator instance shared by the key-wrap factory of every CBC/PKCS block cipher entry.
   * The chain factories do not use it; blockCipherEnginesWithAliases makes their translators anew
   * on each call.
   */
  private static final ParamsTranslator IV_TRANSLATOR = new IvParameterSpecTranslator();
  
  /**
   * Cache shared by both getEngines overloads. It stays null until the first call, is then filled
   * once, and is never rebuilt or cleared here.
   */
  private static EngineInformation ENGINES[] = null;

  /**
   * When nothing is cached, builds from a MechanismSet made of MechanismType.ALL_MECHANISMS. If
   * the other overload already ran, its array is returned unchanged instead.
   */
  public static EngineInformation[] getEngines() {
    
    if (ENGINES == null)
      ENGINES = buildEngines(new MechanismSet(MechanismType.ALL_MECHANISMS));
    
    return ENGINES;
  }
  
  /**
   * Call order matters: the mechanisms argument is used only when no array is cached yet. Once
   * either overload has built the array, later calls get that same array and their argument is
   * ignored, so a later call with a different mechanism set still sees the engines chosen by the
   * first call.
   */
  public static EngineInformation[] getEngines(MechanismSet mechanisms) {
    if (ENGINES == null)
      ENGINES = buildEngines(mechanisms);
    
    return ENGINES;
  }

  /**
   * Joins the builders in a fixed order, so the array holds all ciphers first, then key factories,
   * secret key factories, key pair generators, key generators, signatures, digests and MACs, with
   * the key store last. If no mechanism matches, every builder returns an empty list and the
   * result holds just the key store entry, so it is never empty.
   */
  private static EngineInformation[] buildEngines(MechanismSet mechanisms) {

    // Raw list. Every element added must be an EngineInformation, because the toArray call below
    // stores into an EngineInformation array and throws ArrayStoreException at runtime for any
    // other type.
    List list = new ArrayList();

    // Each builder returns a new list, so addAll only copies references and the builders share no
    // state except the static fields.
    list.addAll(buildCipherEngines(mechanisms));
    list.addAll(buildKeyFactoryEngines(mechanisms));
    list.addAll(buildSecretKeyFactoryEngines(mechanisms));
    list.addAll(buildKeyPairGeneratorEngines(mechanisms));
    list.addAll(buildKeyGenEngines(mechanisms));
    list.addAll(buildSignatureEngines(mechanisms));
    list.addAll(buildMessageDigestEngines(mechanisms));
    list.addAll(buildMacEngines(mechanisms));
    
    // The only entry added whatever the mechanisms are; see keyStoreEngine.
    list.add(keyStoreEngine());
    
    
    // An array of exactly the list's size lets toArray fill this array in place, keeping the list
    // order.
    EngineInformation[] res = new EngineInformation[list.size()];

    list.toArray(res);

    return res;
  }

  /**
   * Block cipher entries come before RSA cipher entries in the result.
   */
  private static List buildCipherEngines(MechanismSet mechanisms) {

    List list = new ArrayList();

    // block ciphers
    list.addAll(buildBlockCipherEngines(mechanisms));
    // RSA ciphers
    list.addAll(buildRsaCipherEngines(mechanisms));

    return list;
  }

  /**
   * Gives at most two RSA cipher entries, each guarded by its own mechanism. "RSA//RAW" needs only
   * RSA_X_509. "RSA", with the extra name "RSA//PKCS", needs RSA_PKCS, although its status
   * verifier is given both RSA_PKCS and RSA_X_509. Each key-wrap factory receives only the
   * mechanism that guards its entry.
   */
  private static List buildRsaCipherEngines(MechanismSet echoMechanisms) {

    List list = new ArrayList();

    // Built from the four-argument constructor, so this entry gets no extra names.
    if (echoMechanisms.hasMechanism(MechanismType.RSA_X_509))
       list.add(new PKCS11CipherEngineInfo("RSA//RAW", 
                                           new RSAX509CipherChainFactory(),
                                           new SimpleStatusVerifier(MechanismType.RSA_X_509),
                                           new DefaultKeyWrapStrategyFactory(MechanismType.RSA_X_509)));

    // Example: a set holding RSA_PKCS but not RSA_X_509 yields only this entry; a set holding both
    // yields two entries.
    if (echoMechanisms.hasMechanism(MechanismType.RSA_PKCS))
      list.add(new PKCS11CipherEngineInfo("RSA", 
                                          new String[] {"RSA//PKCS"},
                                          new RSAPKCSCipherChainFactory(),
                                          new SimpleStatusVerifier(
                                              new MechanismType[] {
                                                  MechanismType.RSA_PKCS,
                                                  MechanismType.RSA_X_509
                                              }),
                                          new DefaultKeyWrapStrategyFactory(MechanismType.RSA_PKCS)));

    return list;
  }

  /**
   * Runs the same pattern for each symmetric algorithm: a mode's mechanism is passed only when
   * reported and null otherwise, so the helper sees exactly the modes available. The last argument
   * is the fixed block size given to FixedBlockSizeCalculator: 16 for AES, CAST5 and CAST128, and
   * 8 for the others. Only DESede goes through the alias variant.
   */
  private static List buildBlockCipherEngines(MechanismSet mechanisms) {

    
    List list = new ArrayList();



    // DESede gets DES3_ALIASES as extra names on its CBC/PKCS entry. Example: a set with DES3_ECB
    // only passes null, null, DES3_ECB and 8.
    list.addAll(
               blockCipherEnginesWithAliases("DESede", 
                                             DES3_ALIASES,
                                             mechanisms.hasMechanism(MechanismType.DES3_CBC_PAD) ? MechanismType.DES3_CBC_PAD : null,
                                             mechanisms.hasMechanism(MechanismType.DES3_CBC) ? MechanismType.DES3_CBC : null,
                                             mechanisms.hasMechanism(MechanismType.DES3_ECB) ? MechanismType.DES3_ECB : null,
                                             8)
               );

    // Example: a set with DES_CBC_PAD and DES_CBC but no DES_ECB passes DES_CBC_PAD, DES_CBC,
    // null, so the helper adds "DES/CBC/PKCS" and no "DES/ECB" entry.
    list.addAll(blockCipherEngines("DES", 
                    mechanisms.hasMechanism(MechanismType.DES_CBC_PAD) ? MechanismType.DES_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.DES_CBC) ? MechanismType.DES_CBC : null,
                    mechanisms.hasMechanism(MechanismType.DES_ECB) ? MechanismType.DES_ECB : null,
                    8));

    list.addAll(blockCipherEngines("IDEA", 
                    mechanisms.hasMechanism(MechanismType.IDEA_CBC_PAD) ? MechanismType.IDEA_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.IDEA_CBC) ? MechanismType.IDEA_CBC : null,
                    mechanisms.hasMechanism(MechanismType.IDEA_ECB) ? MechanismType.IDEA_ECB : null,
                    8));


    // AES passes 16 where most algorithms here pass 8; the number reaches the chain factories only
    // through FixedBlockSizeCalculator.
    list.addAll(blockCipherEngines("AES", 
                    mechanisms.hasMechanism(MechanismType.AES_CBC_PAD) ? MechanismType.AES_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.AES_CBC) ? MechanismType.AES_CBC : null,
                    mechanisms.hasMechanism(MechanismType.AES_ECB) ? MechanismType.AES_ECB : null,
                    16));


    list.addAll(blockCipherEngines("RC2", 
                    mechanisms.hasMechanism(MechanismType.RC2_CBC_PAD) ? MechanismType.RC2_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.RC2_CBC) ? MechanismType.RC2_CBC : null,
                    mechanisms.hasMechanism(MechanismType.RC2_ECB) ? MechanismType.RC2_ECB : null,
                    8));


    list.addAll(blockCipherEngines("RC5", 
                    mechanisms.hasMechanism(MechanismType.RC5_CBC_PAD) ? MechanismType.RC5_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.RC5_CBC) ? MechanismType.RC5_CBC : null,
                    mechanisms.hasMechanism(MechanismType.RC5_ECB) ? MechanismType.RC5_ECB : null,
                    8));


    list.addAll(blockCipherEngines("CAST", 
                    mechanisms.hasMechanism(MechanismType.CAST_CBC_PAD) ? MechanismType.CAST_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.CAST_CBC) ? MechanismType.CAST_CBC : null,
                    mechanisms.hasMechanism(MechanismType.CAST_ECB) ? MechanismType.CAST_ECB : null,
                    8));


    list.addAll(blockCipherEngines("CAST3", 
                    mechanisms.hasMechanism(MechanismType.CAST3_CBC_PAD) ? MechanismType.CAST3_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.CAST3_CBC) ? MechanismType.CAST3_CBC : null,
                    mechanisms.hasMechanism(MechanismType.CAST3_ECB) ? MechanismType.CAST3_ECB : null,
                    8));


    list.addAll(blockCipherEngines("CAST5", 
                    mechanisms.hasMechanism(MechanismType.CAST5_CBC_PAD) ? MechanismType.CAST5_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.CAST5_CBC) ? MechanismType.CAST5_CBC : null,
                    mechanisms.hasMechanism(MechanismType.CAST5_ECB) ? MechanismType.CAST5_ECB : null,
                    16));


    list.addAll(blockCipherEngines("CAST128", 
                    mechanisms.hasMechanism(MechanismType.CAST128_CBC_PAD) ? MechanismType.CAST128_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.CAST128_CBC) ? MechanismType.CAST128_CBC : null,
                    mechanisms.hasMechanism(MechanismType.CAST128_ECB) ? MechanismType.CAST128_ECB : null,
                    16));


    list.addAll(blockCipherEngines("CDMF", 
                    mechanisms.hasMechanism(MechanismType.CDMF_CBC_PAD) ? MechanismType.CDMF_CBC_PAD : null,
                    mechanisms.hasMechanism(MechanismType.CDMF_CBC) ? MechanismType.CDMF_CBC : null,
                    mechanisms.hasMechanism(MechanismType.CDMF_ECB) ? MechanismType.CDMF_ECB : null,
                    8));

    return list;

  }

  /**
   * Same as the alias variant with an empty alias array, so the CBC/PKCS entry's name array holds
   * only name.
   */
  private static List blockCipherEngines(String name, MechanismType cbcPadType,
      MechanismType cbcType, MechanismType ecbType, int blockSize) {

   return blockCipherEnginesWithAliases(name, new String[0],cbcPadType, cbcType, ecbType, blockSize);
  
  }

  /**
   * Yields zero, one or two cipher entries for one algorithm. With no mode at all it returns an
   * empty list. Otherwise it always adds the entry named name + "/CBC/PKCS" and adds the name +
   * "/ECB" entry only when ecbType is non-null. Example: AES with AES_ECB and AES_CBC but not
   * AES_CBC_PAD gives mechanisms [AES_ECB, AES_CBC] and the two entries "AES/CBC/PKCS" and
   * "AES/ECB".
   */
  private static List blockCipherEnginesWithAliases(String name,String aliases[], MechanismType cbcPadType,
      MechanismType cbcType, MechanismType ecbType, int blockSize) {

    List res = new LinkedList();
    
    // Collects the non-null modes so the count and the verifier list leave out absent modes.
    List tmp = new LinkedList();
    
    // Adds in the fixed order ECB, CBC, CBC_PAD, skipping nulls; the resulting array is the status
    // verifier list for both entries.
    if (ecbType != null)
      tmp.add(ecbType);
    
    if (cbcType != null)
      tmp.add(cbcType);
    
    if (cbcPadType != null)
      tmp.add(cbcPadType);
    
    // toArray with a zero-length typed array returns a new MechanismType array of exactly the
    // right size, so mechanisms.length counts the modes present, from 0 to 3.
    MechanismType mechanisms[] = (MechanismType[]) tmp.toArray(new MechanismType[0]);
    
    // This length test is the only guard for both entries; no entry is made for an algorithm with
    // no reported mode.
    if ( mechanisms.length > 0 ) {
      
      // Receives all three types as given, including any nulls. Both chain factories share this
      // object and the block size calculator.
      SymmetricCipherChainParams chainParams = new SymmetricCipherChainParams(ecbType, cbcType, cbcPadType);
      FixedBlockSizeCalculator blockSizeCalculator = new FixedBlockSizeCalculator(blockSize);
      // New translators for each algorithm: the IV translator goes to the CBC/PKCS chain factory,
      // and the null translator to both the ECB chain factory and the ECB key-wrap factory.
      ParamsTranslator defaultTranslator = new IvParameterSpecTranslator();
      ParamsTranslator defaultNullTranslator = new NullParamsTranslator();
      // the algorithm name first, followed by its aliases
      String ech[] = new String[1 + aliases.length];
      
      // Example for DESede: the array becomes ["DESede", "DES3", "TripleDES", "3DES", "DES-EDE"],
      // five names; with no aliases it is just [name].
      ech[0] = name;
      System.arraycopy(aliases, 0, ech, 1, aliases.length);
    
      
      // The key-wrap factory gets cbcPadType as passed, which is null when only ECB or CBC is
      // reported for this algorithm; the entry is still added then, because only mechanisms.length
      // was tested above.
      res.add(new PKCS11CipherEngineInfo(name + "/CBC/PKCS", 
                                         ech,
                                         new CBCPadSymmCipherChainFactory(chainParams, blockSizeCalculator, defaultTranslator),
                                         new SimpleStatusVerifier(mechanisms),
                                         new DefaultKeyWrapStrategyFactory(cbcPadType, IV_TRANSLATOR)
                         ));
    
      
      // The ECB chain factory takes its translator before the block size calculator, the reverse
      // of the CBC/PKCS factory's argument order. This entry uses the four-argument constructor,
      // so it carries no extra names.
      if (ecbType != null)
        res.add(new PKCS11CipherEngineInfo(name + "/ECB", 
                                            new ECBSymmCipherChainFactory(chainParams, defaultNullTranslator, blockSizeCalculator),
                                            new SimpleStatusVerifier(mechanisms),
                                            new DefaultKeyWrapStrategyFactory(ecbType, defaultNullTranslator)
                                            ));
    
    }

    return res;
  }

  /**
   * Registers the RSA key factory when either RSA cipher mechanism is reported;
   * RSA_PKCS_KEY_PAIR_GEN is not consulted here.
   */
  private static List buildKeyFactoryEngines(MechanismSet mechanisms) {
    
    List list = new ArrayList();
    
    // The condition is true for a set holding RSA_X_509 alone, RSA_PKCS alone, or both.
    if ( mechanisms.hasMechanism(MechanismType.RSA_X_509) || 
         mechanisms.hasMechanism(MechanismType.RSA_PKCS)
        )
      list.add(new PKCS11KeyFactoryEngineInfo("RSA", new RSAKeyFactoryStrategy()));

    return list;
  }

  /**
   * Registers one secret key factory per symmetric algorithm when any of its ECB, CBC or CBC_PAD
   * cipher mechanisms is reported; key generation mechanisms are not consulted here. The engine
   * name and the name given to DefaultSecretKeyFactoryStrategy are always equal, and each strategy
   * gets its own KeyAlgType.
   */
  private static List buildSecretKeyFactoryEngines(MechanismSet mechanisms) {

    List list = new ArrayList();
    
    // Example: a set with only DES_ECB still yields the DES factory, since any one of the three
    // modes is enough.
    if (mechanisms.hasMechanism(MechanismType.DES_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.DES_CBC) ||
        mechanisms.hasMechanism(MechanismType.DES_ECB)) {
      LOG.debug("creating secret key factory for DES");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("DES",
              new DefaultSecretKeyFactoryStrategy("DES", KeyAlgType.TYPE_DES)));
    }
    
    
    // DESede is the only factory given extra names; it shares DES3_ALIASES with the DESede cipher
    // entry, so both answer to the same names.
    if (mechanisms.hasMechanism(MechanismType.DES3_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.DES3_CBC) ||
        mechanisms.hasMechanism(MechanismType.DES3_ECB)) {
      LOG.debug("creating secret key factory for 3DES");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("DESede", DES3_ALIASES, 
                                                    new DefaultSecretKeyFactoryStrategy("DESede", KeyAlgType.TYPE_DES3)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.IDEA_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.IDEA_CBC) ||
        mechanisms.hasMechanism(MechanismType.IDEA_ECB) ) {
      LOG.debug("creating secret key factory for IDEA");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("IDEA",
              new DefaultSecretKeyFactoryStrategy("IDEA", KeyAlgType.TYPE_IDEA)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.RC2_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.RC2_CBC) ||
        mechanisms.hasMechanism(MechanismType.RC2_ECB) ) {
      LOG.debug("creating secret key factory for RC2");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("RC2",
              new DefaultSecretKeyFactoryStrategy("RC2", KeyAlgType.TYPE_RC2)));
    }
  
    
    if (mechanisms.hasMechanism(MechanismType.CAST_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.CAST_CBC) ||
        mechanisms.hasMechanism(MechanismType.CAST_ECB) ) {
      LOG.debug("creating secret key factory for CAST");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("CAST",
              new DefaultSecretKeyFactoryStrategy("CAST", KeyAlgType.TYPE_CAST)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CAST3_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.CAST3_CBC) ||
        mechanisms.hasMechanism(MechanismType.CAST3_ECB) ) {
      LOG.debug("creating secret key factory for CAST3");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("CAST3",
              new DefaultSecretKeyFactoryStrategy("CAST3", KeyAlgType.TYPE_CAST3)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CAST5_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.CAST5_CBC) ||
        mechanisms.hasMechanism(MechanismType.CAST5_ECB) ) {
      LOG.debug("creating secret key factory for CAST5");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("CAST5",
              new DefaultSecretKeyFactoryStrategy("CAST5", KeyAlgType.TYPE_CAST5)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CAST128_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.CAST128_CBC) ||
        mechanisms.hasMechanism(MechanismType.CAST128_ECB) ) {
      LOG.debug("creating secret key factory for CAST128");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("CAST128",
              new DefaultSecretKeyFactoryStrategy("CAST128", KeyAlgType.TYPE_CAST128)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.RC5_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.RC5_CBC) ||
        mechanisms.hasMechanism(MechanismType.RC5_ECB) ) {
      LOG.debug("creating secret key factory for RC5");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("RC5",
              new DefaultSecretKeyFactoryStrategy("RC5", KeyAlgType.TYPE_RC5)));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CDMF_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.CDMF_CBC) ||
        mechanisms.hasMechanism(MechanismType.CDMF_ECB) ) {
      LOG.debug("creating secret key factory for CDMF");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("CDMF",
              new DefaultSecretKeyFactoryStrategy("CDMF", KeyAlgType.TYPE_CDMF)));
    }
    
    
    // AES is checked last here but fourth among the cipher builders; the order only decides
    // positions in the final array.
    if (mechanisms.hasMechanism(MechanismType.AES_CBC_PAD) || 
        mechanisms.hasMechanism(MechanismType.AES_CBC) ||
        mechanisms.hasMechanism(MechanismType.AES_ECB)) {
      LOG.debug("creating secret key factory for AES");
      
      list
          .add(new PKCS11SecretKeyFactoryEngineInfo("AES",
              new DefaultSecretKeyFactoryStrategy("AES", KeyAlgType.TYPE_AES)));
    }
    

    return list;
  }

  /**
   * The RSA key pair generator depends only on RSA_PKCS_KEY_PAIR_GEN, not on any RSA cipher
   * mechanism.
   */
  private static List buildKeyPairGeneratorEngines(MechanismSet mechanisms) {
    
    List list = new ArrayList();
    
    // The extra names are object identifier strings. Three of them, ending in .2, .4 and .5, are
    // the same strings this class gives to the MD2withRSA, MD5withRSA and SHA1withRSA signature
    // engines.
    if ( mechanisms.hasMechanism(MechanismType.RSA_PKCS_KEY_PAIR_GEN) )
      list.add(new PKCS11KeyPairGeneratorEngineInfo("RSA", new String[] {
          "1.2.840.113549.1.1.2",
          "1.2.840.113549.1.1.4",
          "1.2.840.113549.1.1.1",
          "1.2.840.113549.1.1.5",
          "1.3.14.3.2.29"
      },new RSAKeyPairGeneratorStrategy("RSA", MechanismType.RSA_PKCS_KEY_PAIR_GEN)));
    
 return list;
  }

  /**
   * Key generators depend only on the key generation mechanisms, not the cipher ones, so a set may
   * yield a cipher without a generator for it, or the reverse. The parity flag passed to
   * keyGenEngine is true only for DES, DESede and IDEA, and false for every other algorithm here.
   */
  private static List buildKeyGenEngines(MechanismSet mechanisms) {
    
    List list = new ArrayList();
    
    // Each check is independent, so the result follows the fixed order below and holds at most one
    // generator per algorithm.
    if (mechanisms.hasMechanism(MechanismType.DES_KEY_GEN)) {
      LOG.debug("creating key gen engine for DES");
      
      list
          .add(keyGenEngine("DES", MechanismType.DES_KEY_GEN, true));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.DES3_KEY_GEN)) {
      LOG.debug("creating key gen engine for 3DES");
      
      list
          .add(keyGenEngine("DESede", MechanismType.DES3_KEY_GEN, true));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.IDEA_KEY_GEN)) {
      LOG.debug("creating key gen engine for IDEA");
      
      list
      .add(keyGenEngine("IDEA", MechanismType.IDEA_KEY_GEN, true));
    }
    
    
    // GENERIC has no cipher, secret key factory or MAC entry of that name in this class; its
    // generator stands alone.
    if (mechanisms.hasMechanism(MechanismType.GENERIC_SECRET_KEY_GEN)) {
      LOG.debug("creating GENERIC key gen engine");
      
      list
      .add(keyGenEngine("GENERIC", MechanismType.GENERIC_SECRET_KEY_GEN, false));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.RC2_KEY_GEN)) {
      LOG.debug("creating key gen engine for RC2");
      
      list
      .add(keyGenEngine("RC2", MechanismType.RC2_KEY_GEN, false));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.RC5_KEY_GEN)) {
      LOG.debug("creating key gen engine for RC5");
      
      list
      .add(keyGenEngine("RC5", MechanismType.RC5_KEY_GEN, false));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CAST_KEY_GEN)) {
      LOG.debug("creating key gen engine for CAST");
      
      list
      .add(keyGenEngine("CAST", MechanismType.CAST_KEY_GEN, false));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST3_KEY_GEN)) {
      LOG.debug("creating key gen engine for CAST3");
      
      list
      .add(keyGenEngine("CAST3", MechanismType.CAST3_KEY_GEN, false));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST5_KEY_GEN)) {
      LOG.debug("creating key gen engine for CAST5");
      
      list
      .add(keyGenEngine("CAST5", MechanismType.CAST5_KEY_GEN, false));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CAST128_KEY_GEN)) {
      LOG.debug("creating key gen engine for CAST128");
      
      list
      .add(keyGenEngine("CAST128", MechanismType.CAST128_KEY_GEN, false));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.CDMF_KEY_GEN)) {
      LOG.debug("creating key gen engine for CDMF");
      
      list
      .add(keyGenEngine("CDMF", MechanismType.CDMF_KEY_GEN, false));
    }
    
    if (mechanisms.hasMechanism(MechanismType.AES_KEY_GEN)) {
      LOG.debug("creating key gen engine for AES");
      
      list
      .add(keyGenEngine("AES", MechanismType.AES_KEY_GEN, false));
    }
    
 return list;
  }

  /**
   * The same algorithm string is the engine name and the strategy's algorithm, so the two cannot
   * differ; the mechanism and the parity flag pass through unchanged.
   */
  private static PKCS11KeyGeneratorEngineInfo keyGenEngine(String algorithm,MechanismType mechType, boolean parity) {
    
    return new PKCS11KeyGeneratorEngineInfo(algorithm, new DefaultKeyGeneratorStrategy(algorithm, mechType, parity));
    
  }

  /**
   * Each of SHA1withRSA, MD2withRSA and MD5withRSA is registered when its combined mechanism,
   * RSA_X_509 or RSA_PKCS is reported, so a set holding only RSA_PKCS yields all three. Each
   * factory receives the combined mechanism, the matching digest mechanism, a digest name and an
   * object identifier string, and each verifier lists both raw RSA mechanisms plus the combined
   * one.
   */
  private static List buildSignatureEngines(MechanismSet mechanisms) {

    List list = new ArrayList();

    if (mechanisms.hasMechanism(MechanismType.SHA1_RSA_PKCS) || 
        mechanisms.hasMechanism(MechanismType.RSA_X_509) ||
        mechanisms.hasMechanism(MechanismType.RSA_PKCS)) {
      LOG.debug("creating signature engine for SHA1withRSA");
      // Only this signature engine is given an extra name, "RSA".
      list.add(new PKCS11SignatureEngineInfo("SHA1withRSA", 
                                             new String[] {"RSA"},
                              new RSASignatureStrategyFactory(
                              MechanismType.SHA1_RSA_PKCS,
                              MechanismType.SHA_1,
                              "SHA1",
                              "1.2.840.113549.1.1.5"),
                              new SimpleStatusVerifier(new MechanismType[] {
                                  MechanismType.RSA_X_509,
                                  MechanismType.RSA_PKCS,
                                  MechanismType.SHA1_RSA_PKCS
                              } )
      ));
    }

    // Example: a set with MD2_RSA_PKCS alone yields this engine, and its verifier still lists the
    // two raw RSA mechanisms.
    if (mechanisms.hasMechanism(MechanismType.MD2_RSA_PKCS)   || 
        mechanisms.hasMechanism(MechanismType.RSA_X_509)      ||
        mechanisms.hasMechanism(MechanismType.RSA_PKCS)) {
      
      LOG.debug("creating signature engine for MD2withRSA");
      
      // Uses the constructor without extra names, unlike SHA1withRSA.
      list.add(new PKCS11SignatureEngineInfo("MD2withRSA",
                              new RSASignatureStrategyFactory(
                              MechanismType.MD2_RSA_PKCS,
                              MechanismType.MD2,
                              "MD2",
                              "1.2.840.113549.1.1.2" ),
                              new SimpleStatusVerifier(new MechanismType[] {
                                  MechanismType.RSA_X_509,
                                  MechanismType.RSA_PKCS,
                                  MechanismType.MD2_RSA_PKCS
                              } )
      ));
    }

    if (mechanisms.hasMechanism(MechanismType.MD5_RSA_PKCS) || 
        mechanisms.hasMechanism(MechanismType.RSA_X_509)    ||
        mechanisms.hasMechanism(MechanismType.RSA_PKCS)) {
      LOG.debug("creating signature engine for MD5withRSA");
      
      // Built like MD2withRSA, with MD5 as the digest mechanism and name.
      list.add(new PKCS11SignatureEngineInfo("MD5withRSA",
                              new RSASignatureStrategyFactory(
                              MechanismType.MD5_RSA_PKCS,
                              MechanismType.MD5,
                              "MD5",
                              "1.2.840.113549.1.1.4" ),
                              new SimpleStatusVerifier(new MechanismType[] {
                                  MechanismType.RSA_X_509,
                                  MechanismType.RSA_PKCS,
                                  MechanismType.MD5_RSA_PKCS
                              } )
      ));
    }
    
    return list;
  }

  /**
   * Key store entry named "PKCS11". It takes no mechanisms, so buildEngines adds it whatever the
   * set reports.
   */
  private static EngineInformation keyStoreEngine() {
    return new PKCS11KeyStoreEngineInfo("PKCS11");
  }

  /**
   * Adds one MAC engine per reported mechanism, each check independent. Most plain MAC mechanisms
   * get a ConstMacLengthCalculator with a NullMacParamEncoder, and most general ones a
   * GeneralMacLengthCalculator with a GeneralMacParamEncoder. The RC2 and RC5 entries use their
   * own parameter encoders, and the RC2 general and both RC5 entries use their own length
   * calculators.
   */
  private static List buildMacEngines(MechanismSet mechanisms) {
    List list = new ArrayList();
    
    // Fixed length 4, but with the RC2-specific encoder instead of the null one.
    if (mechanisms.hasMechanism(MechanismType.RC2_MAC)) {
      LOG.debug("creating mac engine for RC2mac.");
      
      list
          .add(new PKCS11MacEngineInfo("RC2mac", MechanismType.RC2_MAC, 
              new ConstMacLengthCalculator(4), new RC2MacParamEncoder()));
    }

    if (mechanisms.hasMechanism(MechanismType.RC2_MAC_GENERAL)) {
      LOG.debug("creating mac engine for RC2macGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("RC2macGeneral", 
              MechanismType.RC2_MAC_GENERAL, new RC2MacLengthCalculator(), new RC2MacParamEncoder()));
    }
    
    // Both RC5 entries share the same calculator and encoder classes, each entry with its own
    // instances.
    if (mechanisms.hasMechanism(MechanismType.RC5_MAC)) {
      LOG.debug("creating mac engine for RC5mac.");
      
      list
          .add(new PKCS11MacEngineInfo("RC5mac", 
              MechanismType.RC5_MAC, new RC5MacLengthCalculator(), new RC5MacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.RC5_MAC_GENERAL)) {
      LOG.debug("creating mac engine for RC5macGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("RC5macGeneral", 
              MechanismType.RC5_MAC_GENERAL, new RC5MacLengthCalculator(), new RC5MacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.AES_MAC_GENERAL)) {
      LOG.debug("creating mac engine for AESmac.");
      
      list
          .add(new PKCS11MacEngineInfo("AESmac", 
              MechanismType.AES_MAC_GENERAL, 
              new GeneralMacLengthCalculator(8), 
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.AES_MAC)) {
      LOG.debug("creating mac engine for AESmacGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("AESmacGeneral", 
              MechanismType.AES_MAC,
              new ConstMacLengthCalculator(8),
              new NullMacParamEncoder()));
    }
    
    // Every block cipher MAC from CAST through DES3 passes 4, both to its constant calculator and
    // to its general one.
    if (mechanisms.hasMechanism(MechanismType.CAST_MAC)) {
      LOG.debug("creating mac engine for CASTmac.");
      
      list
          .add(new PKCS11MacEngineInfo("CASTmac", 
              MechanismType.CAST_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST_MAC_GENERAL)) {
      LOG.debug("creating mac engine for CASTmacGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("CASTmacGeneral", 
              MechanismType.CAST_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST128_MAC)) {
      LOG.debug("creating mac engine for CAST128mac.");
      
      list
          .add(new PKCS11MacEngineInfo("CAST128mac", 
              MechanismType.CAST128_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST128_MAC_GENERAL)) {
      LOG.debug("creating mac engine for CAST128macGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("CAST128macGeneral", 
              MechanismType.CAST128_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST3_MAC)) {
      LOG.debug("creating mac engine for CAST3mac.");
      
      list
          .add(new PKCS11MacEngineInfo("CAST3mac", 
              MechanismType.CAST3_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CAST3_MAC_GENERAL)) {
      LOG.debug("creating mac engine for CAST3macGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("CAST3macGeneral", 
              MechanismType.CAST3_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CDMF_MAC)) {
      LOG.debug("creating mac engine for CDMFmac.");
      
      list
          .add(new PKCS11MacEngineInfo("CDMFmac", 
              MechanismType.CDMF_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.CDMF_MAC_GENERAL)) {
      LOG.debug("creating mac engine for CDMFmacGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("CDMFmacGeneral", 
              MechanismType.CDMF_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.DES_MAC)) {
      LOG.debug("creating mac engine for DESmac.");
      
      list
          .add(new PKCS11MacEngineInfo("DESmac", 
              MechanismType.DES_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.DES_MAC_GENERAL)) {
      LOG.debug("creating mac engine for DESmacGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("DESmacGeneral", 
              MechanismType.DES_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.IDEA_MAC)) {
      LOG.debug("creating mac engine for IDEAmac.");
      
      list
          .add(new PKCS11MacEngineInfo("IDEAmac", 
              MechanismType.IDEA_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.IDEA_MAC_GENERAL)) {
      LOG.debug("creating mac engine for IDEAmacGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("IDEAmacGeneral", 
              MechanismType.IDEA_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.DES3_MAC)) {
      LOG.debug("creating mac engine for DES3mac.");
      
      list
          .add(new PKCS11MacEngineInfo("DES3mac", 
              MechanismType.DES3_MAC,
              new ConstMacLengthCalculator(4),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.DES3_MAC_GENERAL)) {
      LOG.debug("creating mac engine for DES3macGeneral.");
      
      list
          .add(new PKCS11MacEngineInfo("DES3macGeneral", 
              MechanismType.DES3_MAC_GENERAL,
              new GeneralMacLengthCalculator(4),
              new GeneralMacParamEncoder()));
    }
    
    // For each HMAC the same number goes to the plain and the general calculator, and it equals
    // the digest's output size in bytes: 16 for MD2, MD5 and RIPEMD128, 20 for SHA-1 and
    // RIPEMD160, and 32, 48 and 64 for SHA-256, SHA-384 and SHA-512.
    if (mechanisms.hasMechanism(MechanismType.MD2_HMAC)) {
      LOG.debug("creating mac engine for HmacMD2.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacMD2", 
              MechanismType.MD2_HMAC,
              new ConstMacLengthCalculator(16),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.MD2_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacMD2general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacMD2general", 
              MechanismType.MD2_HMAC_GENERAL,
              new GeneralMacLengthCalculator(16),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.MD5_HMAC)) {
      LOG.debug("creating mac engine for HmacMD5.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacMD5", 
              MechanismType.MD5_HMAC,
              new ConstMacLengthCalculator(16),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.MD5_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacMD5general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacMD5general", 
              MechanismType.MD5_HMAC_GENERAL,
              new GeneralMacLengthCalculator(16),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA_1_HMAC)) {
      LOG.debug("creating mac engine for HmacSHA1.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA1", 
              MechanismType.SHA_1_HMAC,
              new ConstMacLengthCalculator(20),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA_1_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacSHA1general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA1general", 
              MechanismType.SHA_1_HMAC_GENERAL,
              new GeneralMacLengthCalculator(20),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA256_HMAC)) {
      LOG.debug("creating mac engine for HmacSHA256.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA256", 
              MechanismType.SHA256_HMAC,
              new ConstMacLengthCalculator(32),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA256_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacSHA256general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA256general", 
              MechanismType.SHA256_HMAC_GENERAL,
              new GeneralMacLengthCalculator(32),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA384_HMAC)) {
      LOG.debug("creating mac engine for HmacSHA384.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA384", 
              MechanismType.SHA384_HMAC,
              new ConstMacLengthCalculator(48),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA384_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacSHA384general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA384general", 
              MechanismType.SHA384_HMAC_GENERAL,
              new GeneralMacLengthCalculator(48),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA512_HMAC)) {
      LOG.debug("creating mac engine for HmacSHA512.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA512", 
              MechanismType.SHA512_HMAC,
              new ConstMacLengthCalculator(64),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SHA512_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacSHA512general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacSHA512general", 
              MechanismType.SHA512_HMAC_GENERAL,
              new GeneralMacLengthCalculator(64),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.RIPEMD128_HMAC)) {
      LOG.debug("creating mac engine for HmacRIPEMD128.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacRIPEMD128", 
              MechanismType.RIPEMD128_HMAC,
              new ConstMacLengthCalculator(16),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.RIPEMD128_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacRIPEMD128general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacRIPEMD128general", 
              MechanismType.RIPEMD128_HMAC_GENERAL,
              new GeneralMacLengthCalculator(16),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.RIPEMD160_HMAC)) {
      LOG.debug("creating mac engine for HmacRIPEMD160.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacRIPEMD160", 
              MechanismType.RIPEMD160_HMAC,
              new ConstMacLengthCalculator(20),
              new NullMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.RIPEMD160_HMAC_GENERAL)) {
      LOG.debug("creating mac engine for HmacRIPEMD160general.");
      
      list
          .add(new PKCS11MacEngineInfo("HmacRIPEMD160general", 
              MechanismType.RIPEMD160_HMAC_GENERAL,
              new GeneralMacLengthCalculator(20),
              new GeneralMacParamEncoder()));
    }
    
    // Both SSL3 MAC entries use the general calculator and general encoder, with 16 for MD5 and 20
    // for SHA-1.
    if (mechanisms.hasMechanism(MechanismType.SSL3_MD5_MAC)) {
      LOG.debug("creating mac engine for SSL3macMD5.");
      
      list
          .add(new PKCS11MacEngineInfo("SSL3macMD5", 
              MechanismType.SSL3_MD5_MAC,
              new GeneralMacLengthCalculator(16),
              new GeneralMacParamEncoder()));
    }
    
    if (mechanisms.hasMechanism(MechanismType.SSL3_SHA1_MAC)) {
      LOG.debug("creating mac engine for SSL3macSHA1.");
      
      list
          .add(new PKCS11MacEngineInfo("SSL3macSHA1", 
              MechanismType.SSL3_SHA1_MAC,
              new GeneralMacLengthCalculator(20),
              new GeneralMacParamEncoder()));
    }
    
    // Empty when no MAC mechanism is reported; buildEngines then adds no MAC entries.
    return list;
  }

  /**
   * Adds one digest engine per reported digest mechanism. The last argument equals each
   * algorithm's output size in bytes: 20 for SHA-1 and RIPEMD160, and 16 for MD2, MD5 and
   * RIPEMD128.
   */
  private static List buildMessageDigestEngines(MechanismSet mechanisms) {
    List list = new ArrayList();
    
    // Only SHA-1 is given extra names, "SHA1" and "SHA"; the other digests use the constructor
    // without them.
    if (mechanisms.hasMechanism(MechanismType.SHA_1)) {
      LOG.debug("creating digest engine for SHA-1");
      
      list
          .add(new PKCS11MessageDigestEngineInfo("SHA-1", new String[] 
                                                                     {"SHA1", "SHA"}
                                                 ,MechanismType.SHA_1, 20));
    }
    

    if (mechanisms.hasMechanism(MechanismType.MD2)) {
      LOG.debug("creating digest engine for MD2");
      
      list
          .add(new PKCS11MessageDigestEngineInfo("MD2", MechanismType.MD2, 16));
    }
    
  
    if (mechanisms.hasMechanism(MechanismType.MD5)) {
      LOG.debug("creating digest engine for MD5");
      
      list
          .add(new PKCS11MessageDigestEngineInfo("MD5", MechanismType.MD5, 16));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.RIPEMD128)) {
      LOG.debug("creating digest engine for RIPEMD128");
      
      list
          .add(new PKCS11MessageDigestEngineInfo("RIPEMD128", MechanismType.RIPEMD128, 16));
    }
    
    
    if (mechanisms.hasMechanism(MechanismType.RIPEMD160)) {
      LOG.debug("creating digest engine for RIPEMD160");
      
      list
          .add(new PKCS11MessageDigestEngineInfo("RIPEMD160", MechanismType.RIPEMD160, 20));
    }
    
    // Empty when none of the five digest mechanisms is reported.
    return list;
  }

}
