/*
 * Matches the SUBJECT attribute as an X.509 name, for both keys and certificates. Unlike the
 * issuer constraint, text input is parsed directly with no StringFilter.filterIn step, though
 * getExpression still applies filterOut. check decodes the stored bytes, compares them with the
 * constraint's name and logs the outcome at debug level.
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

public class QuerySubjectConstraint extends QueryConstraint {

    private X509Principal subject;

    private static final Category logger;

    static {
      logger = Category.getInstance(QuerySubjectConstraint.class.getName());
    }


    /**
     * The string goes straight to X509Principal, so text carrying escapes meant for filterIn is
     * parsed as written.
     */
    public QuerySubjectConstraint(String subjectStr) throws X509Exception {
        subject = new X509Principal(subjectStr);
    }

    public QuerySubjectConstraint(Principal subject) throws X509Exception {
        this.subject = new X509Principal(subject);
    }


    public QueryAnswer check(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.SUBJECT);
        
        if (attr == null || attr.getValue() == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        X509Principal x;

        // Stored bytes that fail to decode count as a deny, not as ANSWER_NONE.
        try {
            x = new X509Principal((byte[])attr.getValue());
        } catch (X509Exception e) {
            x = null;
        }

        boolean result = (x != null && subject.equals(x));

        // The isDebugEnabled guard skips building the message when debug logging is off. Nothing
        // is logged when decoding failed.
        if (x != null && logger.isDebugEnabled()) {
            logger.debug("comparing givenSubject:" + subject + " to target:" + x + " : " + result);
        }

        return (result ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY);
    }

    public String getExpression() {
        return "subject:\"" + StringFilter.filterOut(subject.getName()) + "\"";
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.SUBJECT);
        return s;
    }

    /**
     * If encoding fails, the exception is swallowed and the set is left without a SUBJECT entry.
     */
    public void getFilledAttributes(Set s) {
        try {
            s.add(new TemplateAttribute(AttributeType.SUBJECT, subject.getEncoded()));
        } catch (X509Exception e) {}
    }

    public boolean isCertificateConstraint() {
        return true;
    }

    public boolean isKeyConstraint() {
        return true;
    }
}
