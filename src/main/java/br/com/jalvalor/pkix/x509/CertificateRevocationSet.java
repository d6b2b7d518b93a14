package br.com.jalvalor.pkix.x509;

import java.security.cert.X509CRL;
import java.util.LinkedHashSet;

/**
 * The certificate revocation lists of a message, in order.
 */
public class CertificateRevocationSet extends LinkedHashSet<X509CRL> {
}
