/*
 * Turns a query string into a QueryConstraintChain in two steps: QueryParser builds a syntax tree,
 * and a QueryVisitor walks it to collect the constraints. Errors from either step are wrapped in
 * QueryConstraintChainParserException, with the original exception as the cause.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.ParseException;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.QueryParser;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryExpression;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.QueryParseException;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.QueryVisitor;

import java.io.StringReader;

import org.apache.log4j.Category;

public class QueryConstraintChainParser {
	private final static Category cat = Category.getInstance(QueryConstraintChainParser.class.getName());

    /**
     * Static and synchronized, so parses from all instances and threads run one at a time.
     */
    private static synchronized QueryConstraintChain doParse(String query) throws QueryConstraintChainParserException {
        QueryParser parser = new QueryParser(new StringReader(query));
        QueryExpression exp;
        try {
            // The parse time in milliseconds is logged at debug level.
            long t = System.currentTimeMillis();
            exp = parser.QueryExpression();
            t = System.currentTimeMillis() - t;
            cat.debug("expression parsed in " + t + " ms");
        } catch (ParseException e) {
            throw new QueryConstraintChainParserException("Exception ocurred during query parsing:" + e.getMessage(), e);
        }

        QueryVisitor visitor = new QueryVisitor();
        try {
            exp.accept(visitor);
        } catch (QueryParseException e) {
            throw new QueryConstraintChainParserException("Exception ocurred during query parsing:" + e.getMessage(), e);
        }
        return visitor.getChain();

    }

    public QueryConstraintChain parse(String query) throws QueryConstraintChainParserException {
        // The instance holds no state; every call goes through the shared static lock of doParse.
        return doParse(query);
    }
}
