/*
 * Holds a secret key's attribute flags, either read from an existing token key or set up to build
 * a creation or modification template. A null flag means unspecified and is left out of the
 * template. On a new instance the six usage flags start TRUE while sensitive and extractable start
 * null. The two history flags are only read from the token and never written.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.SecretKeyObject;

public class SecretKeyAttributes extends KeyAttributes {
    /**
     * Each nullable Boolean here reaches the template only when it is non-null.
     */
    private Boolean sensitive;
    private Boolean ableToEncrypt = Boolean.TRUE;
    private Boolean ableToDecrypt = Boolean.TRUE;
    private Boolean ableToSign = Boolean.TRUE;
    private Boolean ableToVerify = Boolean.TRUE;
    private Boolean ableToWrap = Boolean.TRUE;
    private Boolean ableToUnwrap = Boolean.TRUE;
    private Boolean extractable;
    /**
     * This flag and neverExtractable have no setter, and fillCreation never adds them.
     */
    private Boolean alwaysBeenSensitive;
    private Boolean neverExtractable;

    /**
     * super(kobj) runs first, then every flag is copied from the token object, so all fields end
     * up non-null. A CryptokiException from any read stops construction.
     */
    SecretKeyAttributes(SecretKeyObject kobj)
        throws CryptokiException
    {
        super(kobj);
        sensitive = new Boolean(kobj.isSensitive());
        ableToEncrypt = new Boolean(kobj.isAbleToEncrypt());
        ableToDecrypt = new Boolean(kobj.isAbleToDecrypt());
        ableToSign = new Boolean(kobj.isAbleToSign());
        ableToVerify = new Boolean(kobj.isAbleToVerify());
        ableToWrap = new Boolean(kobj.isAbleToWrap());
        ableToUnwrap = new Boolean(kobj.isAbleToUnwrap());
        extractable = new Boolean(kobj.isExtractable());
        alwaysBeenSensitive = new Boolean(kobj.hasAlwaysBeenSensitive());
        neverExtractable = new Boolean(kobj.wasNeverExtractable());
    }

    /**
     * Used for a key not yet created: the usage flags keep their TRUE defaults, and sensitive and
     * extractable stay null, so they are left out of the template.
     */
    public SecretKeyAttributes() {
        super();
    }

    /**
     * Adds only non-null flags, from SENSITIVE through EXTRACTABLE; alwaysBeenSensitive and
     * neverExtractable are never added.
     */
    public void fillCreation(TemplateAttributeMap map) {
        if (sensitive != null)
            map.addAttribute(AttributeType.SENSITIVE,sensitive);
        if (ableToEncrypt != null)
            map.addAttribute(AttributeType.ENCRYPT,ableToEncrypt);
        if (ableToDecrypt != null)
            map.addAttribute(AttributeType.DECRYPT,ableToDecrypt);
        if (ableToSign != null)
            map.addAttribute(AttributeType.SIGN,ableToSign);
        if (ableToVerify != null)
            map.addAttribute(AttributeType.VERIFY,ableToVerify);
        if (ableToWrap != null)
            map.addAttribute(AttributeType.WRAP,ableToWrap);
        if (ableToUnwrap != null)
            map.addAttribute(AttributeType.UNWRAP,ableToUnwrap);
        if (extractable != null)
            map.addAttribute(AttributeType.EXTRACTABLE,extractable);
    }

    /**
     * Writes the same set as creation, so every non-null flag goes into the modification template,
     * including usage flags left at their TRUE defaults.
     */
    public void fillModification(TemplateAttributeMap map) {
        fillCreation(map);
    }

    public KeyType getKeyType() {
        return KeyType.SECRET;
    }

    public Boolean isSensitive() {
        return sensitive;
    }

    /**
     * The setters take a primitive boolean, so once set, a flag can't be returned to null and
     * dropped from the template this way.
     */
    public void setSensitive(boolean sensitive) {
        this.sensitive = new Boolean(sensitive);
    }

    public Boolean isAbleToEncrypt() {
        return ableToEncrypt;
    }

    public void setAbleToEncrypt(boolean ableToEncrypt) {
        this.ableToEncrypt = new Boolean(ableToEncrypt);
    }

    public Boolean isAbleToDecrypt() {
        return ableToDecrypt;
    }

    public void setAbleToDecrypt(boolean ableToDecrypt) {
        this.ableToDecrypt = new Boolean(ableToDecrypt);
    }

    public Boolean isAbleToSign() {
        return ableToSign;
    }

    public void setAbleToSign(boolean ableToSign) {
        this.ableToSign = new Boolean(ableToSign);
    }

    public Boolean isAbleToVerify() {
        return ableToVerify;
    }

    public void setAbleToVerify(boolean ableToVerify) {
        this.ableToVerify = new Boolean(ableToVerify);
    }

    public Boolean isAbleToWrap() {
        return ableToWrap;
    }

    public void setAbleToWrap(boolean ableToWrap) {
        this.ableToWrap = new Boolean(ableToWrap);
    }

    public Boolean isAbleToUnwrap() {
        return ableToUnwrap;
    }

    public void setAbleToUnwrap(boolean ableToUnwrap) {
        this.ableToUnwrap = new Boolean(ableToUnwrap);
    }

    public Boolean isExtractable() {
        return extractable;
    }

    public void setExtractable(boolean extractable) {
        this.extractable = new Boolean(extractable);
    }

    /**
     * Returns null on an instance built by the public constructor; only the token-reading
     * constructor sets it.
     */
    public Boolean hasAlwaysBeenSensitive() {
        return alwaysBeenSensitive;
    }

    public Boolean wasNeverExtractable() {
        return neverExtractable;
    }
}
