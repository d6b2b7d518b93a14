/*
 * Restricts the object CLASS attribute to one of four kinds: private key, public key, secret key
 * or certificate. check rebuilds an ObjectClass from the stored Long code and compares it with the
 * constraint's own. getExpression maps the code back to the "type:" keyword the string constructor
 * accepts. getFilledAttributes writes the code into a template as a Long. The constraint applies
 * to both keys and certificates.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashSet;
import java.util.Set;

public class QueryEntryTypeConstraint extends QueryConstraint {

    private ObjectClass objectClass;

    public QueryEntryTypeConstraint(ObjectClass oc) {
        objectClass = oc;
    }

    /**
     * Keywords must match exactly, with case. Any other word throws IllegalArgumentException.
     */
    public QueryEntryTypeConstraint(String typeName) {
        if (typeName.equals("private")) {
            objectClass = ObjectClass.PRIVATE_KEY;
        } else if (typeName.equals("public")) {
            objectClass = ObjectClass.PUBLIC_KEY;
        } else if (typeName.equals("secret")) {
            objectClass = ObjectClass.SECRET_KEY;
        } else if (typeName.equals("certificate")) {
            objectClass = ObjectClass.CERTIFICATE;
        } else {
            throw new IllegalArgumentException("Unknown entry type:" + typeName);
        }
    }

    public QueryAnswer check(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.CLASS);

        if (attr == null || attr.getValue() == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        // The attribute value is assumed to be a Long. Any other type throws ClassCastException.
        ObjectClass attribClass = new ObjectClass(((Long)attr.getValue()).longValue());

        return (attribClass.equals(objectClass) ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY);
    }

    public String getExpression() {
        // Codes outside these four cases throw. An ObjectClass passed to the first constructor can
        // therefore be checked even when it cannot be written as an expression.
        switch ((int)objectClass.getClassCode()) {
            case 3:
                return "type:private";
            case 2:
                return "type:public";
            case 4:
                return "type:secret";
            case 1:
                return "type:certificate";
            default:
                throw new IllegalArgumentException("unknown entry type:" + objectClass);
        }
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.CLASS);
        return s;
    }

    public void getFilledAttributes(Set s) {
        s.add(new TemplateAttribute(AttributeType.CLASS, new Long(objectClass.getClassCode())));
    }

    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return true;
    }
}
