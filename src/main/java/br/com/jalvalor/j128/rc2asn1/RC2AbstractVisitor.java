/*
 * Default RC2Visitor that walks the RC2 parameter tree depth-first: composite nodes pass the
 * visitor to their children and the IV leaf does nothing, so subclasses override only the nodes
 * they need.
 */
package br.com.jalvalor.j128.rc2asn1;

import br.com.jalvalor.asn1.VisitorException;

public class RC2AbstractVisitor implements RC2Visitor {

    public void visit(RC2VersionParams obj) throws VisitorException {
        obj.getIv().accept(this);
    }

    public void visit(RC2CBCParameter obj) throws VisitorException {
        // A which() value that matches neither index visits nothing.
        switch (obj.which()) {
            case RC2CBCParameter.IV_INDEX :
                obj.getIv().accept(this);
                break;
            case RC2CBCParameter.PARAMS_INDEX :
                obj.getParams().accept(this);
                break;
        }
    }

    public void visit(IV obj) throws VisitorException {
    }
}
