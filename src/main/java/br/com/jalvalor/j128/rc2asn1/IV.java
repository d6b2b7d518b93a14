/*
 * Wraps an ASN.1 OCTET STRING as the RC2 initialization vector, adding only typed construction and
 * a visitor entry point on top of ASN1OctetString.
 */
package br.com.jalvalor.j128.rc2asn1;

import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.asn1.ByteSource;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.asn1.VisitorException;

public class IV extends ASN1OctetString {


    public IV() {
        super();
    }

    public IV(byte[] value) {
        super(value);
    }

    public IV(ByteSource value) {
        super(value);
    }

    public IV(ASN1Object obj) throws EncodingException {
        super(obj);
    }

    /**
     * Double dispatch: hands this object to the RC2Visitor overload written for IV.
     */
    public void accept(RC2Visitor v) throws VisitorException {
        v.visit(this);
    }
}
