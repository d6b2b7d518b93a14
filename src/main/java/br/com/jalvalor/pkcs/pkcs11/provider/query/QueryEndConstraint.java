/*
 * Ties the date constraint base to the END_DATE attribute: it names itself "end", reads that
 * attribute from a fetched map, and requests and fills only END_DATE.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Restrição temporal referente ao final do período de validade da chave.
 */
public class QueryEndConstraint extends QueryDateConstraint {

    public QueryEndConstraint(String value, int option) {
        super(value, option);
    }

    public QueryEndConstraint(Date value, int option) {
        super(value, option); 
    }

    /**
     * Returns null when END_DATE is absent or has no value; a present value must be a Date, or the
     * cast throws ClassCastException.
     */
    public Date getDateAttribute(TemplateAttributeMap attributes) {
        TemplateAttribute attr = attributes.getAttribute(AttributeType.END_DATE);
        if (attr == null) return null;
        return (Date)attr.getValue();
    }

    public String getConstraintName() {
        return "end";
    }

    public Set getRequiredAttributeTypes() {
        Set set = new HashSet();
        set.add(AttributeType.END_DATE);
        return set;
    }

    /**
     * Unlike the other constraints, the date to fill is passed in rather than held by this object.
     */
    public void getFilledAttributes(Set set, Date value) {
        set.add(new TemplateAttribute(AttributeType.END_DATE, value));
    }
}
