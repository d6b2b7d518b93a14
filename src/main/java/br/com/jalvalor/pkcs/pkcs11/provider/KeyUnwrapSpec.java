/*
 * Pairs the parameter spec for the unwrapping cipher with the attribute template the unwrapped key
 * should get. A missing template becomes an empty map, while a missing cipher spec stays null, so
 * callers must handle a null cipher spec. toString builds an indented, multi-line dump that nests
 * the template's own dump.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.misc.Tools;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

/**
 * Specification class for key unwrapping operations. Maintains an {@link AlgorithmParameterSpec} for the underlying
 * unwrapping operation and a {@link TemplateAttributeMap} indicating what attributes to set to
 * the new unwrapped key.
 */
public class KeyUnwrapSpec implements AlgorithmParameterSpec {
	
	private static final Category cat = Category.getInstance(KeyUnwrapSpec.class.getName());
	
	private final AlgorithmParameterSpec cipherSpec;
	private final TemplateAttributeMap keyTemplate;
	
	public KeyUnwrapSpec() {
		cipherSpec = null;
		keyTemplate = new TemplateAttributeMap();
	}
	
	public KeyUnwrapSpec(KeyAttributes attrs) {
		cipherSpec = null;
		// The template is built once, here, so changes made to attrs afterwards do not reach this
		// spec.
		keyTemplate = attrs.getCreationTemplateMap();
		cat.info("KeyUnwrap created with template:" + keyTemplate);
	}

	public KeyUnwrapSpec(KeyAttributes attrs, AlgorithmParameterSpec cipherSpec) {
		this.cipherSpec = cipherSpec;
		this.keyTemplate = attrs.getCreationTemplateMap();
	}
	
	public KeyUnwrapSpec(AlgorithmParameterSpec cipherSpec) {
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
		cat.debug("keyTemplate obtained");
		return keyTemplate;
	}
	
	/**
	 * Each line is prefixed with tab, and nested parts get two more tabs, so a spec printed inside
	 * another dump keeps its indentation.
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("\n"+tab+"[KeyUnwrapSpec\n");
		if (cipherSpec != null) {
			sb.append(tab+"\tcipherSpec:");
			Tools.indent(cipherSpec.toString(), sb, tab+"\t\t");
		}
		if (keyTemplate != null) {
			sb.append("\n"+tab+"\tkeyTemplate:");
			keyTemplate.toString(sb, tab+"\t\t");
		}
		sb.append("\n"+tab+"]");
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb, "");
		return sb.toString();
	}
		
}
