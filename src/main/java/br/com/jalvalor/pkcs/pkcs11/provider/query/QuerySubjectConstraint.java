/*
 * Matches an object's SUBJECT attribute exactly against one X.509 name, given as a string or
 * Principal and turned into an X509Principal once at construction. check decodes the target's
 * bytes into a principal and compares the two getName() strings, answering accept, deny, or none
 * when no subject is present. The same name is written back as a quoted query expression and,
 * encoded, added to a template set. The constraint applies to both certificate and key queries.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkix.x509.X509Exception;
import br.com.jalvalor.pkix.x509.X509Principal;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Constraint checking certificate's or key's subject.
 * An exact match of the subject names is needed.
 *
 */
public class QuerySubjectConstraint extends QueryConstraint{
      
    /** The Log4j Category used for all log messages */
    private static final Category cat = Category.getInstance(QuerySubjectConstraint.class.getName());
    
    /**
     * Set only in the constructors; if X509Principal rejects the name, the X509Exception
     * propagates and no constraint is built.
     */
    private X509Principal subject;
    
    public QuerySubjectConstraint(String subject)throws X509Exception{
        this.subject=new X509Principal(subject);
    }
    
    public QuerySubjectConstraint(Principal subject)throws X509Exception{
	this.subject=new X509Principal(subject);
    }
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#check(br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap)
     */
    public QueryAnswer check(TemplateAttributeMap attributes){
        TemplateAttribute attr=attributes.getAttribute(AttributeType.SUBJECT);
        // A missing attribute or null value gives ANSWER_NONE, which is kept apart from a deny.
        if (attr==null || attr.getValue()==null) return QueryAnswer.ANSWER_NONE;
        boolean res;
        try{
            // The value is cast to byte[] and parsed; a parse failure is caught below and counts
            // as a mismatch (deny), not as none.
            X509Principal target=new X509Principal((byte[])attr.getValue());
            // String.equals is exact and case-sensitive, so two names whose rendered strings
            // differ only in letter case still give a deny.
            res=subject.getName().equals(target.getName());
            if (cat.isDebugEnabled()) cat.debug("comparing givenSubject:"+subject+" to target:"+target+" : "+res);
        }
        catch(X509Exception e){
            res=false;
        }
        return res?QueryAnswer.ANSWER_ACCEPT:QueryAnswer.ANSWER_DENY;
    }
    
    public String getExpression(){
        // The name is passed through StringFilter.filterOut before it is wrapped in quotes after
        // the "subject:" prefix.
        return "subject:\""+StringFilter.filterOut(subject.getName())+"\"";
    }
    
    public Set getRequiredAttributeTypes(){
        Set set=new HashSet();
        set.add(AttributeType.SUBJECT);
        return set;
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#getFilledAttributes(java.util.Set)
     */
    public void getFilledAttributes(Set set){
	// If encoding the subject throws, the set is left unchanged and no error reaches the caller.
	try{
	    set.add(new TemplateAttribute(AttributeType.SUBJECT, subject.getEncoded()));
	}
	catch(X509Exception e){
	    ;
	}
    }
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#isCertificateConstraint()
     */
    public boolean isCertificateConstraint() {
        // Returns true, as does isKeyConstraint, so this constraint is offered for both
        // certificate and key searches.
        return true;
    }
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraint#isKeyConstraint()
     */
    public boolean isKeyConstraint() {
        return true;
    }
}
