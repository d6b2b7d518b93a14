/*
 * Constraint matching an object's LABEL text, used for both key and certificate queries.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashSet;
import java.util.Set;

public class QueryLabelConstraint extends QueryConstraint {
    private String strValue;

    public QueryLabelConstraint(String value) {
        strValue = value;
    }

    public QueryAnswer check(TemplateAttributeMap attributes) {
        TemplateAttribute attr = attributes.getAttribute(AttributeType.LABEL);
        if (attr == null || attr.getValue() == null)
            return QueryAnswer.ANSWER_NONE;

        String s = (String)attr.getValue();
        // Only the token's label is trimmed, and case is ignored: a stored "Key A " matches the
        // query value "key a", but a query value with its own outer spaces does not match.
        boolean res = s.trim().equalsIgnoreCase(strValue);
        return res ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY;
    }

    public String getExpression() {
        return "label:\"" + StringFilter.filterOut(strValue) + "\"";
    }

    public Set getRequiredAttributeTypes() {
        Set set = new HashSet();
        set.add(AttributeType.LABEL);
        return set;
    }

    public void getFilledAttributes(Set set) {
        // Fills in the query value exactly as given, untrimmed.
        set.add(new TemplateAttribute(AttributeType.LABEL, strValue));
    }

    public boolean isCertificateConstraint() {
        return true;
    }

    public boolean isKeyConstraint() {
        return true;
    }
}
