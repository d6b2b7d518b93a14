/*
 * Matches an object's KEY_TYPE attribute against one algorithm code, and can also fill that
 * attribute into a search template. check answers NONE when the attribute is absent or has no
 * value, ACCEPT when the codes are equal, and DENY otherwise. The constraint applies to keys only.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashSet;
import java.util.Set;

public class QueryAlgorithmConstraint extends QueryConstraint {
	private KeyAlgType keyAlgType=null;

	public QueryAlgorithmConstraint(KeyAlgType keyAlgType) {
		this.keyAlgType=keyAlgType;
	}

	public QueryAnswer check(TemplateAttributeMap attributes) {
		TemplateAttribute attr = attributes.getAttribute(AttributeType.KEY_TYPE);
		if (attr==null || attr.getValue()==null)
			return QueryAnswer.ANSWER_NONE;
		// The attribute value must be a Long; any other type throws ClassCastException.
		if (keyAlgType.getCode()==((Long)attr.getValue()).longValue())
			return QueryAnswer.ANSWER_ACCEPT;
		else
			return QueryAnswer.ANSWER_DENY;
	}

	public String getExpression() {
		return "alg:\""+StringFilter.filterOut(keyAlgType.getJavaName())+"\"";
	}

	public boolean isKeyConstraint() {
		return true;
	}

	public boolean isCertificateConstraint() {
		return false;
	}

	public Set getRequiredAttributeTypes() {
		Set set = new HashSet();
		set.add(AttributeType.KEY_TYPE);
		return set;
	}

	public void getFilledAttributes(Set set) {
		// Supplies the algorithm code as a Long-valued KEY_TYPE attribute, the same form that
		// check reads back.
		set.add(new TemplateAttribute(AttributeType.KEY_TYPE, new Long(keyAlgType.getCode())));
	}
}
