package br.com.jalvalor.asn1;

/**
 * Information on an alternative of a choice; the generated choices create one
 * for each alternative.
 */
public class ASN1ChoiceElementInfo {
}
