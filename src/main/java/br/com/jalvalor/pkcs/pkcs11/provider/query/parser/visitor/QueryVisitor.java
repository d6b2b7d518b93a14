package br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor;

import br.com.jalvalor.pkcs.pkcs11.KeyAlgType;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryAlgorithmConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryBooleanOptionConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryConstraintChain;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryEndConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryEntryTypeConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryIdConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryIssuerConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryLabelConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QuerySerialConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QueryStartConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.QuerySubjectConstraint;
import br.com.jalvalor.pkcs.pkcs11.provider.query.StringFilter;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryExpression;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartAlg;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartBooleanOption;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartEnd;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartId;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartIndex;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartIssuer;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartKeyType;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartLabel;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartStart;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPartSubject;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QuerySerial;
import br.com.jalvalor.pkix.x509.X509Exception;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * This is the visitor of the syntax tree produced by the parser.
 * The outcome is the <code>QueryConstraintChain</code> produced
 */
public class QueryVisitor extends DepthFirstVisitor {
    /**
     * The constraint chain produced at the end of the visit.
     */
    private QueryConstraintChain chain;

    /**
     * Default constructor
     */
    public QueryVisitor() {
    }

    /**
     * @return The chain constructed at the end of the visit.
     */
    public QueryConstraintChain getChain() {
        return chain;
    }

    /**
     * Create a <code>BigInteger</code> from a string. The string can be decimal or hex (with
     * the prefix <code>0x</code>.
     * @param s The string to parse.
     * @return The newly created <code>BigInteger</code>.
     */
    private static BigInteger createBigInteger(String s) {
        if (s.startsWith("0x")) {
            return new BigInteger(s.substring(2), 16); // skip the 0x
        } else {
            return new BigInteger(s);
        }
    }

    /**
     * Overriden from DepthFirstVisitor to build the constraint chain on start
     * @param n the query expression
     */
    @Override
    public void visit(QueryExpression n) {
        chain = new QueryConstraintChain();
        super.visit(n);
    }

    /**
     * Visit a request for a special entry type
     * @param n the node.
     */
    @Override
    public void visit(QueryPartKeyType n) {
        chain.addConstraint(new QueryEntryTypeConstraint(n.f2.choice.toString()));
    }

    /**
     * Visit a request for a special id
     * @param n the node.
     */
    @Override
    public void visit(QueryPartId n) {
        QueryIdConstraint cons = null;
        String s = n.f2.choice.toString();
        switch (n.f2.which) {
            case 0:
                cons = new QueryIdConstraint(StringFilter.filterIn(s.substring(1, s.length() - 1)));
                break;
            case 1:
                cons = new QueryIdConstraint(s);
                break;
            default:
                break;
        }
        chain.addConstraint(cons);
    }


    /**
     * Visit a request for a subject principal matching
     * @param n the node.
     */
    @Override
    public void visit(QueryPartSubject n) {
        String s = n.f2.toString();
        try {
            String principal = StringFilter.filterIn(s.substring(1, s.length() - 1));
            chain.addConstraint(new QuerySubjectConstraint(principal));
        } catch (X509Exception e) {
            throw new QueryParseException("Error decoding principal " + s + " : " + e);
        }
    }

    /**
     * Visit a request for a issuer principal matching
     * @param n the node.
     */
    @Override
    public void visit(QueryPartIssuer n) {
        String s = n.f2.toString();
        try {
            String principal = StringFilter.filterIn(s.substring(1, s.length() - 1));
            chain.addConstraint(new QueryIssuerConstraint(principal));
        } catch (X509Exception e) {
            throw new QueryParseException("Error decoding principal " + s + " : " + e);
        }
    }


    /**
     * Visit a request for a algorithm match
     * @param n the node.
     */
    @Override
    public void visit(QueryPartAlg n) {
        String s = n.f2.toString();
        try {
            KeyAlgType type = new KeyAlgType(s.substring(1, s.length() - 1));
            chain.addConstraint(new QueryAlgorithmConstraint(type));
        } catch (NoSuchAlgorithmException e) {
            throw new QueryParseException("Wrong algorithm specified in  'alg' clause : " + e);
        }
    }

    /**
     * Visit a request for a minimum validity date.
     * @param n the node.
     */
    @Override
    public void visit(QueryPartStart n) {
        int option = 0;
        switch (n.f2.f0.which) {
            case 0:
                option = 0;
                break;
            case 1:
                option = 1;
                break;
            case 2:
                option = 2;
                break;
            default:
                throw new QueryParseException("Unknown choice in node choice for DateQuery.f0 :" + n.f2.f0.which);
        }
        String s = n.f2.f1.toString();
        // skip the leading character
        s = s.substring(1);
        chain.addConstraint(new QueryStartConstraint(s, option));
    }

    /**
     * Visit a request for an end validity date.
     * @param n the node.
     */
    @Override
    public void visit(QueryPartEnd n) {
        int option = 0;
        switch (n.f2.f0.which) {
            case 0:
                option = 0;
                break;
            case 1:
                option = 1;
                break;
            case 2:
                option = 2;
                break;
            default:
                throw new QueryParseException("Unknown choice in node choice for DateQuery.f0 :" + n.f2.f0.which);
        }
        String s = n.f2.f1.toString();
        // skip the leading character
        s = s.substring(1);
        chain.addConstraint(new QueryEndConstraint(s, option));
    }

    /**
     * Visit a request for a special serial.
     * @param n the node.
     */
    @Override
    public void visit(QuerySerial n) {
        BigInteger v;
        String str = n.f2.toString();
        if (str.startsWith("0x")) {
            v = new BigInteger(str.substring(2), 16);
        } else {
            v = new BigInteger(n.f2.toString());
        }
        chain.addConstraint(new QuerySerialConstraint(v));
    }

    /**
     * Visit a constraint on the label of the object.
     * @param n the node.
     */
    @Override
    public void visit(QueryPartLabel n) {

        String s = n.f2.toString();
        chain.addConstraint(new QueryLabelConstraint(StringFilter.filterIn(s.substring(1, s.length() - 1))));
    }

    /**
     * Visit a constraint on the index. The index is the index selected if the operation produces many
     * objects (typically in the case of a <code>getKeyStore</code> operation).
     * @param n the node.
     */
    @Override
    public void visit(QueryPartIndex n) {
        BigInteger b = createBigInteger(n.f2.toString());
        chain.setChoiceIndex(b.intValue());
    }
    /**
     * Visit a boolean option constraint, made of the option name and its value.
     * @param n the node.
     */
    @Override
    public void visit(QueryPartBooleanOption n) {
    	chain.addConstraint(new QueryBooleanOptionConstraint(n.f0.toString().trim(), n.f2.toString().trim()));
    }
}
