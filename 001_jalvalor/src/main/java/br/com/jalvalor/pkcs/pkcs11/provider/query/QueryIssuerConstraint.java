/*
 * Matches the ISSUER attribute as an X.509 name. Text input passes through StringFilter.filterIn
 * before parsing, and getExpression quotes the name after StringFilter.filterOut. check decodes
 * the stored bytes into an X509Principal and compares it with the constraint's name. The
 * constraint applies to certificates only.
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

public class QueryIssuerConstraint extends QueryConstraint {

    private X509Principal issuer;

    public QueryIssuerConstraint(String issuerStr) throws X509Exception {
        issuer = new X509Principal(StringFilter.filterIn(issuerStr));
    }

    public QueryIssuerConstraint(Principal issuer) throws X509Exception {
        this.issuer = new X509Principal(issuer);
    }

    public QueryAnswer check(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.ISSUER);
        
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

        boolean result = (x != null && issuer.equals(x));
        
        return (result ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY);
    }

    public String getExpression() {
        return (issuer != null ? "issuer:\"" + StringFilter.filterOut(issuer.getName()) + "\"" : null);
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.ISSUER);
        return s;
    }

    /**
     * If encoding fails, the exception is swallowed and the set is left without an ISSUER entry.
     */
    public void getFilledAttributes(Set s) {
        try {
            s.add(new TemplateAttribute(AttributeType.ISSUER, issuer.getEncoded()));
        } catch (X509Exception e) {}
    }

    public boolean isKeyConstraint() {
        return false;
    }

    public boolean isCertificateConstraint() {
        return true;
    }
}
