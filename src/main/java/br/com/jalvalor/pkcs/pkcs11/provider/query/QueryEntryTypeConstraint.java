/*
 * Constraint on an object's class: it accepts when the CLASS attribute equals the configured
 * ObjectClass and denies otherwise. It is built from either an ObjectClass or one of four query
 * keywords, and getExpression maps the class code back to the matching keyword. It applies to both
 * key and certificate queries.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashSet;
import java.util.Set;

public class QueryEntryTypeConstraint extends QueryConstraint {
    private ObjectClass type;

    public QueryEntryTypeConstraint(ObjectClass type) {
        this.type = type;
    }

    public QueryEntryTypeConstraint(String type) {
        // Only the exact, case-sensitive keywords private, public, secret and certificate are
        // accepted; anything else throws IllegalArgumentException.
        if (type.equals("private"))
            this.type = ObjectClass.PRIVATE_KEY;
        else if (type.equals("public"))
            this.type = ObjectClass.PUBLIC_KEY;
        else if (type.equals("secret"))
            this.type = ObjectClass.SECRET_KEY;
        else if (type.equals("certificate"))
            this.type = ObjectClass.CERTIFICATE;
        else
            throw new IllegalArgumentException("Unknown entry type:" + type);
    }

    public QueryAnswer check(TemplateAttributeMap attributes) {
        TemplateAttribute attr = attributes.getAttribute(AttributeType.CLASS);
        // A missing or null CLASS value yields ANSWER_NONE rather than a denial.
        if (attr == null || attr.getValue() == null)
            return QueryAnswer.ANSWER_NONE;

        // The value must be a Long; it is wrapped in an ObjectClass so that equals can compare it
        // with the configured type.
        ObjectClass cls = new ObjectClass(((Long)(attr.getValue())).longValue());
        return cls.equals(type) ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY;
    }

    public String getExpression() {
        // Each known class code is mapped to the keyword the String constructor takes; any other
        // code throws IllegalArgumentException.
        switch ((int)type.getClassCode()) {
        case 4:
            return "type:secret";
        case 1:
            return "type:certificate";
        case 2:
            return "type:public";
        case 3:
            return "type:private";
        }
        throw new IllegalArgumentException("unknown entry type:" + type);
    }

    public Set getRequiredAttributeTypes() {
        Set set = new HashSet();
        set.add(AttributeType.CLASS);
        return set;
    }

    public void getFilledAttributes(Set set) {
        // The code is stored as a Long, the same form that check reads back.
        set.add(new TemplateAttribute(AttributeType.CLASS, new Long(type.getClassCode())));
    }
    
    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return true;
    }
}
