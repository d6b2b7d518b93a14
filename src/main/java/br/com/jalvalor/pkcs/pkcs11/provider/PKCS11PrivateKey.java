/*
 * Wraps a private key object that lives on a PKCS#11 token as a java.security.PrivateKey, so JCA
 * code can pass it around while the key material stays on the token. The algorithm name is either
 * supplied or taken once from the object's key algorithm Java name. The format string is fixed and
 * the encoding is empty. toString(sb, indent) writes the object's handle and attributes as an
 * indented block for diagnostics.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;

import java.security.PrivateKey;

public class PKCS11PrivateKey implements PrivateKey, KeyHandle
{
	private final String alg;
	private final PrivateKeyObject privateKeyObject;
	
	public PKCS11PrivateKey(String alg, PrivateKeyObject privateKeyObject)
	{
		this.alg= alg;
		this.privateKeyObject = privateKeyObject;
	}
		
	/**
	 * The algorithm is read from the wrapped object here, so a null object fails at construction
	 * and the name stays fixed for the key's lifetime.
	 */
	public PKCS11PrivateKey(PrivateKeyObject privateKeyObject)
	{
		this.privateKeyObject = privateKeyObject;
		this.alg = privateKeyObject.getKeyAlgorithm().getJavaName();
	}

	public String getAlgorithm()
	{
		return alg;
	}

	public String getFormat()
	{
		return "pkcs11";
	}

	/**
	 * Returns a new empty array rather than null, so callers that expect an encoding still get a
	 * non-null value; nothing is read from the token.
	 */
	public byte[] getEncoded()
	{
		return new byte[0];
	}
	
	/**
	 * Satisfies KeyHandle with the general KeyObject view; getPrivateKeyObject returns the same
	 * instance, typed for the private-key attributes.
	 */
	public KeyObject getKeyObject()
	{
		return privateKeyObject;
	}

	public PrivateKeyObject getPrivateKeyObject()
	{
		return privateKeyObject;
	}
		
	/**
	 * The handle and algorithm lines are written outside any try, so a failure there propagates.
	 * Each later attribute is read in its own try, so an unreadable attribute just drops its line
	 * and the rest still print.
	 */
	public void toString(StringBuffer sb,String indent)
	{
		sb.append("\n"+indent+"[PrivateKey handle:"+privateKeyObject.getHandle()+"\n");
		
		sb.append(indent+"\talg:"+privateKeyObject.getKeyAlgorithm()+"\n");

		try{
			sb.append(indent+"\tlabel:\""+privateKeyObject.getLabel()+"\"\n");
		}catch(Exception ex){}

		try{
			sb.append(indent+"\tsubject: "+privateKeyObject.getSubject()+"\n");
		}catch(Exception ex){}

		try{
			// Boolean attributes that come back null are skipped; isToken and isModifiable return
			// primitives and print whenever they can be read.
			Boolean b = privateKeyObject.isPrivate();
			if (b!=null) sb.append(indent+"\tisPrivate:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			boolean b = privateKeyObject.isToken();
			sb.append(indent+"\tisToken:"+b+"\n");
		}catch(Exception ex){}

		try{
			boolean b = privateKeyObject.isModifiable();
			sb.append(indent+"\tisModifiable:"+b+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = privateKeyObject.isSensitive();
			if (b!=null) sb.append(indent+"\tisSensitive:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = privateKeyObject.isSencodaryAuthenticationRequired();
			if (b!=null) sb.append(indent+"\tisSencodaryAuthenticationRequired:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = privateKeyObject.isAbleToDecrypt();
			if (b!=null) sb.append(indent+"\tisAbleToDecrypt:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = privateKeyObject.isAbleToSign();
			if (b!=null) sb.append(indent+"\tisAbleToSign:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = privateKeyObject.isAbleToSignWithRecovery();
			if (b!=null) sb.append(indent+"\tisAbleToSignWithRecovery:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = privateKeyObject.isAbleToUnwrap();
			if (b!=null) sb.append(indent+"\tisAbleToUnwrap:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = privateKeyObject.isExtractable();
			if (b!=null) sb.append(indent+"\tisExtractable:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = privateKeyObject.hasAlwaysBeenSensitive();
			if (b!=null) sb.append(indent+"\thasAlwaysBeenSensitive:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = privateKeyObject.wasNeverExtractable();
			if (b!=null) sb.append(indent+"\twasNeverExtractable:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
				
		sb.append(indent+"]");
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		toString(sb,"");
		return sb.toString();
	}
}
