package br.com.jalvalor.j128;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.util.HexFormat;

import javax.crypto.spec.RC2ParameterSpec;

import org.junit.jupiter.api.Test;

import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.j128.rc2asn1.RC2CBCParameter;
import br.com.jalvalor.j128.rc2asn1.RC2VersionParams;

/**
 * The ASN.1 runtime through the tree's own ASN.1 classes.
 */
public class ASN1EncodingTest {

	private static final HexFormat HEX = HexFormat.of();
	private static final byte[] IV = HEX.parseHex("0102030405060708");

	@Test
	void rc2ParametersAsRfc2268AndSunJCE() throws Exception {
		// RFC 2268: an effective key of 40 bits is version 160, an INTEGER with a leading zero octet
		RC2CBCParameter param = new RC2CBCParameter().setParams(new RC2VersionParams().setVersion(160).setIv(IV));
		byte[] der = param.getBytes();
		assertEquals("300e020200a004080102030405060708", HEX.formatHex(der));
		AlgorithmParameters sun = AlgorithmParameters.getInstance("RC2", "SunJCE");
		sun.init(new RC2ParameterSpec(40, IV));
		assertArrayEquals(sun.getEncoded(), der);

		RC2CBCParameter back = new RC2CBCParameter();
		back.decode(der);
		assertEquals(RC2CBCParameter.PARAMS_INDEX, back.which());
		assertEquals(BigInteger.valueOf(160), back.getParams().getVersion().getValue());
		assertArrayEquals(IV, back.getParams().getIv().getByteArray());

		back.decode(new RC2CBCParameter().setIv(IV).getBytes());
		assertTrue(back.isIv());
		assertArrayEquals(IV, back.getIv().getByteArray());
	}

	@Test
	void sharedSecretKeyRoundTrip() throws Exception {
		ASN1SharedSecretKey key = new ASN1SharedSecretKey();
		key.setX(BigInteger.valueOf(-129));
		key.setY(new BigInteger("123456789012345678901234567890"));
		byte[] der = key.getBytes();
		assertEquals("3013" + "0202ff7f" + "020d018ee90ff6c373e0ee4e3f0ad2", HEX.formatHex(der));
		ASN1SharedSecretKey back = new ASN1SharedSecretKey();
		back.decode(der);
		assertEquals(BigInteger.valueOf(-129), back.getX().getValue());
		assertEquals(key.getY().getValue(), back.getY().getValue());
	}

	@Test
	void malformedDerRefused() {
		ASN1SharedSecretKey key = new ASN1SharedSecretKey();
		// an inner length past the end of the sequence
		assertThrows(DecodingException.class, () -> key.decode(HEX.parseHex("300502040102")));
		// an outer length past the end of the data
		assertThrows(DecodingException.class, () -> key.decode(HEX.parseHex("3008020101020101")));
		// a wrong tag: a SET where the SEQUENCE is expected, an OCTET STRING where an INTEGER is
		assertThrows(DecodingException.class, () -> key.decode(HEX.parseHex("3106020101020101")));
		assertThrows(DecodingException.class, () -> key.decode(HEX.parseHex("3006040101020101")));
		// octets after the end, and a tag that no alternative of the choice has
		assertThrows(DecodingException.class, () -> key.decode(HEX.parseHex("300602010102010100")));
		assertThrows(DecodingException.class, () -> new RC2CBCParameter().decode(HEX.parseHex("020101")));
	}
}
