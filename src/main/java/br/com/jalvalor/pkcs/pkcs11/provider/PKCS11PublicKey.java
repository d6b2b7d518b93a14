/*
 * Wraps a public key object that lives on a PKCS#11 token as a java.security.PublicKey, in the
 * same shape as the private-key wrapper. It has a given or derived algorithm name, a fixed
 * "pkcs11" format and an empty encoding. toString(sb, indent) writes the handle and readable
 * attributes as an indented block.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;

import java.security.PublicKey;

public class PKCS11PublicKey implements PublicKey, KeyHandle
{
	private final String alg;
	private final PublicKeyObject publicKeyObject;
	
	public PKCS11PublicKey(String alg, PublicKeyObject publicKeyObject)
	{
		this.alg= alg;
		this.publicKeyObject = publicKeyObject;
	}
	
	/**
	 * The algorithm name is taken once from the object's key algorithm, so a null object fails
	 * here.
	 */
	public PKCS11PublicKey(PublicKeyObject publicKeyObject)
	{
		this.publicKeyObject = publicKeyObject;
		this.alg = publicKeyObject.getKeyAlgorithm().getJavaName();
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
	 * Returns an empty array rather than null; the public value is not exported from the token
	 * through this method.
	 */
	public byte[] getEncoded()
	{
		return new byte[0];
	}
	
	/**
	 * KeyHandle view of the same object that getPublicKeyObject returns with its narrower type.
	 */
	public KeyObject getKeyObject()
	{
		return publicKeyObject;
	}

	public PublicKeyObject getPublicKeyObject()
	{
		return publicKeyObject;
	}
		
	/**
	 * The handle and algorithm are written unguarded, so failures there propagate. Each later
	 * attribute sits in its own try, so a read failure omits only that line. Null Boolean results
	 * are skipped, while the primitive isToken and isModifiable always print when readable.
	 */
	public void toString(StringBuffer sb,String indent)
	{
		sb.append("\n"+indent+"[PublicKey handle:"+publicKeyObject.getHandle()+"\n");
		
		sb.append(indent+"\talg:"+publicKeyObject.getKeyAlgorithm()+"\n");

		try{
			sb.append(indent+"\tlabel:\""+publicKeyObject.getLabel()+"\"\n");
		}catch(Exception ex){}

		try{
			sb.append(indent+"\tsubject: "+publicKeyObject.getSubject()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = publicKeyObject.isPrivate();
			if (b!=null) sb.append(indent+"\tisPrivate:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			boolean b = publicKeyObject.isToken();
			sb.append(indent+"\tisToken:"+b+"\n");
		}catch(Exception ex){}

		try{
			boolean b = publicKeyObject.isModifiable();
			sb.append(indent+"\tisModifiable:"+b+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = publicKeyObject.isAbleToVerify();
			if (b!=null) sb.append(indent+"\tisAbleToVerify:"+b.booleanValue()+"\n");
		}catch(Exception ex){}
		
		try{
			Boolean b = publicKeyObject.isAbleToVerify();
			if (b!=null) sb.append(indent+"\tisAbleToVerify:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = publicKeyObject.isAbleToVerifyRecover();
			if (b!=null) sb.append(indent+"\tisAbleToVerifyRecover:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = publicKeyObject.isAbleToWrap();
			if (b!=null) sb.append(indent+"\tisAbleToWrap:"+b.booleanValue()+"\n");
		}catch(Exception ex){}

		try{
			Boolean b = publicKeyObject.isTrusted();
			if (b!=null) sb.append(indent+"\tisTrusted:"+b.booleanValue()+"\n");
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
