/*
 * Supplies SecureRandom output from a PKCS11 token. Both seeding and byte generation go to the
 * token's Cryptoki random functions, using a session fetched from the shared TokenContext on each
 * call. The no-argument constructor takes the context from the owning PKCS11Provider, while the
 * other constructor receives it directly. A nonzero Cryptoki return value or a session failure
 * becomes an unchecked RuntimeException, because these SPI methods declare no checked exceptions.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredSecureRandomSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;

import org.apache.log4j.Category;

public class PKCS11SecureRandomSpi extends StructuredSecureRandomSpi
{
	private final static Category cat = Category.getInstance(PKCS11SecureRandomSpi.class.getName());
		
	private final CryptokiFunctions functions;
	private final TokenContext context;
	
	public PKCS11SecureRandomSpi(TokenContext context) {
		super();
		this.context = context;
		this.functions = context.getFunctions();
	}
	
	public PKCS11SecureRandomSpi()
	{
		super();

		License.checkSDKJava();
		
		PKCS11Provider prov = (PKCS11Provider) getProvider();
		this.context = prov.getTokenContext();
		this.functions = context.getFunctions();
	}

	public void engineSetSeed(byte[] seed)
	{
		Session session = getSession();
		
		ReturnValue rv = functions.seedRandom(session.getHandle(), seed);
	
		if (rv.getValue()!=0)
			throw new RuntimeException("Error setting token seed:" + rv);
	}

	public void engineNextBytes(byte[] bytes)
	{
		Session session = getSession();

		ReturnValue rv = functions.generateRandom(session.getHandle(), bytes);
		
		if (rv.getValue()!=0)
			throw new RuntimeException("Error getting next random bytes:" + rv);
	}

	/**
	 * Seed material is just fresh token output. A numBytes of 0 yields an empty array, and a
	 * negative value fails at allocation with NegativeArraySizeException.
	 */
	public byte[] engineGenerateSeed(int numBytes)
	{
		byte[] b = new byte[numBytes];
		engineNextBytes(b);
		return b;
	}

	private Session getSession()
	{
		Session session;
		
		try
		{
			session = context.getSession(false);
		}
		catch(CryptokiException e)
		{
			cat.error("error opening token session",e);
			throw new RuntimeException("Error opening token session",e);
		}
		
		return session;
	}

}
