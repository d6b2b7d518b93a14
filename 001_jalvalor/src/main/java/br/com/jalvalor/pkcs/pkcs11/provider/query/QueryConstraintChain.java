/*
 * Holds an ordered list of query constraints and uses it to filter token objects. filterKeys and
 * filterCertificates gather the attribute types that the relevant constraints need, fetch those
 * attributes for each object, and keep the objects that matches accepts. They then apply an
 * optional choice index that narrows the result to one element. The Token overloads read private,
 * public and secret keys, or certificates, from the token's object store and delegate to the array
 * overloads. The chain can also be split into key-only and certificate-only chains, joined into a
 * comma-separated expression, or turned into a set of template attributes.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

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
 * The constraints resolver.
 * 
 * We have a list of expression we interpret
 * <ul>
 * <li> Search all objects of the token candidate
 * <li> check each search object against all the query expressions
 * <li> an empty chain matches every object
 * </ul>
 *
 */

public class QueryConstraintChain {
    
    private static final Category LOG = Category.getInstance(QueryConstraintChain.class.getName());
    

    /**
     * A negative value means no preselection. Zero or more picks that position among the matching
     * objects, counted in input order.
     */
    private int choiceIndex = -1;
    private List constraints = new ArrayList();

    public void addConstraint(QueryConstraint constraint) {
        constraints.add(constraint);
    }

    public QueryConstraint [] getConstraints() {
        QueryConstraint result [] = new QueryConstraint[constraints.size()];
        constraints.toArray(result);
        return result;
    }

    /**
     * Collects the attribute types needed by the key constraints
     * (keys true) or by the certificate constraints (keys false).
     */
    Set requiredAttributes(boolean keys) {
        // A constraint that is both a key and a certificate constraint contributes in either mode.
        // The set drops duplicate attribute types.
        Set result = new HashSet();

        Iterator iterator = constraints.iterator();
        while (iterator.hasNext()) {
            QueryConstraint constraint = (QueryConstraint) iterator.next();

            if ((keys && constraint.isKeyConstraint()) || 
                (!keys && constraint.isCertificateConstraint())) {
                result.addAll(constraint.getRequiredAttributeTypes());
            }
        }

        return result;
    }


    public void setChoiceIndex(int choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    /**
     * Matches when no constraint denies and at least one accepts,
     * or when the chain is empty.
     */
    boolean matches(TemplateAttributeMap map) {
        if (LOG.isDebugEnabled()){
            LOG.debug(new StringBuffer("Atributos para checar: ").append(map).toString());
        }
        // An empty chain accepts every object. A non-empty chain whose answers are all NONE
        // rejects, because result stays false.
        if (constraints.size() == 0) {
            return true;
        }

        boolean result = false;

        // The loop stops at the first DENY, whatever came before, so the outcome does not depend
        // on constraint order. For example, answers ACCEPT, NONE, DENY give false, while NONE,
        // ACCEPT give true.
        Iterator iterator = constraints.iterator();
        while (iterator.hasNext()) {
            QueryConstraint constraint = (QueryConstraint) iterator.next();
            if (LOG.isDebugEnabled()){
                LOG.debug(new StringBuffer("Constraint a verificar: ").append(constraint).toString());
            }
            QueryAnswer answer = constraint.check(map);
            if (LOG.isDebugEnabled()){
                LOG.debug(new StringBuffer("Answer: ").append(answer.getType()).toString());
            }

            switch (answer.getType()) {
                case QueryAnswer.ACCEPT: 
                    result = true;
                    break;
                case QueryAnswer.DENY:
                    return false;
                case QueryAnswer.NONE:
                    // Nothing to do about it;
                    break;
            }
        }
        return result;
    }

    public KeyObject [] filterKeys(KeyObject [] keys)
            throws CryptokiException {
        List result = new ArrayList(keys.length);

        // Only the attributes needed by key constraints are fetched, and the set is computed once
        // for the whole array.
        Set reqs = requiredAttributes(true);

        for (int i = 0; i < keys.length; i++){
            TemplateAttributeMap attributes =
                keys[i].getAttributes(reqs);
            if (matches(attributes)) {
                result.add(keys[i]);
            }
        }

        // Obey the preselection

        KeyObject [] okResult;
        // The choice index applies after filtering. With matches [a, b, c], index 1 returns [b],
        // index 3 returns an empty array and -1 returns all three.
        if (choiceIndex >= 0) {
            if (choiceIndex >= result.size()) {
                okResult = new KeyObject[0];
            } else {
                okResult = new KeyObject[1];
                okResult[0] = (KeyObject) result.get(choiceIndex);
            }
        } else {

            okResult = new KeyObject[result.size()];
            result.toArray(okResult);
        }
        
        return okResult;
    }

    public KeyObject [] filterKeys(Token token)
            throws CryptokiException {
        // The concatenation order below (private, public, then secret) decides which key a given
        // choice index selects.
        CryptokiObject privKeys [] = 
            token.getObjectStore().getObjects(ObjectClass.PRIVATE_KEY);
        CryptokiObject pubKeys [] = 
            token.getObjectStore().getObjects(ObjectClass.PUBLIC_KEY);
        CryptokiObject secKeys [] = 
            token.getObjectStore().getObjects(ObjectClass.SECRET_KEY);
        
        KeyObject [] totalObjects = new KeyObject[
            privKeys.length + pubKeys.length + secKeys.length];
        System.arraycopy(
                privKeys, 0,
                totalObjects, 0,
                privKeys.length);
        System.arraycopy(
                pubKeys, 0,
                totalObjects, privKeys.length,
                pubKeys.length);
        System.arraycopy(
                secKeys,  0,
                totalObjects, privKeys.length + pubKeys.length,
                secKeys.length);
        return filterKeys(totalObjects);
    }

    public X509CertificateObject [] filterCertificates(
            CryptokiObject [] objects)
            throws CryptokiException {
        List result = new ArrayList(objects.length);
        // Only the attributes needed by certificate constraints are fetched.
        Set reqs = requiredAttributes(false);
        if (LOG.isDebugEnabled()){
            LOG.debug(new StringBuffer("Quantidade de objetos certificado: ")
                .append(objects.length)
                .toString());
        }

        for (int i = 0; i < objects.length; i++){
            if (LOG.isDebugEnabled()) {
                LOG.debug(new StringBuffer("Cert P11Object: ")
                    .append(objects[i]).toString());
            }
            TemplateAttributeMap attributes =
                objects[i].getAttributes(reqs);
            if (matches(attributes)) {
                result.add(objects[i]);
            }
        }
        
        // The same preselection rule as for keys applies. Matched objects are cast to
        // X509CertificateObject when chosen or copied.
        X509CertificateObject [] okResult = (X509CertificateObject[])null;

        // Obey the preselection
        if (choiceIndex >= 0) {
            if (choiceIndex >= result.size()) {
                okResult = new X509CertificateObject[0];
            } else {
                okResult = new X509CertificateObject[1];
                okResult[0] = (X509CertificateObject) result.get(choiceIndex);
            }
        } else {

            okResult = new X509CertificateObject[result.size()];
            result.toArray(okResult);
        }
        
        return okResult;
    }

    public X509CertificateObject [] filterCertificates(Token token)
     throws CryptokiException {
  // Reads every CERTIFICATE object from the store and filters them by the same rules.
  CryptokiObject certObjects [] =
      token.getObjectStore().getObjects(ObjectClass.CERTIFICATE);

  return filterCertificates(certObjects);
}

    public String getExpression() {
        StringBuffer result = new StringBuffer();
        Iterator iterator = constraints.iterator();
        while(iterator.hasNext()){
            QueryConstraint constraint = (QueryConstraint) iterator.next();
            // Constraints whose expression is null are skipped. Each other expression is followed
            // by a comma, and the last comma is trimmed, giving for example sign:true,token:false.
            if (constraint.getExpression() != null) {
                result.append(constraint.getExpression());
                result.append(',');
            }
        }
        if (result.length() > 0) {
            result.setLength(result.length()-1);
        }
        return result.toString();
    }

    /**
     * Each constraint adds its expected attribute values into one shared set, so the result merges
     * all of them.
     */
    public Set getFilledAttributes() {
        Set result = new HashSet();
        Iterator iterator = constraints.iterator();
        while (iterator.hasNext()) {
            QueryConstraint constraint = (QueryConstraint) iterator.next();
            constraint.getFilledAttributes(result);
        }
        return result;
    }
    
    public String toString(){
        return new StringBuffer("[QueryConstraintChain exp:")
            .append(getExpression())
            .append("]")
            .toString();
    }
    
    /**
     * Builds a new chain holding the key constraints in their original order. The choice index is
     * not copied, so the new chain starts at -1. Constraints valid for both keys and certificates
     * appear in both derived chains.
     */
    public QueryConstraintChain getKeyConstraintChain(){
        QueryConstraintChain chain = new QueryConstraintChain();
        Iterator iterator = constraints.iterator();
        while(iterator.hasNext()){
            QueryConstraint constraint = (QueryConstraint) iterator.next();
            if (constraint.isKeyConstraint()) {
                chain.addConstraint(constraint);
            }
        }
        return chain;
    }
    
    
    /**
     * The certificate counterpart of getKeyConstraintChain, with the same order and the same reset
     * choice index.
     */
    public QueryConstraintChain getCertificateConstraintChain(){
        QueryConstraintChain chain = new QueryConstraintChain();
        Iterator iterator = constraints.iterator();
        while(iterator.hasNext()){
            QueryConstraint constraint = (QueryConstraint) iterator.next();
            if (constraint.isCertificateConstraint()) {
                chain.addConstraint(constraint);
            }
        }
        return chain;
    }    
}
