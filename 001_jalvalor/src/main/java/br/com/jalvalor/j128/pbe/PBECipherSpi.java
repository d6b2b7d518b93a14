/*
 * Cipher engine for password-based encryption that does no encryption itself: engineInit picks a
 * PBE scheme, has it build a real Cipher from the password, salt and iteration count, and the
 * block size, output size, IV, update and doFinal calls are then handed to that Cipher. A static
 * map from alias to PBESchemeFactory is filled when the class loads. That map supplies the
 * engine's advertised names, and it also supplies the scheme whenever the caller's parameters
 * carry none. Mode and padding are only stored when set and are passed to the scheme at init, so
 * they must be set before engineInit to have any effect.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredCipherSpi;
import br.com.jalvalor.license.License;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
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
	
	private static final Category log = Category.getInstance(PBECipherSpi.class.getName());
	
	/**
	 * Shared by all instances and keyed by every alias in each factory's alias set; a later
	 * registration under the same alias replaces the earlier factory.
	 */
	private static final Map schemeFactories = new HashMap();
	
	public static void register(PBESchemeFactory pbeSchemeFactory) {
		for (Iterator it = pbeSchemeFactory.getAliasSet().iterator();it.hasNext();) {
			schemeFactories.put(it.next(),pbeSchemeFactory);
		}
	}
	
	/**
	 * Returns null when nothing is registered under exactly this alias; engineInit turns that case
	 * into an InvalidKeyException.
	 */
	public static PBESchemeFactory getSchemeFactory(String alg) {
		return ((PBESchemeFactory)schemeFactories.get(alg));
	}
	
	/**
	 * The order of the returned aliases follows the HashMap key set, which is unspecified.
	 */
	public static String[] getAliases() {
		Set keys = schemeFactories.keySet();
		String[] aliases = new String[keys.size()];
		keys.toArray(aliases);
		return aliases;
	}
	
	static {
		License.checkSDKJava();
		// Registration happens once, at class load and in this order, so a later factory wins any
		// alias it shares with an earlier one.
		register(new PBES1SchemeFactory());
		register(new PBES2SchemeFactory());
		register(new PBE_PKCS12SchemeFactory());
	}

	/**
	 * Set only by a successful engineInit; until then it is null, so every method that delegates
	 * to it needs init first.
	 */
	private Cipher cipher;
	private PBEScheme scheme;
	/**
	 * Strings from engineSetMode and engineSetPadding, null if never set, passed unchanged to the
	 * scheme's createCipher.
	 */
	private String mode;
	private String padding;
	
	public PBECipherSpi() {
		super();
		License.checkSDKJava();
	}

    
	
	/**
	 * Advertises the base name "PBE" with every alias registered at the moment of the call as
	 * alternate names.
	 */
	public static EngineInformation createEngineInformation() {
		EngineNameSpec names = new EngineNameSpec("PBE",getAliases());
		DefaultEngineInformation info = new DefaultEngineInformation(PBECipherSpi.class,names);
		return info;
	}
	
	public void engineSetMode(String mode) throws NoSuchAlgorithmException {
		this.mode = mode;
	}

	/*
	 * @see javax.crypto.CipherSpi#engineSetPadding(java.lang.String)
	 */
	
	public void engineSetPadding(String padding) throws NoSuchPaddingException {
		this.padding = padding;
	}

	/*
	 * @see javax.crypto.CipherSpi#engineGetBlockSize()
	 */
	
	public int engineGetBlockSize() {
		return cipher.getBlockSize();
	}

	/*
	 * @see javax.crypto.CipherSpi#engineGetOutputSize(int)
	 */
	
	public int engineGetOutputSize(int inputLen) {
		return cipher.getOutputSize(inputLen);
	}

	/*
	 * @see javax.crypto.CipherSpi#engineGetIV()
	 */
	
	public byte[] engineGetIV() {
		return cipher.getIV();
	}

	/*
	 * @see javax.crypto.CipherSpi#engineGetParameters()
	 */
	
	public AlgorithmParameters engineGetParameters() {
		return createParameters();
	}

	/*
	 * @see javax.crypto.CipherSpi#engineInit(int, java.security.Key, java.security.SecureRandom)
	 */
	
	public void engineInit(int mode, Key key, SecureRandom rnd) throws InvalidKeyException {
		// Always refuses, because the salt and iteration count can only come from a
		// PBEParameterSpec.
		throw new InvalidKeyException("Error: a parameter spec must be specified");
	}


	/**
	 * Steps run in a fixed order: check the spec type, choose the scheme factory, create the
	 * scheme for this engine's alias, extract the password from the key, then build and initialise
	 * the Cipher.
	 */
	public void engineInit(int mode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom rnd) throws InvalidKeyException, InvalidAlgorithmParameterException {
		License.checkSDKJava();
		String alg = this.getAlias();
		log.info("Initializing PBE alias :\"" + alg+"\"");
		
		if (!(paramSpec instanceof PBEParameterSpec)) throw new InvalidAlgorithmParameterException("AlgorithmParameterSpec must be PBEParameterSpec (is:" + paramSpec.getClass().getName()+")");
		
		PBEParameterSpec pbeSpec = (PBEParameterSpec)paramSpec;
		
		PBESchemeFactory schemeFact = null;
		PBESchemeParameters sParams = null;
		
		try {
			// Scheme parameters carried in a J128PBEParameterSpec take priority over the alias,
			// and their own factory is used even when no factory is registered for the alias.
			if (pbeSpec instanceof J128PBEParameterSpec) {
				sParams = ((J128PBEParameterSpec)pbeSpec).getSchemeParams();
			}
			
			if (sParams != null) {
				schemeFact = sParams.getPBESchemeFactory();
			} else {
				// A plain PBEParameterSpec, or a J128 one whose scheme params are null, falls back
				// to the alias lookup.
				schemeFact = getSchemeFactory(alg);
				if (schemeFact == null) throw new InvalidKeyException("No PBE scheme factory registered for alias ("+alg+")");
			}
			
			this.scheme = schemeFact.createPBEScheme(alg); 
		} catch (PBEException e) {
			// A PBEException from either creation step surfaces as
			// InvalidAlgorithmParameterException, and the original exception is logged.
			log.error("Error creating PBE Scheme",e);
			throw new InvalidAlgorithmParameterException("Erro creating PBE scheme:" + e);
		}
		
		// The scheme decides how the key becomes password bytes; PBES1Scheme uses the key's
		// encoded form.
		byte[] password = this.scheme.extractPassword(key);
		byte[] salt = pbeSpec.getSalt();
		int ic = pbeSpec.getIterationCount();
		try {
			// The argument mode is the Cipher operation mode (encrypt or decrypt), while this.mode
			// is the stored mode string.
			this.cipher = this.scheme.createCipher(mode,password,salt,ic,this.mode,this.padding,sParams);
		} catch (PBEException e) {
			log.error("Error creating cipher",e);
			throw new InvalidAlgorithmParameterException("Error creating cipher:" + e);
		}
	}


	public void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom rnd) throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec paramSpec = toParameterSpec(params);
		engineInit(mode,key,paramSpec,rnd);
	}

	/*
	 * @see javax.crypto.CipherSpi#engineUpdate(byte[], int, int)
	 */
	
	public byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		if (log.isDebugEnabled()) log.debug("engineUpdate(byte[],offset,len): start with len="+inputLen);
		byte[] result = this.cipher.update(input,inputOffset,inputLen);
		if (log.isDebugEnabled()) log.debug("engineUpdate(byte[],offset,len): end with res.length="+result.length);
		return result;
	}


	public int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
		if (log.isDebugEnabled()) log.debug("engineUpdate(byte[],offset,len,byte[] out,int fromOff): start with len="+inputLen);
		int result = this.cipher.update(input,inputOffset,inputLen,output,outputOffset);
		if (log.isDebugEnabled()) log.debug("engineUpdate(byte[],offset,len,byte[] out,int fromOff): end with res="+result);
		return result;
	}

	/*
	 * @see javax.crypto.CipherSpi#engineDoFinal(byte[], int, int)
	 */
	
	public byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
		if (log.isDebugEnabled()) log.debug("engineDoFinal(byte[],offset,len): start with len="+inputLen);
		byte[] result = null;
		// A null buffer with zero length goes to the no-argument doFinal, so the underlying Cipher
		// is never handed a null array.
		if ( (input == null) && (inputLen == 0) ) {
			result = this.cipher.doFinal();
		} else {
			result = this.cipher.doFinal(input,inputOffset,inputLen);
		}
		if (log.isDebugEnabled()) log.debug("engineDoFinal(byte[],offset,len): start with res.length="+result.length);
		return result;
	}

	/*
	 * @see javax.crypto.CipherSpi#engineDoFinal(byte[], int, int, byte[], int)
	 */
	
	public int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		if (log.isDebugEnabled()) log.debug("engineDoFinal(byte[],offset,len,byte[] out,int fromOff): start with len="+inputLen);
		int result = this.cipher.doFinal(input,inputOffset,inputLen,output,outputOffset);
		if (log.isDebugEnabled()) log.debug("engineDoFinal(byte[],offset,len,byte[] out,int fromOff): end with res="+result);
		return result;
	}

	private static AlgorithmParameterSpec toParameterSpec(AlgorithmParameters params) throws InvalidAlgorithmParameterException {
		//TODO !!! falta
		return null;
	}
	
	private AlgorithmParameters createParameters() {
		//TODO !!! falta
		return null;
	}
}
