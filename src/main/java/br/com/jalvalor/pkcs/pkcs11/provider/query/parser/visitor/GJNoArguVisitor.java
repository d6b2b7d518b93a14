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
 * All <code>GJNoArguVisitor</code>s must implement this interface. 
 * The return value must be of type <code>R</code>;
 * the visit methods take no extra argument.
 */
public interface GJNoArguVisitor<R> {

	public R visit(NodeList n);

	public R visit(NodeListOptional n);

	public R visit(NodeOptional n);

	public R visit(NodeSequence n);

	public R visit(NodeToken n);

	/**
	 * f0 -> QueryPart() f1 -> ( QueryPart() )* f2 -> <EOF>
	 */
	public R visit(QueryExpression n);

	/**
	 * f0 -> QueryPartBooleanOption() | QueryPartKeyType() |
	 * QueryPartId() | QueryPartSubject() | QueryPartIssuer() |
	 * QueryPartStart() | QueryPartEnd() | QuerySerial()
	 */
	public R visit(QueryPart n);

	/**
	 * f0 -> <EXPR_PRIVKEY> | <EXPR_SECKEY> | <EXPR_PUBKEY>
	 */
	public R visit(QueryPartKeyType n);

	/**
	 * f0 -> <EXPR_ID> f1 -> <IDSEPARATOR> f2 -> <STIRNGLITERAL>
	 */
	public R visit(QueryPartId n);

	/**
	 * f0 -> <EXPR_SUBJECT> f1 -> <IDSEPARATOR> f2 -> <STIRNGLITERAL>
	 */
	public R visit(QueryPartSubject n);

	/**
	 * f0 -> <EXPR_ISSUER> f1 -> <IDSEPARATOR> f2 -> <STIRNGLITERAL>
	 */
	public R visit(QueryPartIssuer n);

	/**
	 * f0 -> <EXPR_ALGORITHM> f1 -> <IDSEPARATOR> f2 -> <STIRNGLITERAL>
	 */
	public R visit(QueryPartAlg n);
	
	public R visit(QueryPartStart n);

	public R visit(QueryPartEnd n);

	/**
	 * f0 -> <FDT> | <SDT>
	 */
	public R visit(DateQuery n);

	/**
	 * f0 -> <EXPR_SERIAL> f1 -> <IDSEPARATOR> f2 -> <HEX>
	 */
	public R visit(QuerySerial n);
	
	  /**
	   * f0 -> <EXPR_LABEL>
	   * f1 -> <IDSEPARATOR>
             * f2 -> <STIRNGLITERAL>
	   */
	  public R visit(QueryPartLabel n);
	  
	  /**
	   * f0 -> <EXPR_INDEX>
	   * f1 -> <IDSEPARATOR>
             * f2 -> (<HEX>|<INTEGER>)
	   */
	  public R visit(QueryPartIndex n);
	  
	 
	  /**
	   * f0 -> ( <BOOLEAN_SIGN> )?
             * f1 ->  (<EXPR_SENSITIVE> | <EXPR_DERIVABLE> | <EXPR_EXTRACTABLE> | <EXPR_ENCRYPT>
             *           | <EXPR_DECRYPT> | <EXPR_SIGN> | <EXPR_VERIFY> | <EXPR_ALWAYSSENSITIVE>
             *           | <EXPR_ALWAYSEXTRACTABLE> | <EXPR_NEVEREXTRACTABLE> )
	   */
	  public R visit(QueryPartBooleanOption n);

}
