package br.com.jalvalor.asn1;

/**
 * A source of the octets of an ASN.1 value.
 */
public interface ByteSource {

	byte[] toByteArray();
}
