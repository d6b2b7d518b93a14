package br.com.jalvalor.pkix.x509;

import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;

/**
 * The certificates of a message, in order.
 */
public class CertificateSet extends LinkedHashSet<X509Certificate> {
}
