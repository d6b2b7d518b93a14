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
 * All <code>GJVisitor</code>s must implement this interface.
 * The @return type is <code>R</code>, and the argument to the @visit methods
 * is of type <code>A</code>.
 */
public interface GJVisitor<R,A> {

	public R visit(NodeList n, A argu);

	public R visit(NodeListOptional n, A argu);

	public R visit(NodeOptional n, A argu);

	public R visit(NodeSequence n, A argu);

	public R visit(NodeToken n, A argu);

	  public R visit(QueryExpression n, A argu);

   /**
    * f0 -> QueryPartBooleanOption()
    *       | QueryPartKeyType()
    *       | QueryPartId()
    *       | QueryPartSubject()
    *       | QueryPartIssuer()
    *       | QueryPartStart()
    *       | QueryPartEnd()
    *       | QuerySerial()
    */
   public R visit(QueryPart n, A argu);

   /**
    * f0 -> &lt;EXPR_PRIVKEY&gt;
    *       | &lt;EXPR_SECKEY&gt;
    *       | &lt;EXPR_PUBKEY&gt;
    */
   public R visit(QueryPartKeyType n, A argu);

   /**
    * f0 -> &lt;EXPR_ID&gt;
    * f1 -> &lt;IDSEPARATOR&gt;
    * f2 -> &lt;STIRNGLITERAL&gt;
    */
   public R visit(QueryPartId n, A argu);

   /**
    * f0 -> &lt;EXPR_SUBJECT&gt;
    * f1 -> &lt;IDSEPARATOR&gt;
    * f2 -> &lt;STIRNGLITERAL&gt;
    */
   public R visit(QueryPartSubject n, A argu);

   /**
    * f0 -> &lt;EXPR_ISSUER&gt;
    * f1 -> &lt;IDSEPARATOR&gt;
    * f2 -> &lt;STIRNGLITERAL&gt;
    */
   public R visit(QueryPartIssuer n, A argu);

   /**
    * f0 -> &lt;EXPR_ALGORITHM&gt;
    * f1 -> &lt;IDSEPARATOR&gt;
    * f2 -> &lt;STIRNGLITERAL&gt;
    */
   public R visit(QueryPartAlg n, A argu);
   
   public R visit(QueryPartStart n, A argu);
   public R visit(QueryPartEnd n, A argu);

   /**
    * f0 -> &lt;FDT&gt;
    *       | &lt;SDT&gt;
    */
   public R visit(DateQuery n, A argu);

   /**
    * f0 -> &lt;EXPR_SERIAL&gt;
    * f1 -> &lt;IDSEPARATOR&gt;
    * f2 -> &lt;HEX&gt;
    */
   public R visit(QuerySerial n, A argu);
   
   /**
    * f0 -> <EXPR_LABEL>
    * f1 -> <IDSEPARATOR>
             * f2 -> <STIRNGLITERAL>
    */
   public R visit(QueryPartLabel n, A argu);
   
   /**
    * f0 -> <EXPR_INDEX>
    * f1 -> <IDSEPARATOR>
             * f2 -> (<HEX>|<INTEGER>)
    */
   public R visit(QueryPartIndex n, A argu);
   
  
   /**
    * f0 -> ( <BOOLEAN_SIGN> )?
             * f1 ->  (<EXPR_SENSITIVE> | <EXPR_DERIVABLE> | <EXPR_EXTRACTABLE> | <EXPR_ENCRYPT>
             *           | <EXPR_DECRYPT> | <EXPR_SIGN> | <EXPR_VERIFY> | <EXPR_ALWAYSSENSITIVE>
             *           | <EXPR_ALWAYSEXTRACTABLE> | <EXPR_NEVEREXTRACTABLE> )
    */
   public R visit(QueryPartBooleanOption n, A argu);

}
