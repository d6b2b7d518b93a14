/*
 * The common contract for one parsed query condition. Each subclass answers a three-valued check
 * against an attribute map and says whether it applies to keys, to certificates or to both. It
 * also lists the attribute types it reads and adds its expected values to a shared template set.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Set;

/**
 * Simplifies the constraint structure coming out of the
 * query parser. 
 * 
 * getExpression may help debugging.
 */
public abstract class QueryConstraint {

    abstract public QueryAnswer check(TemplateAttributeMap map);

    abstract public String getExpression();
    
    abstract public boolean isCertificateConstraint();
    
    abstract public boolean isKeyConstraint();
    
    abstract public Set getRequiredAttributeTypes();
    
    abstract public void getFilledAttributes(Set result);
    
    public String toString(){
        return new StringBuffer("[QueryConstraint exp:")
            .append(getExpression())
            .append("]")
            .toString();
        
    }

}
