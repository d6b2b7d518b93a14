package br.com.jalvalor.asn1;

/**
 * Raised by a visitor of ASN.1 objects.
 */
public class VisitorException extends Exception {
}
