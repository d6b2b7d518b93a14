/*
 * Describes a secret key's PKCS#11 flags and writes them into a template when a key is created or
 * modified. A null field means the attribute is left out of the template, so the token's own
 * default applies. Instances come either from the no-argument constructor, which starts from
 * built-in defaults and is then adjusted through the setters, or from an existing key object,
 * whose flags are all read in. fillCreation and fillModification then copy each settable, non-null
 * flag into the caller's TemplateAttributeMap.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;

/**
 * Class for managing key creation and modification via software
 */
public class SecretKeyAttributes extends KeyAttributes {
	// CKA_SENSITIVE - estes defaults sao usados na geracao/importacao das chaves (se necessario)
	private Boolean sensitive = null;
	// CKA_ENCRYPT=true 
	private Boolean ableToEncrypt = Boolean.TRUE;
	// CKA_DECRYPT=true 
	private Boolean ableToDecrypt = Boolean.TRUE;
	// CKA_SIGN=true 
	private Boolean ableToSign = Boolean.TRUE;
	// CKA_VERIFY=true 
	private Boolean ableToVerify = Boolean.TRUE;
	// CKA_WRAP=true 
	private Boolean ableToWrap = Boolean.TRUE;
	// CKA_UNWRAP=true 
	private Boolean ableToUnwrap = Boolean.TRUE;
	// CKA_EXTRACTABLE
	private Boolean extractable = null;
	
	// read-only flags
	// CKA_ALWAYS_SENSITIVE=true - se a chave sempre foi sensivel
	private Boolean alwaysBeenSensitive = null;
	// CKA_NEVER_EXTRACTABLE - se a chave nunca foi extraivel
	private Boolean neverExtractable = null;
	
	/**
	 * Reads all ten flags from the key object, so every field is non-null afterwards and
	 * fillCreation will emit all eight settable attributes; any CryptokiException from a read
	 * propagates and aborts construction.
	 */
	SecretKeyAttributes(
		SecretKeyObject keyObject
	) throws CryptokiException {
		super(keyObject);
		this.sensitive = new Boolean(keyObject.isSensitive());
		this.ableToEncrypt = new Boolean(keyObject.isAbleToEncrypt());
		this.ableToDecrypt = new Boolean(keyObject.isAbleToDecrypt());
		this.ableToSign = new Boolean(keyObject.isAbleToSign());
		this.ableToVerify = new Boolean(keyObject.isAbleToVerify());
		this.ableToWrap = new Boolean(keyObject.isAbleToWrap());
		this.ableToUnwrap = new Boolean(keyObject.isAbleToUnwrap());
		this.extractable = new Boolean(keyObject.isExtractable());
		this.alwaysBeenSensitive = new Boolean(keyObject.hasAlwaysBeenSensitive());
		this.neverExtractable = new Boolean(keyObject.wasNeverExtractable());
	}
	
	/**
	 * Keeps the field defaults: the six usage flags are true, while sensitive, extractable and the
	 * two read-only flags are null.
	 */
	public SecretKeyAttributes(
	) {
	}
	
	/**
	 * Adds only non-null fields, so an attribute never set stays absent from the template rather
	 * than being sent as false; alwaysBeenSensitive and neverExtractable are never added because
	 * the token sets them itself.
	 */
	public void fillCreation(
		TemplateAttributeMap attr
	) {
		// preenche os atributos de criacao/modificacao definidos (CKA_SENSITIVE, CKA_ENCRYPT, CKA_DECRYPT, etc)
		if (this.sensitive != null) {
			attr.addAttribute(AttributeType.SENSITIVE, this.sensitive);
		}
		if (this.ableToEncrypt != null) {
			attr.addAttribute(AttributeType.ENCRYPT, this.ableToEncrypt);
		}
		if (this.ableToDecrypt != null) {
			attr.addAttribute(AttributeType.DECRYPT, this.ableToDecrypt);
		}
		if (this.ableToSign != null) {
			attr.addAttribute(AttributeType.SIGN, this.ableToSign);
		}
		if (this.ableToVerify != null) {
			attr.addAttribute(AttributeType.VERIFY, this.ableToVerify);
		}
		if (this.ableToWrap != null) {
			attr.addAttribute(AttributeType.WRAP, this.ableToWrap);
		}
		if (this.ableToUnwrap != null) {
			attr.addAttribute(AttributeType.UNWRAP, this.ableToUnwrap);
		}
		if (this.extractable != null) {
			attr.addAttribute(AttributeType.EXTRACTABLE, this.extractable);
		}
	}
	
	/**
	 * Emits exactly the same attribute set as creation, including the usage flags that still hold
	 * their default true values.
	 */
	public void fillModification(
		TemplateAttributeMap attr
	) {
		this.fillCreation(attr);
	}
	
	public KeyType getKeyType(
	) {
		return KeyType.SECRET;
	}
	
	public Boolean isSensitive(
	) {
		return this.sensitive;
	}
	
	/**
	 * The setters take a primitive, so once a flag is set it cannot be returned to null, and the
	 * attribute will always be written from then on.
	 */
	public void setSensitive(
		boolean sensitive
	) {
		this.sensitive = new Boolean(sensitive);
	}
	
	public Boolean isAbleToEncrypt(
	) {
		return this.ableToEncrypt;
	}
	
	public void setAbleToEncrypt(
		boolean ableToEncrypt
	) {
		this.ableToEncrypt = new Boolean(ableToEncrypt);
	}
	public Boolean isAbleToDecrypt(
	) {
		return this.ableToDecrypt;
	}
	
	public void setAbleToDecrypt(
		boolean ableToDecrypt
	) {
		this.ableToDecrypt = new Boolean(ableToDecrypt);
	}
	
	public Boolean isAbleToSign(
	) {
		return this.ableToSign;
	}
	
	public void setAbleToSign(
		boolean ableToSign
	) {
		this.ableToSign = new Boolean(ableToSign);
	}
	
	public Boolean isAbleToVerify(
	) {
		return this.ableToVerify;
	}
	
	public void setAbleToVerify(
		boolean ableToVerify
	) {
		this.ableToVerify = new Boolean(ableToVerify);
	}
	
	public Boolean isAbleToWrap(
	) {
		return this.ableToWrap;
	}
	
	public void setAbleToWrap(
		boolean ableToWrap
	) {
		this.ableToWrap = new Boolean(ableToWrap);
	}
	
	public Boolean isAbleToUnwrap(
	) {
		return this.ableToUnwrap;
	}
	
	public void setAbleToUnwrap(
		boolean ableToUnwrap
	) {
		this.ableToUnwrap = new Boolean(ableToUnwrap);
	}
	
	public Boolean isExtractable(
	) {
		return this.extractable;
	}
	
	public void setExtractable(
		boolean extractable
	) {
		this.extractable = new Boolean(extractable);
	}
	
	/**
	 * Null unless this object was built from an existing key object.
	 */
	public Boolean hasAlwaysBeenSensitive(
	) {
		return this.alwaysBeenSensitive;
	}
	
	public Boolean wasNeverExtractable(
	) {
		return this.neverExtractable;
	}
}
