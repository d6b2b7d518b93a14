package br.com.jalvalor.pkcs.pkcs11.provider.query.parser.syntaxtree;

import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.GJNoArguVisitor;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.GJVisitor;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.GJVoidVisitor;
import br.com.jalvalor.pkcs.pkcs11.provider.query.parser.visitor.Visitor;

import java.util.Enumeration;

/**
 * The interface which node list classes must implement.
 */
public interface NodeListInterface extends Node {

   public void addNode(Node n);

   public Node elementAt(int i);

   public Enumeration<Node> elements();

   public int size();

   /**
    * Accept method for the Visitor pattern.
    */
   public void accept(Visitor v);

   /**
    * Accept method for the generic Visitor pattern.
    */
   public <R,A> R accept(GJVisitor<R,A> v, A argu);

   /**
    * Accept method for the generic Visitor pattern.
    */
   public <R> R accept(GJNoArguVisitor<R> v);

   /**
    * Accept method for the generic Visitor pattern.
    */
   public <A> void accept(GJVoidVisitor<A> v, A argu);
}
