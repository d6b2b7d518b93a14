/*
 * Constraint on one boolean attribute, such as a key's sign or encrypt flag. The static block
 * builds two inverse maps between option names and attribute types, plus sets that record whether
 * each attribute applies to keys, certificates or both. Each constructor looks up the missing half
 * through these maps, so a constraint can exist only for a registered name and type pair. check
 * then compares the object's Boolean value with the expected one.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.query;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QueryBooleanOptionConstraint extends QueryConstraint {
	private static Map optionNames = new HashMap();
	private static Map attributeMap = new HashMap();
	private static Set certAttrs = new HashSet();
	private static Set keyAttrs = new HashSet();
	private String optionName;
	private AttributeType type;
	private boolean value;
	
	static {
		optionNames.put(AttributeType.TRUSTED, "trusted");
		attributeMap.put("trusted", AttributeType.TRUSTED);
		certAttrs.add(AttributeType.TRUSTED);
		keyAttrs.add(AttributeType.TRUSTED);
		
		optionNames.put(AttributeType.DERIVE, "derive");
		attributeMap.put("derive", AttributeType.DERIVE);
		keyAttrs.add(AttributeType.DERIVE);

		optionNames.put(AttributeType.ENCRYPT, "encrypt");
		attributeMap.put("encrypt", AttributeType.ENCRYPT);
		keyAttrs.add(AttributeType.ENCRYPT);

		optionNames.put(AttributeType.DECRYPT, "decrypt");
		attributeMap.put("decrypt", AttributeType.DECRYPT);
		keyAttrs.add(AttributeType.DECRYPT);

		optionNames.put(AttributeType.VERIFY, "verify");
		attributeMap.put("verify", AttributeType.VERIFY);
		keyAttrs.add(AttributeType.VERIFY);

		optionNames.put(AttributeType.VERIFY_RECOVER, "vrecover");
		attributeMap.put("vrecover", AttributeType.VERIFY_RECOVER);
		keyAttrs.add(AttributeType.VERIFY_RECOVER);

		optionNames.put(AttributeType.WRAP, "wrap");
		attributeMap.put("wrap", AttributeType.WRAP);
		keyAttrs.add(AttributeType.WRAP);

		optionNames.put(AttributeType.SENSITIVE, "sensitive");
		attributeMap.put("sensitive", AttributeType.SENSITIVE);
		keyAttrs.add(AttributeType.SENSITIVE);

		optionNames.put(AttributeType.SIGN, "sign");
		attributeMap.put("sign", AttributeType.SIGN);
		keyAttrs.add(AttributeType.SIGN);

		optionNames.put(AttributeType.SIGN_RECOVER, "srecover");
		attributeMap.put("srecover", AttributeType.SIGN_RECOVER);
		keyAttrs.add(AttributeType.SIGN_RECOVER);

		optionNames.put(AttributeType.UNWRAP, "unwrap");
		attributeMap.put("unwrap", AttributeType.UNWRAP);
		keyAttrs.add(AttributeType.UNWRAP);

		optionNames.put(AttributeType.EXTRACTABLE, "extractable");
		attributeMap.put("extractable", AttributeType.EXTRACTABLE);
		keyAttrs.add(AttributeType.EXTRACTABLE);

		optionNames.put(AttributeType.TOKEN, "token");
		attributeMap.put("token",AttributeType.TOKEN);
		keyAttrs.add(AttributeType.TOKEN);
		certAttrs.add(AttributeType.TOKEN);

		optionNames.put(AttributeType.PRIVATE, "aprivate");
		attributeMap.put("aprivate",AttributeType.PRIVATE);
		keyAttrs.add(AttributeType.PRIVATE);
	}

	public QueryBooleanOptionConstraint(String optionName, String value) {
		this.optionName=optionName;
		type=(AttributeType)attributeMap.get(optionName);
		// Names are matched exactly, so "Sign" is rejected as unknown.
		if (type==null)
			throw new IllegalArgumentException("Unknown boolean option name : \""+optionName+"\"");
		// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or null becomes
		// false rather than an error.
		this.value=Boolean.valueOf(value).booleanValue();
	}

	public QueryBooleanOptionConstraint(AttributeType type, boolean value) {
		optionName=(String)optionNames.get(type);
		// Any attribute type without a registered option name is refused here.
		if (optionName==null)
			throw new IllegalArgumentException("Unrecognized attribute value in QueryBooleanOptionConstraint:"+type);
		this.type=type;
		this.value=value;
	}

	public QueryAnswer check(TemplateAttributeMap attributes) {
		TemplateAttribute attr=attributes.getAttribute(type);
		// A missing attribute gives NONE rather than DENY, so an object that lacks the attribute
		// is neither accepted nor denied by this constraint.
		if (attr==null || attr.getValue()==null)
			return QueryAnswer.ANSWER_NONE;
		// The stored value must be a Boolean; any other type throws ClassCastException.
		boolean b=((Boolean)attr.getValue()).booleanValue();
		boolean res=(b==value);
		return (res?QueryAnswer.ANSWER_ACCEPT:QueryAnswer.ANSWER_DENY);
	}

	public String getExpression() {
		// Produces text such as "sign:true" or "vrecover:false", using the short option name
		// rather than the attribute type.
		return ""+optionName+":"+value;
	}

	public Set getRequiredAttributeTypes() {
		Set set = new HashSet();
		set.add(type);
		return set;
	}

	public void getFilledAttributes(Set set) {
		// The filled attribute holds the expected flag as a Boolean, matching what check reads.
		set.add(new TemplateAttribute(type, new Boolean(value)));
	}

	public boolean isCertificateConstraint() {
		return certAttrs.contains(type);
	}

	public boolean isKeyConstraint() {
		return keyAttrs.contains(type);
	}
}
