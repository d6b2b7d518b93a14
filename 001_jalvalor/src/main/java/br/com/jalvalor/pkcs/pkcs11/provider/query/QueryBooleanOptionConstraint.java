/*
 * Tests one boolean attribute of a token object against an expected true or false value. The
 * attribute is chosen either by a short option name such as "sign" or directly by attribute type.
 * A static table, built once, pairs each of the fourteen names with its attribute type in both
 * directions, and two separate sets mark which types count for key queries and which for
 * certificate queries. check reads that attribute from the map and answers NONE when it is
 * missing, ACCEPT when it equals the expected value and DENY otherwise. getFilledAttributes writes
 * the expected value back as a template attribute.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QueryBooleanOptionConstraint
    extends QueryConstraint {

    /**
     * The name and type tables are filled together in the static block. A type must appear in both
     * tables, or the two constructors would accept different sets of options.
     */
    private static Map NAMES_BY_TYPE = new HashMap();
    private static Map TYPES_BY_NAME = new HashMap();

    /**
     * Every type registered below also goes into KEY_TYPES. Only "trusted" and "token" count for
     * certificates as well, so those two constraints end up in both the key and the certificate
     * chains.
     */
    private static Set CERTIFICATE_TYPES = new HashSet();
    private static Set KEY_TYPES = new HashSet();

    private String name;
    private AttributeType attributeType;
    private boolean value;

    static {
        NAMES_BY_TYPE.put(AttributeType.TRUSTED, "trusted");
        TYPES_BY_NAME.put("trusted", AttributeType.TRUSTED);
        CERTIFICATE_TYPES.add(AttributeType.TRUSTED);
        KEY_TYPES.add(AttributeType.TRUSTED);

        NAMES_BY_TYPE.put(AttributeType.DERIVE, "derive");
        TYPES_BY_NAME.put("derive", AttributeType.DERIVE);
        KEY_TYPES.add(AttributeType.DERIVE);

        NAMES_BY_TYPE.put(AttributeType.ENCRYPT, "encrypt");
        TYPES_BY_NAME.put("encrypt", AttributeType.ENCRYPT);
        KEY_TYPES.add(AttributeType.ENCRYPT);

        NAMES_BY_TYPE.put(AttributeType.DECRYPT, "decrypt");
        TYPES_BY_NAME.put("decrypt", AttributeType.DECRYPT);
        KEY_TYPES.add(AttributeType.DECRYPT);

        NAMES_BY_TYPE.put(AttributeType.VERIFY, "verify");
        TYPES_BY_NAME.put("verify", AttributeType.VERIFY);
        KEY_TYPES.add(AttributeType.VERIFY);

        NAMES_BY_TYPE.put(AttributeType.VERIFY_RECOVER, "vrecover");
        TYPES_BY_NAME.put("vrecover", AttributeType.VERIFY_RECOVER);
        KEY_TYPES.add(AttributeType.VERIFY_RECOVER);

        NAMES_BY_TYPE.put(AttributeType.WRAP, "wrap");
        TYPES_BY_NAME.put("wrap", AttributeType.WRAP);
        KEY_TYPES.add(AttributeType.WRAP);

        NAMES_BY_TYPE.put(AttributeType.SENSITIVE, "sensitive");
        TYPES_BY_NAME.put("sensitive", AttributeType.SENSITIVE);
        KEY_TYPES.add(AttributeType.SENSITIVE);

        NAMES_BY_TYPE.put(AttributeType.SIGN, "sign");
        TYPES_BY_NAME.put("sign", AttributeType.SIGN);
        KEY_TYPES.add(AttributeType.SIGN);

        NAMES_BY_TYPE.put(AttributeType.SIGN_RECOVER, "srecover");
        TYPES_BY_NAME.put("srecover", AttributeType.SIGN_RECOVER);
        KEY_TYPES.add(AttributeType.SIGN_RECOVER);

        NAMES_BY_TYPE.put(AttributeType.UNWRAP, "unwrap");
        TYPES_BY_NAME.put("unwrap", AttributeType.UNWRAP);
        KEY_TYPES.add(AttributeType.UNWRAP);

        NAMES_BY_TYPE.put(AttributeType.EXTRACTABLE, "extractable");
        TYPES_BY_NAME.put("extractable", AttributeType.EXTRACTABLE);
        KEY_TYPES.add(AttributeType.EXTRACTABLE);

        NAMES_BY_TYPE.put(AttributeType.TOKEN, "token");
        TYPES_BY_NAME.put("token", AttributeType.TOKEN);
        KEY_TYPES.add(AttributeType.TOKEN);
        CERTIFICATE_TYPES.add(AttributeType.TOKEN);

        NAMES_BY_TYPE.put(AttributeType.PRIVATE, "aprivate");
        TYPES_BY_NAME.put("aprivate", AttributeType.PRIVATE);
        KEY_TYPES.add(AttributeType.PRIVATE);
    }
    
    /**
     * An unknown name throws IllegalArgumentException. The value text goes through
     * Boolean.valueOf, so only "true" in any letter case gives true; anything else, including
     * null, gives false.
     */
    public QueryBooleanOptionConstraint(String name, String value) {
        this.name = name;
        this.attributeType = (AttributeType) TYPES_BY_NAME.get(name);
        if (attributeType == null) {
            throw new IllegalArgumentException(new StringBuffer()
                .append("Unknown boolean option name : \"")
                .append(name)
                .append("\"")
                .toString());
        }
        this.value = Boolean.valueOf(value).booleanValue();
    }

    /**
     * Rejects any attribute type that has no option name in the table.
     */
    public QueryBooleanOptionConstraint(AttributeType attributeType, boolean value) {
        this.name = (String) NAMES_BY_TYPE.get(attributeType);
        if (name == null) {
            throw new IllegalArgumentException(new StringBuffer()
                .append("Unrecognized attribute value in QueryBooleanOptionConstraint:")
                .append(attributeType)
                .toString());
        }
        this.attributeType = attributeType;
        this.value = value;
    }

    public QueryAnswer check(TemplateAttributeMap map) {
        TemplateAttribute ta = map.getAttribute(attributeType);
        if (ta == null || ta.getValue() == null) {
            return QueryAnswer.ANSWER_NONE;
        }

        // The attribute value must be a Boolean object here.
        boolean objectBooleanState = 
            ((Boolean)ta.getValue()).booleanValue();
        if (objectBooleanState == value) {
            return QueryAnswer.ANSWER_ACCEPT;
        } else {
            return QueryAnswer.ANSWER_DENY;
        }
    }

    /**
     * Produces text such as sign:true, using the same option names the string constructor accepts.
     */
    public String getExpression() {
        return new StringBuffer()
            .append(name)
            .append(":")
            .append(value)
            .toString();
    }

    public Set getRequiredAttributeTypes() {
        Set result = new HashSet();
        result.add(attributeType);
        return result;
    }

    public void getFilledAttributes(Set result) {
        result.add(new TemplateAttribute(attributeType, new Boolean(value)));
    }

    public boolean isCertificateConstraint() {
        return CERTIFICATE_TYPES.contains(attributeType);
    }

    /**
     * True for every constructed instance, because each type the constructors can reach is in
     * KEY_TYPES.
     */
    public boolean isKeyConstraint() {
        return KEY_TYPES.contains(attributeType);
    }


}
