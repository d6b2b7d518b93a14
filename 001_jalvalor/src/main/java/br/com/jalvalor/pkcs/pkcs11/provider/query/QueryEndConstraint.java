/*
 * Ties the date comparison to the END_DATE attribute. It reads that attribute for check, names it
 * "end" in expressions, and writes the stored day back as END_DATE when a template is filled.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class QueryEndConstraint extends QueryDateConstraint {

    public QueryEndConstraint(String val, int c) {
        super(val, c);
    }

    public QueryEndConstraint(Date date, int c) {
        super(date, c);
    }

    /**
     * A missing attribute yields null, which the base check turns into ANSWER_NONE. A value that
     * is not a Date throws ClassCastException.
     */
    public Date getDateAttribute(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.END_DATE);
        
        if (attr == null) {
            return null;
        }
        
        return (Date)attr.getValue();
    }

    public String getConstraintName() {
        return "end";
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.END_DATE);
        return s;
    }

    public void getFilledAttributes(Set s, Date date) {
        s.add(new TemplateAttribute(AttributeType.END_DATE, date));
    }
}
