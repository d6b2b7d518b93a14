/*
 * Pairs an X.509 certificate parsed from its encoded bytes with the PKCS11 token object it belongs
 * to, so callers can change that object's attributes or derive an alias. Attribute changes go
 * straight to the token object. setAttributes parses a query string, keeps only its certificate
 * constraints and writes each filled attribute. getAlias builds a query expression from the
 * object's attributes.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.X509CertificateObject;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryChainBuilder;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChain;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChainParser;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChainParserException;
import br.com.jalvalor.pkix.x509.X509CertificateImpl;
import br.com.jalvalor.pkix.x509.X509Exception;

import java.util.Iterator;
import java.util.Set;

public class PKCS11X509Certificate extends X509CertificateImpl
{

	private X509CertificateObject certObject;

	public PKCS11X509Certificate(byte[] value, X509CertificateObject certObject) throws X509Exception 
	{
		super(value);
		this.certObject = certObject;
	}

	public X509CertificateObject getCertificateObject()
	{
		return certObject;
	}

	public void setAttribute(AttributeType type, Object value) throws CryptokiException
	{
		certObject.setAttribute(type,value);
	}

	public void setAttributes(String queryString) throws CryptokiException, QueryConstraintChainParserException
	{
		// A malformed query throws QueryConstraintChainParserException before any attribute is
		// written.
		QueryConstraintChain chain = new QueryConstraintChainParser().parse(queryString);
		chain = chain.getCertificateConstraintChain();

		Set set = chain.getFilledAttributes();
		Iterator i = set.iterator();
		// Attributes are set one at a time, so a CryptokiException partway leaves the earlier
		// setAttribute calls already made.
		while(i.hasNext())
		{
			TemplateAttribute attr = (TemplateAttribute) i.next();
			certObject.setAttribute(attr);
		}	
	}

	public String getAlias() throws CryptokiException
	{
		// Rebuilt from the token object on each call, so the alias reflects its attributes at that
		// moment.
		QueryConstraintChain chain = new QueryChainBuilder().build(certObject);
		return chain.getExpression();
	}

}
