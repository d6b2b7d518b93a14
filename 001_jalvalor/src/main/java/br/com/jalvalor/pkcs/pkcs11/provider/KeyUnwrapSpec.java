/*
 * Holds an optional cipher parameter spec and an attribute template for the key that unwrapping
 * creates. It is packaged as an AlgorithmParameterSpec so both can travel through a standard
 * cipher init call. Each constructor sets both final fields once. Without KeyAttributes the
 * template is a fresh empty TemplateAttributeMap, and without a cipher spec the spec is null.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.misc.Tools;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

/**
 * 
 * AlgorithmSpec for the PKCS11Cipher allowing a template for the creation of
 * the unwrapped key to be passed.
 * 
 */
public class KeyUnwrapSpec implements AlgorithmParameterSpec {

    private static final Category LOG = Category.getInstance(KeyUnwrapSpec.class.getName());

    /**
     * Null whenever a constructor without a cipher spec is used; toString then leaves out the
     * cipherSpec entry.
     */
    private final AlgorithmParameterSpec cipherSpec;

    /**
     * The two constructors without KeyAttributes give an empty map, never null; otherwise it is
     * whatever getCreationTemplateMap returns, which is why toString still checks for null.
     */
    private final TemplateAttributeMap keyTemplate;

    public KeyUnwrapSpec() {
        this.cipherSpec = null;
        this.keyTemplate = new TemplateAttributeMap();
    }

    /**
     * A null keyAttributes throws NullPointerException here. Only this constructor logs the
     * resulting template.
     */
    public KeyUnwrapSpec(KeyAttributes keyAttributes) {
        this.cipherSpec = null;
        this.keyTemplate = keyAttributes.getCreationTemplateMap();
        LOG.info("KeyUnwrap created with template:" + keyTemplate);
    }

    public KeyUnwrapSpec(KeyAttributes keyAttributes, AlgorithmParameterSpec cipherSpec) {
        super();
        this.cipherSpec = cipherSpec;
        this.keyTemplate = keyAttributes.getCreationTemplateMap();
    }

    public KeyUnwrapSpec(AlgorithmParameterSpec cipherSpec) {
        super();
        this.cipherSpec = cipherSpec;
        this.keyTemplate = new TemplateAttributeMap();
    }

    /**
     * @return Returns the cipherSpec.
     */
    public AlgorithmParameterSpec getCipherSpec() {
        return cipherSpec;
    }

    /**
     * @return Returns the keyTemplate.
     */
    public TemplateAttributeMap getKeyTemplate() {
        LOG.debug("keyTemplate obtained");
        return keyTemplate;
    }

    /**
     * Appends a multi-line block to buf with each line prefixed by var, and hands nested values
     * var plus two tabs so they indent one level deeper. With var "" and only a template, the
     * output starts "\n[KeyUnwrapSpec\n", then "\n\tkeyTemplate:" and the template's own output,
     * and ends "\n]".
     */
    public void toString(StringBuffer buf, String var) {
        buf.append("\n" + var + "[KeyUnwrapSpec\n");
        if (cipherSpec != null) {
            buf.append(var + "\tcipherSpec:");
            Tools.indent(cipherSpec.toString(), buf, var + "\t\t");
        }
        if (keyTemplate != null) {
            buf.append("\n" + var + "\tkeyTemplate:");
            keyTemplate.toString(buf, var + "\t\t");
        }
        buf.append("\n" + var + "]");
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(buf, "");
        return buf.toString();
    }

}
