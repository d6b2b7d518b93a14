/*
 * Declares a generic visitor over the query-language syntax tree. It has one void visit overload
 * per node class, each taking the node and an extra argument of type A. Java picks the overload
 * from the static type of the node passed in. Adding a node class therefore means adding an
 * overload here and in every implementing class. The generic node shapes (lists, optionals,
 * sequences, tokens) come first. They are followed by the whole query expression, a query part,
 * and the specific parts: key type, id, subject, issuer, algorithm, start and end dates, date
 * query, serial, label, index and boolean options.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor;

import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.DateQuery;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.NodeList;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.NodeListOptional;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.NodeOptional;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.NodeSequence;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.NodeToken;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryExpression;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree.QueryPart;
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

/**
 * All <code>GJVoidVisitor</code>s must implement this interface. 
 * The return type is <code>void</code>.
 */
public interface GJVoidVisitor<A> {

	/**
	 * Because every overload returns void, a visitor passes results out through the A argument
	 * (for example a collection it fills) or through its own fields.
	 */
	public void visit(NodeList n, A argu);

	public void visit(NodeListOptional n, A argu);

	public void visit(NodeOptional n, A argu);

	public void visit(NodeSequence n, A argu);

	public void visit(NodeToken n, A argu);

	public void visit(QueryExpression n, A argu);

	public void visit(QueryPart n, A argu);

	public void visit(QueryPartKeyType n, A argu);

	public void visit(QueryPartId n, A argu);

	public void visit(QueryPartSubject n, A argu);

	public void visit(QueryPartIssuer n, A argu);

	public void visit(QueryPartAlg n, A argu);
	
	public void visit(QueryPartStart n, A argu);
	
	public void visit(QueryPartEnd n, A argu);

	public void visit(DateQuery n, A argu);

	public void visit(QuerySerial n, A argu);
	
	  /**
	   * f0 -> <EXPR_LABEL>
	   * f1 -> <IDSEPARATOR>
             * f2 -> <STIRNGLITERAL>
	   */
	  public void visit(QueryPartLabel n, A argu);
	  
	  /**
	   * f0 -> <EXPR_INDEX>
	   * f1 -> <IDSEPARATOR>
             * f2 -> (<HEX>|<INTEGER>)
	   */
	  public void visit(QueryPartIndex n, A argu);
	  
	 
	  /**
	   * f0 -> ( <BOOLEAN_SIGN> )?
             * f1 ->  (<EXPR_SENSITIVE> | <EXPR_DERIVABLE> | <EXPR_EXTRACTABLE> | <EXPR_ENCRYPT>
             *           | <EXPR_DECRYPT> | <EXPR_SIGN> | <EXPR_VERIFY> | <EXPR_ALWAYSSENSITIVE>
             *           | <EXPR_ALWAYSEXTRACTABLE> | <EXPR_NEVEREXTRACTABLE> )
	   */
	  public void visit(QueryPartBooleanOption n, A argu);
}
