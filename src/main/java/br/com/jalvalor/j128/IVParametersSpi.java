/*
 * Holds one initialization vector for the JCA parameters interface. It can be loaded from an
 * IvParameterSpec or from an ASN.1 octet-string encoding. It can be read back as a copied
 * IvParameterSpec, as that same encoding, or as hex text. Any read before an init call fails,
 * because iv stays null until then.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.license.License;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * Esta classe gerencía os parâmetros algoritmos - vetores de inicialização (IV).
 *
 */
public class IVParametersSpi extends AlgorithmParametersSpi {
	/**
	 * Raw IV bytes, set by whichever engineInit ran last.
	 */
	private byte[] iv;
	
	public void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		if (paramSpec == null) {
			throw new IllegalArgumentException("the algorithm parameter can?t be null.");	
		}

		if (!(paramSpec instanceof IvParameterSpec)) {
			throw new InvalidParameterSpecException("algorithm parameters not supported.");	
		}

		iv = ((IvParameterSpec)paramSpec).getIV();
	}
	
	/**
	 * Expects the ASN.1 octet string that engineGetEncoded produces; a decoding error is reported
	 * as an IOException.
	 */
	public void engineInit(byte[] params) throws IOException {
		if (params == null){
			throw new IllegalArgumentException("the algorithm parameter can?t be null.");
		}

		License.checkSDKJava();

		ASN1OctetString oct = new ASN1OctetString();
		try{
			oct.decode(params);
		}catch(DecodingException e){
			throw new IOException("Could not decode byte array: " + e.getMessage());	
		}
		
		
		iv = oct.getByteArray();
	
	}
	
	/**
	 * The format name is ignored because the octet string is the only encoding.
	 */
	public void engineInit(byte[] params, String format) throws IOException {
		engineInit(params);
		
	}
	
	public AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec) throws InvalidParameterSpecException {
		
		// Accepts IvParameterSpec or a supertype such as AlgorithmParameterSpec, and returns a
		// copy of iv so callers cannot change the stored bytes.
		if (paramSpec.isAssignableFrom(IvParameterSpec.class)) {
			return(new IvParameterSpec((byte[])iv.clone()));
		}
		
		throw new InvalidParameterSpecException("paramSpec class must be assignable to IvParameterSpec");
	}
	
	public byte[] engineGetEncoded() throws IOException {
		ASN1OctetString oct = new ASN1OctetString(iv);
		try{
			return oct.getBytes();
		}catch(EncodingException ee){
			throw new IOException("Could not encode octet string:" + ee.getMessage());	
		}
	}
	
	public byte[] engineGetEncoded(String format) throws IOException {
		return engineGetEncoded();
	}
	
	/**
	 * Each byte prints as two lowercase hex digits and a space, so bytes 0x0A and 0xFF give
	 * "Initialization Vector: 0a ff ".
	 */
	public String engineToString() {
		StringBuffer sb = new StringBuffer("Initialization Vector: ");
		int c = 0;
		for (int i = 0; i < iv.length; i++) {
			c = (iv[i] & 0xff);
			if (c < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(c)).append(' ');
		}
		
		return (sb.toString());
				
	}
}
