/*
 * Narrows the generic date constraint to the START_DATE attribute. It reads that attribute from a
 * template map as a Date, names itself "start" and declares START_DATE as its one required
 * attribute type. When given a date, it adds a START_DATE template attribute carrying that date to
 * a caller's set.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class QueryStartConstraint extends QueryDateConstraint { 

    /**
     * Create a query for the start date
     * 
     * @param expr
     * @param opr
     */
    public QueryStartConstraint(String expr, int opr){
	super(expr,opr);
    }
    
    /**
     * Create a query for the start date
     * 
     * @param expr
     * @param opr
     */
    public QueryStartConstraint(Date expr, int opr){
	super(expr,opr);
    }

    public Date getDateAttribute(TemplateAttributeMap targetAttrs) {
	TemplateAttribute dStart = (TemplateAttribute)targetAttrs.getAttribute(AttributeType.START_DATE);
	// An object with no START_DATE attribute yields null rather than a date.
	if(dStart == null){
		return null;
	}else{
		// The stored value is cast straight to Date, so any other value type throws
		// ClassCastException here.
		return (Date)dStart.getValue();
	}
    }

    public String getConstraintName() {
	return "start";
    }

    public Set getRequiredAttributeTypes() {
	final Set set=new HashSet();
	set.add(AttributeType.START_DATE);
	return set;
    }

    /**
     * The caller's set is changed in place and nothing is returned; a null date is added as given.
     */
    public void getFilledAttributes(Set set, Date d) {
	set.add(new TemplateAttribute(AttributeType.START_DATE,d));
    }
}
