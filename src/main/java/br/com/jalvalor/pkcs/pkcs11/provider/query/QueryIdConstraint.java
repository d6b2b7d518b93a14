/*
 * Constraint on an object's ID attribute, matched byte for byte. The value arrives either as bytes
 * or as hex text, optionally wrapped in brackets. getExpression writes it back as id:[hex] using
 * two lowercase hex digits per byte.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class QueryIdConstraint extends QueryConstraint {
    private byte[] value;

    public QueryIdConstraint(byte[] value) {
        this.value = value;
    }

    public QueryIdConstraint(String text) {
        // Empty text gives a zero-length ID; "[0a1b]" and "0a1b" both give the two bytes 0x0a and
        // 0x1b.
        if (text.length() == 0)
            value = new byte[0];
        else if (text.charAt(0) == '[' && text.charAt(text.length()-1) == ']')
            value = fromHex(text.substring(1, text.length()-1));
        else
            value = fromHex(text);
    }

    public QueryAnswer check(TemplateAttributeMap attributes) {
        TemplateAttribute attr = attributes.getAttribute(AttributeType.ID);
        if (attr == null || attr.getValue() == null)
            return QueryAnswer.ANSWER_NONE;

        byte[] value = (byte[])attr.getValue();
        // Arrays.equals compares content, so a different array holding the same bytes matches.
        boolean res = Arrays.equals(this.value, value);
        return res ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY;
    }

    private static String toHex(byte value) {
        // Masking with 0xff turns a negative byte such as -1 into 255, so its text is "ff"; single
        // digits are padded, so 10 gives "0a".
        int b = value & 0xff;
        String s = Integer.toHexString(b);
        if (s.length() == 1)
            return "0" + s;
        return s;
    }

    public static String toHex(byte[] value) {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<value.length;++i) {
            sb.append(toHex(value[i]));
        }

        return sb.toString();
    }

    private static byte[] fromHex(String text) {
        // Odd-length text is rejected; a non-hex pair makes Integer.parseInt throw
        // NumberFormatException.
        if ((text.length() & 0x01) == 1)
            throw new RuntimeException("Hex constant cannot have odd length");

        byte[] res = new byte[text.length() >> 1];
        for (int i=0;i<text.length();i+=2) {
            // Each pair of characters fills one byte: characters i and i+1 go to index i/2.
            int n = i >> 1;
            res[n] = (byte)Integer.parseInt(text.substring(i, i+2), 16);
        }
        return res;
    }

    public String getExpression() {
        // Returns null when the constraint was built with a null array; the chain then leaves it
        // out of its expression.
        if (value != null)
            return "id:[" + toHex(value) + "]";
        return null;
    }

    public Set getRequiredAttributeTypes() {
        Set set = new HashSet();
        set.add(AttributeType.ID);
        return set;
    }

    public void getFilledAttributes(Set set) {
        set.add(new TemplateAttribute(AttributeType.ID, value));
    }

    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return true;
    }
}
