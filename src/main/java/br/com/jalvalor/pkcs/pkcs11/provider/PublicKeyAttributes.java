/*
 * Holds public-key capability flags as nullable Booleans, with null meaning unspecified, and
 * writes the specified ones into a TemplateAttributeMap for creating or modifying a key. The
 * package constructor takes a snapshot of the five flags from a PublicKeyObject. The public
 * constructor starts with every flag null, for the setters to fill.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;

public class PublicKeyAttributes extends KeyAttributes 
{
	private Boolean ableToEncrypt;
	private Boolean ableToVerify;
	private Boolean ableToVerifyWithRecovery;
	private Boolean ableToWrap;
	/**
	 * All five fields are written back by fillCreation. The setters take a primitive boolean, so
	 * once a flag is set it can't be cleared to null.
	 */
	private Boolean trusted;

	/* package */ PublicKeyAttributes(PublicKeyObject kobj) throws CryptokiException
	{
		// The superclass reads the shared key attributes before the public-key flags are read. A
		// CryptokiException from any getter aborts construction.
		super(kobj);
		ableToEncrypt = kobj.isAbleToEncrypt();
		ableToVerify = kobj.isAbleToVerify();
		ableToVerifyWithRecovery = kobj.isAbleToVerifyRecover();
		ableToWrap = kobj.isAbleToWrap();
		trusted = kobj.isTrusted();
	}
	
	public PublicKeyAttributes()
	{
	}

	/**
	 * Adds an entry only for non-null flags, in the order encrypt, verify, verify-recover, wrap,
	 * trusted. For example, calling only setAbleToWrap(false) yields a single WRAP=false entry.
	 */
	public void fillCreation(TemplateAttributeMap map)
	{
		if(ableToEncrypt!=null) {
			map.addAttribute(AttributeType.ENCRYPT,ableToEncrypt);
		}
		if(ableToVerify!=null) {
			map.addAttribute(AttributeType.VERIFY,ableToVerify);
		}
		if(ableToVerifyWithRecovery!=null) {
			map.addAttribute(AttributeType.VERIFY_RECOVER,ableToVerifyWithRecovery);
		}
		if(ableToWrap!=null) {
			map.addAttribute(AttributeType.WRAP,ableToWrap);
		}
		if(trusted!=null) {
			map.addAttribute(AttributeType.TRUSTED,trusted);
		}
	}

	/**
	 * Delegates to fillCreation, so a modification template carries the same flags as a creation
	 * template.
	 */
	public void fillModification(TemplateAttributeMap map)
	{
		fillCreation(map);
	}

	/**
	 * Returns the same answer whatever the field values are.
	 */
	public KeyType getKeyType()
	{
		return KeyType.PUBLIC;
	}

	/**
	 * @return Returns the ableToEncrypt.
	 */
	public Boolean isAbleToEncrypt() {
		return ableToEncrypt;
	}

	/**
	 * @param ableToEncrypt The ableToEncrypt to set.
	 */
	public void setAbleToEncrypt(boolean ableToEncrypt) {
		this.ableToEncrypt = new Boolean(ableToEncrypt);
	}

	/**
	 * @return Returns the ableToVerify.
	 */
	public Boolean isAbleToVerify() {
		return ableToVerify;
	}

	/**
	 * @param ableToVerify The ableToVerify to set.
	 */
	public void setAbleToVerify(boolean ableToVerify) {
		this.ableToVerify = new Boolean(ableToVerify);
	}

	/**
	 * @return Returns the ableToVerifyWithRecovery.
	 */
	public Boolean isAbleToVerifyWithRecovery() {
		return ableToVerifyWithRecovery;
	}

	/**
	 * @param ableToVerifyWithRecovery The ableToVerifyWithRecovery to set.
	 */
	public void setAbleToVerifyWithRecovery(boolean ableToVerifyWithRecovery) {
		this.ableToVerifyWithRecovery = new Boolean(ableToVerifyWithRecovery);
	}

	/**
	 * @return Returns the ableToWrap.
	 */
	public Boolean isAbleToWrap() {
		return ableToWrap;
	}

	/**
	 * @param ableToWrap The ableToWrap to set.
	 */
	public void setAbleToWrap(boolean ableToWrap) {
		this.ableToWrap = new Boolean(ableToWrap);
	}

	/**
	 * @return Returns the trusted.
	 */
	public Boolean isTrusted() {
		return trusted;
	}

	/**
	 * @param trusted The trusted to set.
	 */
	public void setTrusted(boolean trusted) {
		// The value is boxed automatically, with the same effect as the other setters.
		this.trusted = trusted;
	}

}
