/*
 * Compares J128's ASN.1 classes for PKCS#1, PKCS#3, PKCS#5 and PKIX structures with DER written by
 * the JDK: each test decodes JDK output, checks the fields and encodes back to the same bytes. RSA
 * keys go through ASN1Tool's SubjectPublicKeyInfo and PrivateKeyInfo helpers, DH and PBES2
 * parameters come from SunJCE's AlgorithmParameters, and a DigestInfo is compared with a fixed
 * byte string. No provider is registered and no License mock is set up here.
 */
package br.com.jalvalor.pkcs;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HexFormat;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.Test;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.j128.ASN1Tool;
import br.com.jalvalor.pkcs.pkcs1.asn1.ASN1RSAPrivateCRTKey;
import br.com.jalvalor.pkcs.pkcs1.asn1.ASN1RSAPrivateKey;
import br.com.jalvalor.pkcs.pkcs1.asn1.ASN1RSAPublicKey;
import br.com.jalvalor.pkcs.pkcs1.asn1.DigestInfo;
import br.com.jalvalor.pkcs.pkcs1.asn1.PKCS1Constants;
import br.com.jalvalor.pkcs.pkcs3.asn1.DHParameter;
import br.com.jalvalor.pkcs.pkcs5.asn1.PBES2Params;
import br.com.jalvalor.pkcs.pkcs5.asn1.PBKDF2Params;
import br.com.jalvalor.pkcs.pkcs5.asn1.PKCS5v20Constants;
import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

/**
 * The PKCS and PKIX structures against DER made by the JDK.
 */
public class PKCSStructuresTest {

	private static final HexFormat HEX = HexFormat.of();

	@Test
	void rsaKeysAsTheJdkEncodesThem() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
		RSAPrivateCrtKey priv = (RSAPrivateCrtKey) kp.getPrivate();

		ASN1RSAPublicKey asnPub = new ASN1RSAPublicKey();
		// Answers true and fills asnPub when the encoding carries the identifier asked for.
		assertTrue(ASN1Tool.decodeSubjectPublicKeyInfo(pub.getEncoded(), PKCS1Constants.RSAENCRYPTION, null, asnPub));
		assertEquals(pub.getModulus(), asnPub.getModulus().getValue());
		assertEquals(pub.getPublicExponent(), asnPub.getPublicExponent().getValue());
		// Building from the decoded structure with the same identifier must give the JDK's exact
		// bytes.
		assertArrayEquals(pub.getEncoded(), ASN1Tool.buildPublicKeyInfo(PKCS1Constants.RSAENCRYPTION, null, asnPub));

		ASN1RSAPrivateCRTKey asnPriv = new ASN1RSAPrivateCRTKey();
		assertTrue(ASN1Tool.decodePrivateKeyInfo(priv.getEncoded(), PKCS1Constants.RSAENCRYPTION, null, asnPriv));
		assertEquals(priv.getModulus(), asnPriv.getModulus().getValue());
		assertEquals(priv.getPrivateExponent(), asnPriv.getPrivateExponent().getValue());
		assertEquals(priv.getPrimeP(), asnPriv.getPrime1().getValue());
		assertEquals(priv.getCrtCoefficient(), asnPriv.getCoefficient().getValue());
		assertArrayEquals(priv.getEncoded(), ASN1Tool.buildPrivateKeyInfo(PKCS1Constants.RSAENCRYPTION, null, asnPriv));
		// Asked for another identifier, decoding answers false instead of throwing.
		assertFalse(ASN1Tool.decodePrivateKeyInfo(priv.getEncoded(), "1.2.840.113549.1.3.1", null, asnPriv));

		// a key known by modulus and private exponent only is no CRT key
		ASN1RSAPrivateKey plain = new ASN1RSAPrivateKey();
		// Only modulus and private exponent are set.
		plain.setModulus(priv.getModulus());
		plain.setPrivateExponent(priv.getPrivateExponent());
		byte[] plainDer = ASN1Tool.buildPrivateKeyInfo(PKCS1Constants.RSAENCRYPTION, null, plain);
		// Reading such a key as a CRT key throws DecodingException, while the plain class reads it
		// back.
		assertThrows(DecodingException.class,
				() -> ASN1Tool.decodePrivateKeyInfo(plainDer, PKCS1Constants.RSAENCRYPTION, null, new ASN1RSAPrivateCRTKey()));
		ASN1RSAPrivateKey back = new ASN1RSAPrivateKey();
		assertTrue(ASN1Tool.decodePrivateKeyInfo(plainDer, PKCS1Constants.RSAENCRYPTION, null, back));
		assertEquals(priv.getPrivateExponent(), back.getPrivateExponent().getValue());
	}

	@Test
	void dhParameterAsSunJCE() throws Exception {
		AlgorithmParameters sun = AlgorithmParameters.getInstance("DH", "SunJCE");
		// A 64-bit prime, base 2 and a private value length of 160.
		sun.init(new javax.crypto.spec.DHParameterSpec(new BigInteger("e3a6a4d0e1f9a9b7", 16), BigInteger.TWO, 160));
		DHParameter param = new DHParameter();
		param.decode(sun.getEncoded());
		assertEquals(new BigInteger("e3a6a4d0e1f9a9b7", 16), param.getPrime().getValue());
		assertEquals(BigInteger.TWO, param.getBase().getValue());
		assertEquals(160, param.getPrivateValueLength().getValue().intValue());
		// Encoding the decoded fields again must give SunJCE's bytes.
		assertArrayEquals(sun.getEncoded(), param.getBytes());

		DHParameter noLength = new DHParameter();
		noLength.setPrime(BigInteger.valueOf(23));
		noLength.setBase(BigInteger.valueOf(5));
		// Decoding into the same object drops the length read before, so a reused object keeps no
		// stale optional field.
		param.decode(noLength.getBytes());
		assertFalse(param.hasPrivateValueLength());
	}

	@Test
	void pbes2ParametersAsSunJCE() throws Exception {
		byte[] salt = HEX.parseHex("0011223344556677");
		byte[] iv = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
		AlgorithmParameters sun = AlgorithmParameters.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE");
		sun.init(new PBEParameterSpec(salt, 2048, new IvParameterSpec(iv)));
		byte[] der = sun.getEncoded();

		PBES2Params pbes2 = new PBES2Params();
		pbes2.decode(der);
		// The key derivation must be PBKDF2; the encryption scheme identifier is compared as
		// given.
		assertEquals(PKCS5v20Constants.ID_PBKDF2, pbes2.getKeyDerivationFunc().getAlgorithm());
		assertEquals("2.16.840.1.101.3.4.1.2", pbes2.getEncryptionScheme().getAlgorithm());
		PBKDF2Params kdf = new PBKDF2Params();
		// The KDF parameters arrive as an open value and are copied into a PBKDF2Params to be
		// read.
		pbes2.getKeyDerivationFunc().getParameters().copyContent(kdf);
		// The salt is a choice type, and SunJCE writes the specified form.
		assertTrue(kdf.getSalt().isSpecified());
		assertArrayEquals(salt, kdf.getSalt().getSpecified().getByteArray());
		assertEquals(2048, kdf.getIterationCount().getValue().intValue());
		// SunJCE writes a key length of 16 bytes for this AES-128 scheme.
		assertEquals(16, kdf.getKeyLength().getValue().intValue());
		assertEquals("1.2.840.113549.2.9", kdf.getPrf().getAlgorithm());
		// Encoding again must give SunJCE's exact bytes.
		assertArrayEquals(der, pbes2.getBytes());
	}

	@Test
	void sha1DigestInfoIsThePkcs1Prefix() throws Exception {
		// A 20-byte SHA-1 hash of "abc".
		byte[] hash = MessageDigest.getInstance("SHA-1").digest("abc".getBytes());
		AlgorithmIdentifier ai = new AlgorithmIdentifier();
		ai.setAlgorithm("1.3.14.3.2.26");
		ai.setParameters(new ASN1Any(new ASN1Null()));
		DigestInfo di = new DigestInfo();
		di.setDigestAlgorithm(ai);
		di.setDigest(hash);
		// The expected value is a fixed 15-byte prefix followed by the 20-byte hash, 35 bytes in
		// all.
		assertEquals("3021300906052b0e03021a05000414" + HEX.formatHex(hash), HEX.formatHex(di.getBytes()));
	}
}
