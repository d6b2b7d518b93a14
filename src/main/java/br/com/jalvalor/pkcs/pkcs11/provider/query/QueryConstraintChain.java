/*
 * Holds an ordered list of query constraints that are ANDed together and uses it to filter key and
 * certificate objects from a token. Each filter method first gathers the union of attribute types
 * that the relevant constraints need. It then fetches only those attributes from each object and
 * passes the resulting map to check, which asks each constraint in turn. When choiceIndex has been
 * set to a non-negative value, only the match at that position is returned. The chain can also be
 * split into key-only or certificate-only sub-chains, rendered back as a comma-separated query
 * expression, or turned into the template attributes its constraints fill in.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.KeyType;
import br.com.jalvalor.pkcs.pkcs11.ObjectClass;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.KeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.X509CertificateObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * Conjunto de restrições (com naturalidade lógica AND) a serem observadas na
 * construção do conjunto de resposta de uma query.
 *
 */
public class QueryConstraintChain {
	private final static Category cat = Category.getInstance(QueryConstraintChain.class.getName());

    /**
     * Constraints in insertion order; check evaluates them in this order and stops at the first
     * rejection.
     */
    private List constraints;
    /**
     * A value of -1 means every match is returned; a value n >= 0 keeps only the n-th match
     * (zero-based) and yields an empty array when fewer than n+1 objects match.
     */
    private int choiceIndex = -1;

    public QueryConstraintChain() {
        constraints = new ArrayList();
    }

    public void addConstraint(QueryConstraint constraint) {
        constraints.add(constraint);
    }

    public QueryConstraint[] getConstraints() {
        // Returns a new array, so changing it does not alter the chain; the constraint objects
        // themselves are shared.
        QueryConstraint[] res = new QueryConstraint[constraints.size()];
        constraints.toArray(res);
        return res;
    }

    /**
     * Retorna uma coleção de tipos de atributos necessários para testar este
     * conjunto de restrições.
     */
    Set getRequiredAttributeTypes(boolean key) {
        Set set = new HashSet();
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            // A constraint that applies to both kinds, such as the CLASS or ID constraints,
            // contributes its types to either call.
            if ((key && cons.isKeyConstraint()) || (!key && cons.isCertificateConstraint())) {
                set.addAll(cons.getRequiredAttributeTypes());
            }
        }
        return set;
    }

    /**
     * Unlike the overload above, this takes every constraint, whether it applies to keys or to
     * certificates.
     */
    Set getRequiredAttributeTypes() {
        Set set = new HashSet();
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            set.addAll(cons.getRequiredAttributeTypes());
        }
        return set;
    }

    public void setChoiceIndex(int choice) {
        choiceIndex = choice;
    }

    /**
     * Este teste deve ser executado sobre os atributos recolhidos do objeto
     * (chave ou certificado), que atendam a um dos tipos dados por
     * getRequiredAttributeTypes().
     *
     * Todas as restrições devem ser atendidas (ANSWER_ACCEPT) para a
     * aceitação do objeto. No entanto, se nenhuma restrição estiver presente,
     * o conjunto de atributos dado é aceito.
     */
    boolean check(TemplateAttributeMap attributes) {
    	if (cat.isDebugEnabled()) cat.debug("Atributos para checar: " + attributes);
        // An empty chain accepts anything, including an empty map.
        if (constraints.size() == 0)
            return true;

        boolean accepted = false;

        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            if (cat.isDebugEnabled()) cat.debug("Constraint a verificar: " + cons);
            QueryAnswer ans = cons.check(attributes);
            if (cat.isDebugEnabled()) cat.debug("Answer: " + ans.getType());
            // Answer types 0 and 2 reject the object at once and type 1 marks acceptance. Any
            // other type is ignored, so a chain whose constraints all return some other type
            // yields false.
            switch (ans.getType()) {
            case 0:
            case 2:
                return false;
            case 1:
                accepted = true;
            }
        }
        return accepted;
    }

    public KeyObject[] filterKeys(KeyObject[] objs) throws CryptokiException {
        List l = new ArrayList(objs.length);
        // The attribute set is built once before the loop and reused for every key.
        Set s = getRequiredAttributeTypes(true);

        for (int i = 0; i < objs.length; ++i) {
            try {
                // When a secret key is met, SUBJECT is removed from the requested types before
                // fetching.
                if (objs[i].getKeyType().equals(KeyType.SECRET)) {
                    s.remove(AttributeType.SUBJECT);
                }

                TemplateAttributeMap map = null;
                // With nothing to fetch, an empty map is checked, so the outcome depends only on
                // how the constraints answer for absent attributes.
                if (s.size() != 0)
                    map = objs[i].getAttributes(s);
                else
                    map = new TemplateAttributeMap();

                if (check(map))
                    l.add(objs[i]);
            } catch (CryptokiException e) {
                // A CryptokiException whose return value is 130 only drops this object from the
                // result; any other return value aborts the whole filter.
                if (e.getReturnValue().getValue() != 130L)
                    throw e;
            }
        }

        // Example: with three matches, choiceIndex 1 gives a one-element array holding the second
        // match, and choiceIndex 3 gives an empty array.
        if (choiceIndex >= 0) {
            if (choiceIndex >= l.size())
                return new KeyObject[0];
            objs = new KeyObject[1];
            objs[0] = (KeyObject) l.get(choiceIndex);
        } else {
            objs = new KeyObject[l.size()];
            l.toArray(objs);
        }

        return objs;
    }

    public KeyObject[] filterKeys(Token token) throws CryptokiException {
        CryptokiObject[] privs = token.getObjectStore().getObjects(ObjectClass.PRIVATE_KEY);
        CryptokiObject[] pubs = token.getObjectStore().getObjects(ObjectClass.PUBLIC_KEY);
        CryptokiObject[] secrets = token.getObjectStore().getObjects(ObjectClass.SECRET_KEY);

        // Keys are concatenated private first, then public, then secret, so choiceIndex counts
        // matches in that order.
        KeyObject[] objs = new KeyObject[privs.length + pubs.length + secrets.length];

        System.arraycopy(privs, 0, objs, 0, privs.length);
        System.arraycopy(pubs, 0, objs, privs.length, pubs.length);
        System.arraycopy(secrets, 0, objs, privs.length + pubs.length, secrets.length);

        return filterKeys(objs);
    }

    public X509CertificateObject[] filterCertificates(CryptokiObject[] objs) throws CryptokiException {
        List l = new ArrayList(objs.length);
        // The requested types come only from constraints that apply to certificates.
        Set s = getRequiredAttributeTypes(false);
        if (cat.isDebugEnabled()) cat.debug("Quantidade de objetos certificado: " + objs.length);

        for (int i = 0; i < objs.length; ++i) {
        	if (cat.isDebugEnabled()) cat.debug("Cert P11Object: " + objs[i]);
            try {
                TemplateAttributeMap map = null;
                if (s.size() != 0)
                    map = objs[i].getAttributes(s);
                else
                    map = new TemplateAttributeMap();

                // Objects that pass check but are not X509CertificateObject instances are left
                // out, because the result array holds only that type.
                if (check(map) && (objs[i] instanceof X509CertificateObject))
                    l.add(objs[i]);
            } catch (CryptokiException e) {
                if (e.getReturnValue().getValue() != 130L)
                    throw e;
            }
        }

        X509CertificateObject[] certs = null;
        if (choiceIndex >= 0) {
            if (choiceIndex >= l.size())
                return new X509CertificateObject[0];
            certs = new X509CertificateObject[1];
            certs[0] = (X509CertificateObject) l.get(choiceIndex);
        } else {
            certs = new X509CertificateObject[l.size()];
            l.toArray(certs);
        }

        return certs;
    }

    public X509CertificateObject[] filterCertificates(Token token) throws CryptokiException {
        CryptokiObject[] objs = token.getObjectStore().getObjects(ObjectClass.CERTIFICATE);
        X509CertificateObject[] certs = filterCertificates(objs);

        return certs;
    }

    public String getExpression() {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            String exp = cons.getExpression();
            // Constraints whose expression is null are skipped entirely; every other expression is
            // followed by a comma.
            if (exp != null) {
                sb.append(cons.getExpression());
                sb.append(',');
            }
        }
        // Drops the trailing comma; for example, the expressions label:"a", null and id:[01] give
        // label:"a",id:[01].
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);

        return sb.toString();
    }

    public Set getFilledAttributes() {
        Set set = new HashSet();
        // Each constraint adds its own TemplateAttribute values to the shared set, built from the
        // values the query gave it.
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            cons.getFilledAttributes(set);
        }
        return set;
    }

    public String toString() {
        return "[QueryConstraintChain exp:" + getExpression() + "]";
    }

    public QueryConstraintChain getKeyConstraintChain() {
        // The new chain shares the same constraint instances and starts with choiceIndex -1,
        // whatever this chain's choice is.
        QueryConstraintChain chain = new QueryConstraintChain();
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            if (cons.isKeyConstraint())
                chain.addConstraint(cons);
        }
        return chain;
    }

    public QueryConstraintChain getCertificateConstraintChain() {
        // Works like getKeyConstraintChain, keeping the constraints that apply to certificates.
        QueryConstraintChain chain = new QueryConstraintChain();
        for (Iterator i = constraints.iterator(); i.hasNext();) {
            QueryConstraint cons = (QueryConstraint) i.next();
            if (cons.isCertificateConstraint())
                chain.addConstraint(cons);
        }
        return chain;
    }
}
