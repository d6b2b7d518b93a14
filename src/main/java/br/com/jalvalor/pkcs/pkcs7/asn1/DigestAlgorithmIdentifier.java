package br.com.jalvalor.pkcs.pkcs7.asn1;

import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * DigestAlgorithmIdentifier ::= AlgorithmIdentifier
 */
public class DigestAlgorithmIdentifier extends AlgorithmIdentifier {
}
