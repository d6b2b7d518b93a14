/*
 * Matches the ID attribute byte for byte. The ID is given as raw bytes or as a hex string, with or
 * without brackets. getExpression prints it as lowercase hex in brackets, a form the string
 * constructor parses back.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class QueryIdConstraint extends QueryConstraint {

    private byte[] id;


    public QueryIdConstraint(byte[] id) {
        this.id = id;
    }

    /**
     * An empty string and "[]" both give an empty array. "0a1b" and "[0a1b]" both give the bytes
     * 0x0a, 0x1b.
     */
    public QueryIdConstraint(String id) {
        if (id.length() == 0) {
            this.id = new byte[0];
        } else if (id.charAt(0) == '[' && id.charAt(id.length()-1) == ']') {
            this.id = parseHex(id.substring(1, id.length()-1));
        } else {
            this.id = parseHex(id);
        }
    }


    public QueryAnswer check(TemplateAttributeMap tmpl) {
        TemplateAttribute attr = tmpl.getAttribute(AttributeType.ID);
        
        if (attr == null || attr.getValue() == null) {
            return QueryAnswer.ANSWER_NONE;
        }
        
        byte[] value = (byte[])attr.getValue();
        
        // Arrays.equals compares lengths and contents. If id is null while the stored value is
        // not, the result is a deny.
        return (Arrays.equals(id, value) ? QueryAnswer.ANSWER_ACCEPT : QueryAnswer.ANSWER_DENY);
    }

    private static String toHexByte(byte b) {
        // Masking maps negative bytes to 0 to 255, so -1 prints as "ff" and not as a sign-extended
        // value.
        int val = b & 255;
        String str = Integer.toHexString(val);
        if (str.length() == 1) {
            return "0" + str;
        } else {
            return str;
        }
    }

    public static String toHex(byte[] id) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<id.length; i++) {
            sb.append(toHexByte(id[i]));
        }
        return sb.toString();
    }

    private static byte[] parseHex(String id) {
        // id must have length % 2 == 0
        if ((id.length() & 1) == 1) {
            throw new RuntimeException("Hex constant cannot have odd length");
        }

        byte[] res = new byte[id.length()>>1];
        for (int i=0; i<id.length(); i+=2) {
            // Each two-character pair parses to 0 to 255. The byte cast wraps values above 127, so
            // "ff" is stored as -1.
            res[i>>1] = (byte)Integer.parseInt(id.substring(i, i+2), 16);
        }
        return res;
    }

    public String getExpression() {
        // A null id gives a null expression and not a string.
        return id != null ? "id:[" + toHex(id) + "]" : null;
    }

    public Set getRequiredAttributeTypes() {
        Set s = new HashSet();
        s.add(AttributeType.ID);
        return s;
    }

    public void getFilledAttributes(Set s) {
        s.add(new TemplateAttribute(AttributeType.ID, id));
    }

    public boolean isKeyConstraint() {
        return true;
    }

    public boolean isCertificateConstraint() {
        return true;
    }
}
