/*
 * Models a two-field ASN.1 SEQUENCE: an INTEGER version followed by an IV octet string. The
 * ASN1Sequence base drives the hooks. recalculateContentSize adds up the children's sizes,
 * encodeContent writes version and then iv, and decodeContent reads them back in that same order.
 * Sizing and encoding need both fields and throw when either is null, while decoding creates any
 * missing field itself.
 */
package br.com.jalvalor.j128.rc2asn1;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.ByteSource;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.asn1.VisitorException;

import java.math.BigInteger;

public class RC2VersionParams extends ASN1Sequence {




    /**
     * Both fields stay null until a setter or decodeContent fills them, and sizing and encoding
     * reject null.
     */
    private ASN1Integer version;
    private IV iv;


    public RC2VersionParams() {
        super();
    }



    /**
     * Each child first recomputes its size and then reports it, and the two reports are added. For
     * example, a version reporting 3 and an iv reporting 10 give a content size of 13.
     */
    public void recalculateContentSize(Encoder enc) {
        int totalSize = 0;


        if (this.version == null)
            throw new RuntimeException("Campo version nao pode ser nulo");
        // Holds the child's lock while its size is recomputed and read, so both calls happen under
        // one lock on that child.
        synchronized (this.version) {
            this.version._recalculateSize(enc);
            totalSize += this.version.get_Size();
        }

        if (this.iv == null)
            throw new RuntimeException("Campo iv nao pode ser nulo");
        synchronized (this.iv) {
            this.iv._recalculateSize(enc);
            totalSize += this.iv.get_Size();
        }

        set_ContentSize(totalSize);
    }

    public void encodeContent(Encoder enc) throws EncodingException {

        if (this.version == null)
            throw new EncodingException(
                "Campo version nao pode ser nulo");
        // Version must be written before iv because decodeContent reads in that order, so swapping
        // them breaks the round trip.
        this.version._encode(enc);

        if (this.iv == null)
            throw new EncodingException(
                "Campo iv nao pode ser nulo");
        this.iv._encode(enc);

    }


    public void decodeContent(Decoder dec, int contentSize)
            throws DecodingException {

        // Existing field objects are reused and overwritten by decoding, and fresh ones are
        // created only when a field is null.
        if (this.version == null)
            this.version = new ASN1Integer();
        this.version._decode(dec);

        if (this.iv == null)
            this.iv = new IV();
        this.iv._decode(dec);

    }

    public void toString(String prefix, StringBuffer buf) {
        buf.append(prefix + "[seq RC2VersionParams : \n");

        if (this.version != null) {
            buf.append(prefix + "  version :");
            this.version.toString(prefix + "  ", buf);
            buf.append('\n');
        } else {
            // A null field prints as null instead of throwing, so a partly built sequence can
            // still be shown.
            buf.append(prefix + "   version : null\n");
        }
        if (this.iv != null) {
            buf.append(prefix + "  iv :");
            this.iv.toString(prefix + "  ", buf);
            buf.append('\n');
        } else {
            buf.append(prefix + "   iv : null\n");
        }
    }



    public RC2VersionParams setVersion(ASN1Integer value) {
        if (value == null)
            throw new IllegalArgumentException("Valor nulo nao aceito em version");
        // Builds a new ASN1Integer from the argument's value instead of storing the argument
        // object itself.
        this.version = new ASN1Integer(value.getValue());
        return this;
    }


    public RC2VersionParams setVersion(BigInteger value) {
        if (value == null)
            throw new IllegalArgumentException("Valor nulo nao aceito em version");
        this.version = new ASN1Integer(value);
        return this;
    }

    public RC2VersionParams setVersion(long value) {
        this.version = new ASN1Integer(value);
        return this;
    }


    public ASN1Integer getVersion() {
        return this.version;
    }


    public RC2VersionParams setIv(IV value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
        // Stores the given IV object itself, so this field and the caller share that instance,
        // while the other overloads wrap their input in a new IV.
        this.iv = value;
        return this;
    }



    public RC2VersionParams setIv(byte[] value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            this.iv = new IV(value);
            return this;
    }


    /**
     * If the IV(ASN1Object) conversion throws EncodingException, the assignment never runs and the
     * field keeps its old value.
     */
    public RC2VersionParams setIv(ASN1Object value) throws EncodingException {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            this.iv = new IV(value);
            return this;
    }


    public RC2VersionParams setIv(ByteSource value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            this.iv = new IV(value);
            return this;
    }


    public IV getIv() {
        return this.iv;
    }





    public void accept(RC2Visitor v) throws VisitorException {
        v.visit(this);
    }
}
