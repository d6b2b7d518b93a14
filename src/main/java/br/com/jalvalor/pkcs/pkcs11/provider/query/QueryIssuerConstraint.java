/*
 * Constraint matching a certificate's ISSUER attribute against a distinguished name given as text
 * or as a Principal. It applies only to certificate queries, so key filtering does not request
 * ISSUER on its behalf and key sub-chains exclude it.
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

    public QueryIssuerConstraint(String issuer) throws X509Exception {
        this.issuer = new X509Principal(issuer);
    }

    public QueryIssuerConstraint(Principal issuer) throws X509Exception {
        this.issuer = new X509Principal(issuer);
    }

    public QueryAnswer check(TemplateAttributeMap attributes) {
        TemplateAttribute attr = attributes.getAttribute(AttributeType.ISSUER);
        if (attr == null || attr.getValue() == null)
            return QueryAnswer.ANSWER_NONE;

        boolean res;
        try {
            // The stored bytes are decoded as an X509Principal and compared by their getName
            // strings; a decoding failure counts as a denial, not as a missing attribute.
            X509Principal target = new X509Principal((byte[])attr.getValue());
            res = issuer.getName().equals(target.getName());
        } catch (X509Exception e) {
            res = false;
        }

        return res ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY;
    }

    public String getExpression() {
        if (issuer != null)
            return "issuer:\"" + StringFilter.filterOut(issuer.getName()) + "\"";
        return null;
    }

    public Set getRequiredAttributeTypes() {
        Set set = new HashSet();
        set.add(AttributeType.ISSUER);
        return set;
    }

    public void getFilledAttributes(Set set) {
        try {
            // If encoding fails, nothing is added, so the filled set simply lacks an issuer.
            set.add(new TemplateAttribute(AttributeType.ISSUER, issuer.getEncoded()));
        } catch (X509Exception e) {
            // noop
        }
    }

    public boolean isKeyConstraint() {
        return false;
    }

    public boolean isCertificateConstraint() {
        return true;
    }
}
