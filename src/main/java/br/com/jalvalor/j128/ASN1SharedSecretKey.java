/*
 * Models an ASN.1 SEQUENCE of two INTEGERs, x and y, with encoding, decoding and indented text
 * output. Both values must be set through setX and setY before sizing or encoding.
 * recalculateContentSize sizes the children, encodeContent then writes them, and decodeContent
 * replaces both fields, x first and then y.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

import java.math.BigInteger;

public class ASN1SharedSecretKey extends ASN1Sequence {
    private ASN1Integer x;
    private ASN1Integer y;

    public void toString(String tab, StringBuffer sb) {
        sb.append("\n" + tab + "[SharedSecretKey\n");

        sb.append(tab + "\tx:");
        x.toString(tab + "\t\t", sb);
        sb.append("\n" + tab + "\ty:");
        y.toString(tab + "\t\t", sb);
        sb.append("\n" + tab + "]");
    }


    public void recalculateContentSize(Encoder encoder) {
        x._recalculateSize(encoder);
        y._recalculateSize(encoder);

        // The content length is the sum of the two children's encoded sizes, so this must follow
        // both _recalculateSize calls.
        set_ContentSize(x.get_Size() +
                        y.get_Size());
    }

    public void encodeContent(Encoder encoder) throws EncodingException {
        x._encode(encoder);
        y._encode(encoder);
    }

    /**
     * contentSize is ignored; the integers are read back in the same order encodeContent writes
     * them.
     */
    public void decodeContent(Decoder decoder, int contentSize) throws DecodingException {
        x = new ASN1Integer();
        x._decode(decoder);

        y = new ASN1Integer();
        y._decode(decoder);
    }

    public void setX(BigInteger x) {
        this.x = new ASN1Integer(x);
    }

    public void setY(BigInteger y) {
        this.y = new ASN1Integer(y);
    }

    public ASN1Integer getX() {
        return x;
    }

    public ASN1Integer getY() {
        return y;
    }
}
