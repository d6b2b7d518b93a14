/*
 * Base for one test in a token object query. check scores an attribute map, and getExpression
 * supplies the text that toString shows.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Set;

public abstract class QueryConstraint {
	public abstract QueryAnswer check(TemplateAttributeMap attributes);
	public abstract String getExpression();
	public abstract boolean isKeyConstraint();
	public abstract boolean isCertificateConstraint();
	public abstract Set getRequiredAttributeTypes();
	/**
	 * Adds to the caller's set rather than returning one, so several constraints can fill a single
	 * template.
	 */
	public abstract void getFilledAttributes(Set set);
	public String toString() {
		return "[QueryConstraint exp:"+getExpression()+"]";
	}
}
