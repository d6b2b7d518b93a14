/*
 * Carries the label, maker, model, serial number and flags a token reports; only label and flags
 * have getters, and the others appear only in the text of toString.
 */
package br.com.jalvalor.pkcs.pkcs11;

/**
 * What a PKCS #11 token tells of itself (CK_TOKEN_INFO).
 */
public class TokenInformation {

	private final String label;
	private final String manufacturer;
	private final String model;
	private final String serialNumber;
	private final TokenFlags flags;

	public TokenInformation(String label, String manufacturer, String model, String serialNumber, TokenFlags flags) {
		this.label = label;
		this.manufacturer = manufacturer;
		this.model = model;
		this.serialNumber = serialNumber;
		this.flags = flags;
	}

	public String getLabel() {
		return label;
	}

	public TokenFlags getFlags() {
		return flags;
	}

	/**
	 * Appends a block that opens with a newline, has one line per field indented by tab plus one
	 * tab character, and closes with tab and "]"; tab "" gives "\n[TokenInformation\n\tlabel:...".
	 */
	public void toString(StringBuffer sb, String tab) {
		sb.append("\n" + tab + "[TokenInformation\n");
		sb.append(tab + "\tlabel:" + label + "\n");
		sb.append(tab + "\tmanufacturer:" + manufacturer + "\n");
		sb.append(tab + "\tmodel:" + model + "\n");
		sb.append(tab + "\tserial number:" + serialNumber + "\n");
		sb.append(tab + "\tflags:" + flags + "\n");
		sb.append(tab + "]");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		toString(sb, "");
		return sb.toString();
	}
}
