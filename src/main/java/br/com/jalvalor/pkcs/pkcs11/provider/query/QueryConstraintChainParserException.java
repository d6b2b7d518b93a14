/*
 * Checked exception for query parse failures, carrying the underlying cause.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

public class QueryConstraintChainParserException extends Exception {

	public QueryConstraintChainParserException(String msg, Exception e) {
		super(msg, e);
	}

}
