/*
 * Implements a password-based Cipher engine. It picks a PBE scheme by alias, derives the real key
 * from the password, salt and iteration count, and then forwards data calls to the inner Cipher
 * that the scheme builds. A static registry maps each alias to the scheme factory that claimed it,
 * and it is filled when the class loads. Mode and padding set on the engine are only stored and
 * handed to the scheme at init, so they must be set before engineInit. Until engineInit succeeds
 * there is no inner cipher, and the size, IV, update and final calls all depend on it.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredCipherSpi;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.log4j.Category;

public class PBECipherSpi extends StructuredCipherSpi {

    public static final String PBE_CIPHER_BASE_NAME = "PBE";

    private static final Category cat = Category.getInstance(PBECipherSpi.class.getName());
    /**
     * Registry from alias to scheme factory, shared by all instances. HashMap.put overwrites, so a
     * later register call for an alias already present replaces the earlier factory.
     */
    private static final Map schemeFactories = new HashMap();

    static {
        License.checkSDKJava();
        // Three factories are registered in this order. Where their alias sets overlap, the last
        // one registered wins.
        register(new PBES1SchemeFactory());
        register(new PBES2SchemeFactory());
        register(new PBE_PKCS12SchemeFactory());
    }

    /**
     * Null until engineInit first succeeds.
     */
    private Cipher cipher;
    private PBEScheme scheme;

    /**
     * Block mode and padding names, stored by engineSetMode and engineSetPadding and read only
     * when engineInit passes them to the scheme. PBES1Scheme does not use them.
     */
    private String mode, pad;
    /**
     * Spec of the last successful init. buildParameters returns null while it is unset.
     */
    private PBEParameterSpec spec;

    public PBECipherSpi() {
        License.checkSDKJava();
    }

    /**
     * Copies the factory's aliases at call time, so aliases the factory gains later are not mapped
     * unless register is called again.
     */
    public static void register(PBESchemeFactory factory) {
        Set s = factory.getAliasSet();
        Iterator i = s.iterator();
        while (i.hasNext()) {
            schemeFactories.put(i.next(), factory);
        }
    }

    /**
     * Exact, case-sensitive lookup. Returns null when no factory claims the alias.
     */
    public static PBESchemeFactory getSchemeFactory(String alias) {
        return (PBESchemeFactory) schemeFactories.get(alias);
    }

    /**
     * Snapshot of the registered aliases in HashMap iteration order, which is unspecified.
     */
    public static String[] getAliases() {
        Set s = schemeFactories.keySet();
        String[] aliases = new String[s.size()];
        s.toArray(aliases);
        return aliases;
    }

    /**
     * Describes this engine under the base name "PBE" with the aliases registered at call time.
     * Aliases registered afterwards are not included.
     */
    public static EngineInformation createEngineInformation() {
        EngineNameSpec nameSpec = new EngineNameSpec(PBE_CIPHER_BASE_NAME, getAliases());
        return new DefaultEngineInformation(PBECipherSpi.class, nameSpec);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //
    // EngineXXX
    //
    /////////////////////////////////////////////////////////////////////////////////////////////
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        this.mode = mode;
    }

    public void engineSetPadding(String pad) throws NoSuchPaddingException {
        this.pad = pad;
    }

    /**
     * Block size, output size and IV all come from the inner cipher, so these calls need a prior
     * successful engineInit.
     */
    public int engineGetBlockSize() {
        return cipher.getBlockSize();
    }

    public int engineGetOutputSize(int inputSize) {
        return cipher.getOutputSize(inputSize);
    }

    public byte[] engineGetIV() {
        return cipher.getIV();
    }

    public AlgorithmParameters engineGetParameters() {
        return buildParameters();
    }

    /**
     * Rebuilds AlgorithmParameters from the stored spec with the J128 provider's implementation
     * for the current alias. Returns null before any successful init, and also when creation or
     * init throws, after logging the error.
     */
    private AlgorithmParameters buildParameters() {
        if (spec == null) return null;
        try {
            AlgorithmParameters params = CryptoFactory.getFactory().createAlgorithmParameters(getAlias(), "J128");
            params.init(spec);
            return params;
        } catch (Exception e) {
            cat.error("Error creating the parameters of alias " + getAlias(), e);
            return null;
        }
    }

    /**
     * Always refuses, because the salt and iteration count needed for key derivation only arrive
     * in a parameter spec.
     */
    public void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
        throw new InvalidKeyException("Error: a parameter spec must be specified");
    }

    /**
     * Here the int mode is the Cipher opmode and shadows the block-mode field, which is read below
     * as this.mode.
     */
    public void engineInit(int mode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {

        License.checkSDKJava();

        String alias = getAlias();
        cat.info("Initializing PBE alias :\"" + alias + "\"");

        // Also rejects null, since instanceof is false for null, and the message then says "null".
        if (paramSpec instanceof PBEParameterSpec == false) {
            throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec must be PBEParameterSpec (is:"
                    + (paramSpec == null ? "null" : paramSpec.getClass().getName()) + ")");
        }

        // all the PBE spec. implementations are a PBEParameterSpec
        PBEParameterSpec pbeSpec = (PBEParameterSpec) paramSpec;

        PBESchemeFactory schemeFactory = null;
        PBESchemeParameters params = null;

        try {
            // check if there are scheme parameters
            if (pbeSpec instanceof J128PBEParameterSpec) {
                params = ((J128PBEParameterSpec) pbeSpec).getSchemeParams();
            }

            /*
             * if there are parameters, then scheme factory should also be in parameters
             * else it should be registered to the alias
             */
            if (params != null) {
                // Scheme parameters carry their own factory, so a J128PBEParameterSpec with
                // parameters can use a scheme that is not registered under this alias. A plain
                // PBEParameterSpec, or one with null parameters, falls back to the registry.
                schemeFactory = params.getPBESchemeFactory();
            } else {
                schemeFactory = getSchemeFactory(alias);
                if (schemeFactory == null) {
                    // This is an InvalidKeyException, not a PBEException, so the catch below does
                    // not trap it and it reaches the caller unchanged.
                    throw new InvalidKeyException("No PBE scheme factory registered for alias (" + alias + ")");
                }
            }

            // create the scheme
            scheme = schemeFactory.createPBEScheme(alias);
        } catch (PBEException e) {
            cat.error("Error creating PBE Scheme", e);
            throw new InvalidAlgorithmParameterException("Erro creating PBE scheme:" + e);
        }

        // PBES1Scheme and PBES2Scheme both take the password as key.getEncoded().
        byte[] password = scheme.extractPassword(key);
        byte[] salt = pbeSpec.getSalt();
        int iterationCount = pbeSpec.getIterationCount();

        try {
            // params is null unless the spec was a J128PBEParameterSpec carrying scheme
            // parameters.
            cipher = scheme.createCipher(mode, password, salt, iterationCount, this.mode, pad, params);
            // Stored only after the cipher is built, so engineGetParameters reflects the last
            // successful init.
            spec = pbeSpec;
        } catch (PBEException e) {
            cat.error("Error creating cipher", e);
            throw new InvalidAlgorithmParameterException("Error creating cipher:" + e);
        }

        return;
    }

    public void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        // Converts to a spec and reuses the spec overload, so both entry points share the same
        // checks and scheme choice.
        engineInit(mode, key, params2Spec(params), random);
    }

    private static AlgorithmParameterSpec params2Spec(AlgorithmParameters params) throws InvalidAlgorithmParameterException {
        try {
            // An InvalidParameterSpecException is rethrown, with its message, as the checked
            // exception engineInit declares.
            return params.getParameterSpec(PBEParameterSpec.class);
        } catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException("Not PBE parameters: " + e.getMessage());
        }
    }

    public byte[] engineUpdate(byte[] data, int offset, int len) {
        // Debug text is built only when debug logging is on, which avoids string concatenation on
        // every call.
        if (cat.isDebugEnabled()) {
            cat.debug("engineUpdate(byte[],offset,len): start with len=" + len);
        }
        byte[] res = cipher.update(data, offset, len);
        if (cat.isDebugEnabled()) {
            cat.debug("engineUpdate(byte[],offset,len): end with res.length=" + res.length);
        }
        return res;
    }

    public int engineUpdate(byte[] data, int offset, int len, byte[] output, int fromOffset) throws ShortBufferException {
        if (cat.isDebugEnabled()) {
            cat.debug("engineUpdate(byte[],offset,len,byte[] out,int fromOff): start with len=" + len);
        }
        int res = cipher.update(data, offset, len, output, fromOffset);
        if (cat.isDebugEnabled()) {
            cat.debug("engineUpdate(byte[],offset,len,byte[] out,int fromOff): end with res=" + res);
        }
        return res;
    }

    public byte[] engineDoFinal(byte[] data, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
        if (cat.isDebugEnabled()) {
            cat.debug("engineDoFinal(byte[],offset,len): start with len=" + len);
        }
        byte[] res = null;
        // Cipher.doFinal(byte[],int,int) rejects a null input array, so a call with no data and
        // zero length uses the no-argument doFinal instead. Null data with a non-zero length still
        // goes to the array overload.
        if (data == null && len == 0) {
            res = cipher.doFinal();
        } else {
            res = cipher.doFinal(data, offset, len);
        }
        if (cat.isDebugEnabled()) {
            cat.debug("engineDoFinal(byte[],offset,len): start with res.length=" + res.length);
        }
        return res;
    }

    public int engineDoFinal(byte[] data, int offset, int len, byte[] output, int fromOffset) throws ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        if (cat.isDebugEnabled()) {
            cat.debug("engineDoFinal(byte[],offset,len,byte[] out,int fromOff): start with len=" + len);
        }
        // Writes into output from fromOffset and returns the byte count. A ShortBufferException
        // from the inner cipher propagates when output is too small.
        int res = cipher.doFinal(data, offset, len, output, fromOffset);
        if (cat.isDebugEnabled()) {
            cat.debug("engineDoFinal(byte[],offset,len,byte[] out,int fromOff): end with res=" + res);
        }
        return res;
    }
}
