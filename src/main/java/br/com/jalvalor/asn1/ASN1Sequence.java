package br.com.jalvalor.asn1;

/**
 * Base of the SEQUENCE types; subclasses encode and decode their fields in
 * order.
 */
public abstract class ASN1Sequence extends ASN1Object {

	public static final int TAG = 0x30;

	public int get_Tag() {
		return TAG;
	}
}
