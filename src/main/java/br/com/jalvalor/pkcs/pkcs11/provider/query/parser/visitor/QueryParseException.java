package br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor;

/**
 * Thrown from Query parser visitors on inconsistent query state
 *
 */
public class QueryParseException extends RuntimeException{
    /**
     * Create a QueryParseException with a given message
     * 
     * @param msg
     */
    public QueryParseException(String msg){
	super(msg);
    }
}
