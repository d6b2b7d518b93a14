package br.com.jalvalor.pkcs.pkcs11;

/**
 * An attribute of a PKCS #11 object template: its type and value (Long,
 * Boolean, String, byte[], Date or BigInteger, by type). A null value asks for
 * the attribute, or stands for one that could not be read.
 */
public class TemplateAttribute {

	private final AttributeType type;
	private Object value;

	public TemplateAttribute(AttributeType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public AttributeType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * sets the value read from the token.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		return type + "=" + (value instanceof byte[] ? br.com.jalvalor.misc.Tools.toHex((byte[]) value) : String.valueOf(value));
	}
}
