/*
 * Models the RC2 CBC parameter as an ASN.1 CHOICE holding either a bare IV (alternative 0) or a
 * version-plus-IV sequence (alternative 1). Each setter rejects null, records the alternative
 * index through set_Object and returns this for chaining. The getters cast the single stored
 * object, so callers should check isIv, isParams or which() first. A static tag map and info array
 * are built once in the static block and passed to the ASN1Choice base, which uses them to match
 * tags to alternatives.
 */
package br.com.jalvalor.j128.rc2asn1;

import br.com.jalvalor.asn1.ASN1Choice;
import br.com.jalvalor.asn1.ASN1ChoiceElementInfo;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.ByteSource;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.asn1.TagMap;
import br.com.jalvalor.asn1.VisitorException;

public class RC2CBCParameter extends ASN1Choice {


    public static final int IV_INDEX = 0;
    public static final int PARAMS_INDEX = 1;
    /**
     * One entry per alternative, indexed by IV_INDEX and PARAMS_INDEX, and filled in the static
     * block.
     */
    public static final ASN1ChoiceElementInfo[] _info = new ASN1ChoiceElementInfo[2];



    public RC2CBCParameter() {
        super(_map, _info);
    }



    public RC2CBCParameter setIv(IV value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            set_Object(IV_INDEX, value);
            return this;
    }

    public RC2CBCParameter setIv(byte[] value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            set_Object(IV_INDEX, new IV(value));
            return this;
    }

    /**
     * Declares EncodingException because the IV(ASN1Object) constructor can fail while converting
     * the object.
     */
    public RC2CBCParameter setIv(ASN1Object value) throws EncodingException {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            set_Object(IV_INDEX, new IV(value));
            return this;
    }

    public RC2CBCParameter setIv(ByteSource value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em iv");
            set_Object(IV_INDEX, new IV(value));
            return this;
    }

    public IV getIv() {
            return (IV) get_Object();
    }

    public boolean isIv() {
            return which() == IV_INDEX;
    }


    public RC2CBCParameter setParams(RC2VersionParams value) {
            if (value == null) throw new IllegalArgumentException("Valor nulo nao aceito em params");
            set_Object(PARAMS_INDEX, value);
            return this;
    }

    public RC2VersionParams getParams() {
            return (RC2VersionParams) get_Object();
    }

    public boolean isParams() {
            return which() == PARAMS_INDEX;
    }


    private static TagMap _map;

    static {
        _map = new TagMap();
        int i = 0;
        // Registration order matters: i starts at 0, so IV's tags map to index 0 and
        // RC2VersionParams's tags to index 1, matching IV_INDEX and PARAMS_INDEX.
        new IV()._fillTagMap(_map, i++);
        _info[0] = new ASN1ChoiceElementInfo();
        new RC2VersionParams()._fillTagMap(_map, i++);
        _info[1] = new ASN1ChoiceElementInfo();

    }



    public void accept(RC2Visitor v) throws VisitorException {
        v.visit(this);
    }

  }
