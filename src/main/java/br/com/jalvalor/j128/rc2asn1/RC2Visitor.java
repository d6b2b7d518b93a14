/*
 * Declares one visit overload per RC2 ASN.1 type; the argument's static type picks which one runs.
 */
package br.com.jalvalor.j128.rc2asn1;

import br.com.jalvalor.asn1.VisitorException;

public interface RC2Visitor {

    public void visit(RC2VersionParams obj) throws VisitorException;

    public void visit(RC2CBCParameter obj) throws VisitorException;

    public void visit(IV obj) throws VisitorException;
}
