/*
 * Holds the private-key attribute flags as nullable Booleans, where null means "not specified",
 * and copies the specified ones into a TemplateAttributeMap. The package constructor takes a
 * snapshot of every flag from a token object through the PrivateKeyObject getters. The public
 * constructor starts with all flags null, to be set through the setters before fillCreation or
 * fillModification is called. Only the six settable flags are written to the map; the two history
 * flags can only be read.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;

public class PrivateKeyAttributes extends KeyAttributes
{
	/**
	 * Each flag is a Boolean so that null can mean "leave this attribute out of the template".
	 * Once a setter runs, the flag can't return to null, because the setters take a primitive
	 * boolean.
	 */
	private Boolean sensitive;
	private Boolean ableToDecrypt;
	private Boolean ableToSign;
	private Boolean ableToUnwrap;
	private Boolean ableToSignWithRecovery;
	private Boolean extractable;

	/**
	 * These are filled only by the token-reading constructor, and fillCreation does not copy them
	 * into a template.
	 */
	private Boolean alwaysBeenSensitive;
	private Boolean neverExtractable;
	
	/* package */ PrivateKeyAttributes(PrivateKeyObject kobj) throws CryptokiException
	{
		// The superclass reads the shared key attributes first. A CryptokiException from any
		// getter propagates, and no instance is produced.
		super(kobj);
		sensitive = kobj.isSensitive();
		ableToDecrypt = kobj.isAbleToDecrypt();
		ableToSign = kobj.isAbleToSign();
		ableToSignWithRecovery = kobj.isAbleToSignWithRecovery();
		ableToUnwrap = kobj.isAbleToUnwrap();
		extractable = kobj.isExtractable();	
		alwaysBeenSensitive = kobj.hasAlwaysBeenSensitive();
		neverExtractable = kobj.wasNeverExtractable();
	}

	public PrivateKeyAttributes()
	{
	}

	/**
	 * Adds one attribute for each non-null flag, so a default-constructed instance with no setters
	 * called adds nothing. For example, after setSensitive(true) alone, only SENSITIVE=true is
	 * added.
	 */
	public void fillCreation(TemplateAttributeMap map)
	{
		if(sensitive!=null) {
			map.addAttribute(AttributeType.SENSITIVE,sensitive);
		}
		if(ableToDecrypt!=null) {
			map.addAttribute(AttributeType.DECRYPT,ableToDecrypt);
		}
		if(ableToSign!=null) {
			map.addAttribute(AttributeType.SIGN,ableToSign);
		}
		if(ableToSignWithRecovery!=null) {
			map.addAttribute(AttributeType.SIGN_RECOVER,ableToSignWithRecovery);
		}
		if(ableToUnwrap!=null) {
			map.addAttribute(AttributeType.UNWRAP,ableToUnwrap);
		}
		if(extractable!=null) {
			map.addAttribute(AttributeType.EXTRACTABLE,extractable);
		}
	}

	/**
	 * Uses exactly the same attribute set as creation.
	 */
	public void fillModification(TemplateAttributeMap map)
	{
		fillCreation(map);
	}

	public KeyType getKeyType()
	{
		return KeyType.PRIVATE;
	}

	/**
	 * @return Returns the sensitive.
	 */
	public Boolean isSensitive() {
		return sensitive;
	}

	/**
	 * @param sensitive The sensitive to set.
	 */
	public void setSensitive(boolean sensitive) {
		this.sensitive = new Boolean(sensitive);
	}

	/**
	 * @return Returns the ableToDecrypt.
	 */
	public Boolean isAbleToDecrypt() {
		return ableToDecrypt;
	}

	/**
	 * @param ableToDecrypt The ableToDecrypt to set.
	 */
	public void setAbleToDecrypt(boolean ableToDecrypt) {
		this.ableToDecrypt = new Boolean(ableToDecrypt);
	}

	/**
	 * @return Returns the ableToSign.
	 */
	public Boolean isAbleToSign() {
		return ableToSign;
	}

	/**
	 * @param ableToSign The ableToSign to set.
	 */
	public void setAbleToSign(boolean ableToSign) {
		this.ableToSign = new Boolean(ableToSign);
	}

	/**
	 * @return Returns the ableToSignWithRecovery.
	 */
	public Boolean isAbleToSignWithRecovery() {
		return ableToSignWithRecovery;
	}

	/**
	 * @param ableToSignWithRecovery The ableToSignWithRecovery to set.
	 */
	public void setAbleToSignWithRecovery(boolean ableToSignWithRecovery) {
		this.ableToSignWithRecovery = new Boolean(ableToSignWithRecovery);
	}

	/**
	 * @return Returns the ableToUnwrap.
	 */
	public Boolean isAbleToUnwrap() {
		return ableToUnwrap;
	}

	/**
	 * @param ableToUnwrap The ableToUnwrap to set.
	 */
	public void setAbleToUnwrap(boolean ableToUnwrap) {
		this.ableToUnwrap = new Boolean(ableToUnwrap);
	}

	/**
	 * @return Returns the extractable.
	 */
	public Boolean isExtractable() {
		return extractable;
	}

	/**
	 * @param extractable The extractable to set.
	 */
	public void setExtractable(boolean extractable) {
		this.extractable = new Boolean(extractable);
	}

	/**
	 * @return Returns the alwaysBeenSensitive.
	 */
	public Boolean hasAlwaysBeenSensitive() {
		return alwaysBeenSensitive;
	}

	/**
	 * @return Returns the neverExtractable.
	 */
	public Boolean wasNeverExtractable() {
		return neverExtractable;
	}
}
