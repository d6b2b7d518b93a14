/*
 * Turns a query string into a QueryConstraintChain in two phases. QueryParser builds a syntax tree
 * from the text, and a QueryVisitor then walks that tree and collects the constraints. A failure
 * in either phase is rethrown as QueryConstraintChainParserException with the original exception
 * attached.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.ParseException;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.QueryParser;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryExpression;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.QueryParseException;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.QueryVisitor;

import java.io.StringReader;

import org.apache.log4j.Category;

/**
 * Parses a query expression and builds the matching constraint chain.
 *
 */
public class QueryConstraintChainParser {
    
    private static final Category LOG = Category.getInstance(QueryConstraintChainParser.class.getName());
    
    /**
     * Static and synchronized, so parse calls from all instances run one at a time on the shared
     * class lock.
     */
    private static synchronized QueryConstraintChain parseQuery(String query)
        throws QueryConstraintChainParserException {
        QueryParser parser = new QueryParser(new StringReader(query));
        QueryExpression expression;
        
        try {
            long start= System.currentTimeMillis();
            // The parse time is measured and logged at debug level.
            expression = parser.QueryExpression();
            long time = System.currentTimeMillis() - start;
            LOG.debug(new StringBuffer("expression parsed in ")
                .append(time)
                .append(" ms")
                .toString());
        } catch (ParseException e) {
            throw new QueryConstraintChainParserException(
                new StringBuffer("Exception ocurred during query parsing:")
                    .append(e.getMessage()).toString(), e);
        }
        QueryVisitor visitor = new QueryVisitor();
        try {
            expression.accept(visitor);
        } catch (QueryParseException e) {
            throw new QueryConstraintChainParserException(
                    new StringBuffer("Exception ocurred during query parsing:")
                        .append(e.getMessage()).toString(),
                    e);
        }
        // The returned chain holds whatever the visitor collected while walking the tree.
        return visitor.getChain();
    }

    /**
     * The instance entry point; it only delegates to the static parser.
     */
    public QueryConstraintChain parse(String query) 
        throws QueryConstraintChainParserException {
        return parseQuery(query);
    }
}
