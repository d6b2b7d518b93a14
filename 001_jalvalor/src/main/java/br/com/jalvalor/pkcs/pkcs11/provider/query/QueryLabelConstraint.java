/*
 * Matches the LABEL attribute ignoring case. The stored value is trimmed, but the constraint's own
 * label is not. The label is written back unchanged when a template is filled.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashSet;
import java.util.Set;

public class QueryLabelConstraint extends QueryConstraint {

    private String label = null;


    public QueryLabelConstraint(String label) {
        this.label = label;
    }


    public QueryAnswer check(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.LABEL);

        if (attr == null || attr.getValue() == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        // Trimming the stored side only means a stored "Key " matches "key". A constraint label
        // with spaces at either end can never match.
        String val = ((String)attr.getValue()).trim();

        // A null label makes equalsIgnoreCase return false, which gives a deny.
        return (val.equalsIgnoreCase(label) ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY);
    }

    public String getExpression() {
        return "label:\"" + StringFilter.filterOut(label) + "\"";
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.LABEL);
        return s;
    }

    public void getFilledAttributes(Set s) {
        s.add(new TemplateAttribute(AttributeType.LABEL, label));
    }

    public boolean isCertificateConstraint() {
        return true;
    }

    public boolean isKeyConstraint() {
        return true;
    }
}
