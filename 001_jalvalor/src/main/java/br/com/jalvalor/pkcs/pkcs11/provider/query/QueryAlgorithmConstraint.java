/*
 * Matches a template attribute map against one fixed key algorithm by comparing the numeric code
 * in the KEY_TYPE attribute. It answers NONE when that attribute or its value is absent, ACCEPT
 * when the codes are equal and DENY otherwise. It counts only as a key constraint, and KEY_TYPE is
 * the single attribute it requires. It can also write the same code back as a template attribute
 * for building search templates.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashSet;
import java.util.Set;

public class QueryAlgorithmConstraint
    extends QueryConstraint {

    private KeyAlgType keyAlg;

    public QueryAlgorithmConstraint(KeyAlgType keyAlg) {
        this.keyAlg = keyAlg;
    }

    public QueryAnswer check(TemplateAttributeMap map) {
        TemplateAttribute ta = map.getAttribute(AttributeType.KEY_TYPE);
        if (ta == null || ta.getValue() == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        // The attribute value is expected to be a Long. This local shadows the field, so the
        // comparison below reads the field through this.keyAlg.
        long keyAlg = ((Long) ta.getValue()).longValue();
        if (this.keyAlg.getCode() == keyAlg) {
            return QueryAnswer.ANSWER_ACCEPT;
        } else {
            return QueryAnswer.ANSWER_DENY;
        }
    }

    public String getExpression() {
        return new StringBuffer()
            .append("alg:\"")
            .append(StringFilter.filterOut(keyAlg.getJavaName()))
            .append("\"")
            .toString();
    }

    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return false;
    }

    public Set getRequiredAttributeTypes() {
        Set result = new HashSet();
        result.add(AttributeType.KEY_TYPE);
        return result;
    }

    public void getFilledAttributes(Set result) {
        result.add(new TemplateAttribute(AttributeType.KEY_TYPE,
                    new Long(keyAlg.getCode())));
    }
}
