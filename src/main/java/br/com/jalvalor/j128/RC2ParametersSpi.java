package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.j128.rc2asn1.IV;
import br.com.jalvalor.j128.rc2asn1.RC2CBCParameter;
import br.com.jalvalor.j128.rc2asn1.RC2VersionParams;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;

import org.apache.log4j.Category;

/**
 * Classes for operation with RC2 cipher parameters.
 * This has been created as a "Service Provider Interface".
 */
public class RC2ParametersSpi extends AlgorithmParametersSpi {

	private static final Category LOG = Category.getInstance(RC2ParametersSpi.class.getName());
	
	/**
	 * Default key bits for RC2 algorithm, used when encoding the default
	 * number of bits for the RC2 algorithm  during parameters encoding.
	 */
	public static final int DEFAULT_KEY_BITS = 32; 

        /**
         * encoding table used in encoding the parameters for RC2 algorithm.
         */
	private static final int forwardTable[] = {
		189,  86, 234, 242, 162, 241, 172,  42, 
		176, 147, 209, 156,  27,  51, 253, 208,   
                48,   4, 182, 220, 125, 223,  50,  75,   
                247, 203,  69, 155,  49, 187,  33,  90,   
                65, 159, 225, 217,  74,  77, 158, 218,   
                160, 104,  44, 195,  39,  95, 128,  54,   
                62, 238, 251, 149,  26, 254, 206, 168,   
                52, 169,  19, 240, 166,  63, 216,  12,  
                120,  36, 175,  35,  82, 193, 103,  23,   
                245, 102, 144, 231, 232,   7, 184,  96,   
                72, 230,  30,  83, 243, 146, 164, 114,   
                140,   8,  21, 110, 134,   0, 132, 250,   
                244, 127, 138,  66,  25, 246, 219, 205,   
                20, 141,  80,  18, 186,  60,   6,  78,   
                236, 179,  53,  17, 161, 136, 142,  43,   
                148, 153, 183, 113, 116, 211, 228, 191,   
                58, 222, 150,  14, 188,  10, 237, 119,   
                252,  55, 107,   3, 121, 137,  98, 198,   
                215, 192, 210, 124, 106, 139,  34, 163, 
                91,   5,  93,   2, 117, 213,  97, 227,   
                24, 143,  85,  81, 173,  31,  11,  94,   
                133, 229, 194,  87,  99, 202,  61, 108,   
                180, 197, 204, 112, 178, 145,  89,  13,   
                71,  32, 200,  79,  88, 224,   1, 226,  
                22,  56, 196, 111,  59,  15, 101,  70, 
                190, 126,  45, 123, 130, 249,  64, 181,  
                29, 115, 248, 235,  38, 199, 135, 151,  
                37,  84, 177,  40, 170, 152, 157, 165,  
                100, 109, 122, 212,  16, 129,  68, 239,  
                73, 214, 174,  46, 221, 118,  92,  47,  
                167,  28, 201,   9, 105, 154, 131, 207,  
                41,  57, 185, 233,  76, 255, 67, 171 };

        /**
         * decoding table for RC2 algorithm
         */
	private static final int inverseTable[] = invert(forwardTable);
	
        /**
         * Invert function is used to get the decoding table for a given encoding table
	 * @param forward the given forward table
         * @return the decoding table for a given encoding table
         */ 
	private static int[] invert(int[] forward) {

		int[] inverse = new int[forward.length];
		
		for (int i=0; i<forward.length; i++) {
			
			inverse[forward[i]] = i;
			
		}
		
		return inverse;
		
	}

        /**
	 * Used to store the current paramter
         */ 
	private RC2ParameterSpec paramSpec;

        /**
	 * Used to store the current paramter (DER format)
         */ 
	private byte[] encoded;
	
	/**
	 * the constructor of this class
	 */
	public RC2ParametersSpi(){
		br.com.jalvalor.license.License.checkSDKJava();
	}

        /**
         * @return the encoded RC2 parameters.
         */
	public byte[] engineGetEncoded() {
		return encoded;
	}

        /**
	 * Performs the BER/DER encoding of the effectiveKeyBits parameter
 	 * @param effectiveKeyBits key size
	 * @return the encoded Version parameter.
         */
	private static int encodeVersion(final int effectiveKeyBits) {
		if (effectiveKeyBits >= 256)
			return effectiveKeyBits;
		else
			return forwardTable[effectiveKeyBits];
	}

        /**
	 * Performs the BER/DER decoding of the Version parameter
 	 * @param version the version parameter
	 * @return the decoded effectiveKeyBits.
	 * 
         */
	private static int decodeVersion(final int version) {
		if (version >= 256)
			return version;
		else
			return inverseTable[version];
	}

        /**
	 * Performs the BER/DER encoding of the given effective key bits and the
 	 * IV using the {@link RC2ParameterSpec}
	 * @throws EncodingException if an encoding error was found.
	 * @see RC2ParameterSpec
	 * @see RC2VersionParams
         */
	private void encodeParameters() throws EncodingException {
		RC2CBCParameter params = new RC2CBCParameter();
		IV iv = new IV(paramSpec.getIV());		

		// check if the algorithm uses default parameters
		if (paramSpec.getEffectiveKeyBits() == DEFAULT_KEY_BITS)
			params.setIv(iv);
		else {
			// the IV and the effectiveKeyBit are stored in 
			// separate fields
			RC2VersionParams versionParams = new RC2VersionParams();
			versionParams.setVersion(encodeVersion(paramSpec.getEffectiveKeyBits()));
			versionParams.setIv(iv);
			params.setParams(versionParams);
		}
		encoded = params.getBytes(); 
	}
	
        /**
	 * The implemented method returns the encoded version of the current
	 * parameter.
	 *
         * @return the encoded parameters.
         */
	public byte[] getEncoded() {
		return encoded;
	};

        /**
	 * to support interface
         * @param format the encoding format (ignored)
	 * @return the encoded parameters.
         */
        public byte[] engineGetEncoded(String format) {
		return encoded;
	}

        /**
	 * Returns a supported parameter specification
	 * @see RC2ParameterSpec
	 * @see IvParameterSpec
	 * @param specClass the parameter specification class, either
            {@link RC2ParameterSpec} or
            {@link IvParameterSpec}.
	 * @return the parameter specification.
	 * @throws InvalidParameterSpecException if the class is not supported.
         */
	public AlgorithmParameterSpec engineGetParameterSpec(Class specClass) throws InvalidParameterSpecException
	{
		AlgorithmParameterSpec params = null;
                if (rc2ParameterSpecClass == null)
		{
			try
			{
				rc2ParameterSpecClass = Class.forName("javax.crypto.spec."+"RC2ParameterSpec");
			}
                        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		}
                if (specClass.equals(rc2ParameterSpecClass))
		{
			if (paramSpec.getIV() == null)
			{
				params = new RC2ParameterSpec(paramSpec.getEffectiveKeyBits());
			}
			else
			{
				params = new RC2ParameterSpec(paramSpec.getEffectiveKeyBits(), paramSpec.getIV());
			}
		}
                else if (ivParameterSpecClass == null)
		{
			try
			{
				ivParameterSpecClass = Class.forName("javax.crypto.spec."+"IvParameterSpec");
			}
                        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
		}
                if (specClass.equals(ivParameterSpecClass))
		{
			params = new IvParameterSpec(paramSpec.getIV());
		}
		if (params != null)
			return params;
		else // the specClass type is not correct
                        throw new InvalidParameterSpecException("Invalid spec class ("+specClass.getName() + ") "
						+ " must be RC2ParameterSpec or IvParameterSpec");

	}


        /**
	 * The implemented method stores the value in the DER encoding format
	 * @see RC2ParameterSpec(int, byte[])
	 * Verifies that the specified <code>ParameterSpec</code> is an
	 * instance of <code>RC2ParameterSpec</code> or <code>IvParameterSpec</code>.
	 * The effectiveKeyBits and the IV are stored. 
 	 * @param paramSpec the parameter specification. An instance of
	 *			{@link javax.crypto.spec.RC2ParameterSpec RC2ParameterSpec} or
	 *			{@link javax.crypto.spec.IvParameterSpec IvParameterSpec}.
 	 * @throws InvalidParameterSpecException if the parameter type is incorrect
 	 * or the parameters cannot be encoded.
	 * 
         */
	public void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
	{
		br.com.jalvalor.license.License.checkSDKJava();
		if(paramSpec instanceof RC2ParameterSpec)
		{
			RC2ParameterSpec spec = (RC2ParameterSpec)paramSpec;
			if (spec.getIV() == null) // default IV is NULL
			{
				this.paramSpec = new RC2ParameterSpec(spec.getEffectiveKeyBits());
			}
			else
			{
				this.paramSpec = new RC2ParameterSpec(spec.getEffectiveKeyBits(),spec.getIV());
			}
		}
		else // spec is not RC2ParameterSpec - see if it's IvParameterSpec
                    if(paramSpec instanceof IvParameterSpec)
		{
			IvParameterSpec ivSpec = (IvParameterSpec)paramSpec;
			this.paramSpec = new RC2ParameterSpec(DEFAULT_KEY_BITS, ivSpec.getIV());
		}
		else // incompatible paramSpec
                        throw new InvalidParameterSpecException("Inappropriate parameter specification class("+
					paramSpec.getClass().getName()+"), should be "+
					"RC2ParameterSpec or IvParameterSpec");
		try {
			encodeParameters();
		} catch (EncodingException e) {
			throw new InvalidParameterSpecException("Error encoding parameters: "+e);
		}
	}

        /**
	 * Imports the specified parameters and decodes them.
	 * @param params the encoded parameters used to decode.
	 * @throws IOException if the parameters cannot be decoded.
	 * Decodes the parameters in the DER decoding format
         */
	public void engineInit(byte[] params) throws IOException
	{
		br.com.jalvalor.license.License.checkSDKJava();
		RC2CBCParameter rc2Params = new RC2CBCParameter();
		try {
			rc2Params.decode(params);
		} catch (DecodingException e) {
			LOG.error("Error decoding params", e);
                        throw new IOException("Error decoding params:"+e);
		}
		
		IV iv = null;
		int effKeyBits = 0;
		
		// check whether only the IV is encoded
		if (rc2Params.isIv()){
			iv = rc2Params.getIv();
			// use default key size
			effKeyBits = DEFAULT_KEY_BITS;
		}
		else {
			RC2VersionParams versionParams = rc2Params.getParams();
			iv = versionParams.getIv();
			int version = versionParams.getVersion().getValue().intValue();
			if (version == 0){
				// version 0 is replaced by the default
                                // key bits				
                                version = DEFAULT_KEY_BITS;
			}
			// decode the version parameter
			effKeyBits = decodeVersion(version);
		}
		paramSpec = new RC2ParameterSpec(effKeyBits, iv.getByteArray());
		encoded = params;
	}

	/**
	 * Imports the specified parameters and decodes them.<p>
	 * This uses the {@link #engineInit(byte[])} method.
	 * @param params the encoded parameters.
         * @param format the format.
	 * @throws IOException if the parameters cannot be decoded.
	 * @see #engineInit(byte[])
	 */
	public void engineInit(byte[] params, String format) throws IOException
	{
		engineInit(params);
	}

        /**
	 * this implemented method returns the representation of this
	 * class as a string
         * @return the string representation of this class.
         */
	public String engineToString()
	{
		byte[] iv = paramSpec.getIV();
		StringBuffer ivString = new StringBuffer(24);


		if (iv != null) {
			for (int i = 0; i < iv.length; i++) {
				int value = iv[i] & 0xff;
				String hvalue = Integer.toHexString(value);
				if (value < 0x10)
					ivString.append("0"+hvalue); // so bytes have two digits in hex
				else
					ivString.append(hvalue);
				ivString.append(' '); // space between values
			}
			if (ivString.length() > 0)
				ivString.setLength(ivString.length()-1); // no trailing spaces
		}
		else
			ivString.append("not specified/default");

		return "[RC2Parameter key size:"+paramSpec.getEffectiveKeyBits()+" IV: "+ivString+"]";
	}

	private static Class rc2ParameterSpecClass;
	private static Class ivParameterSpecClass;

}
