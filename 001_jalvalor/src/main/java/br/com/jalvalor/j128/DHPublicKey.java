package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.pkcs.pkcs3.asn1.DHParameter;
import br.com.jalvalor.pkcs.pkcs3.asn1.PKCS3Constants;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

/**
 * Classe de chaves publicas DH. Somente X.509 encoding é suportado.
 * As tags OID MUST(DH) e Subject Public Key INFO são em ASN.1
 * Não foi adicionada outra informação além da suportada pela PKCS#3.
 *
 */
public class DHPublicKey implements javax.crypto.interfaces.DHPublicKey {

	/**
	 * OID da chamada MUST para chave DH.
	 */
	public static final String DH_KEY_AGREEMENT_OID = "1.2.840.113549.1.3.1";

	/**
	 * Valor público y
	 */
	private BigInteger y;

	/**
	 * Parâmetros da chave p e g
	 */
	private DHParameterSpec params;

	/**
	 * Codificação X.509 da chave
	 */
	private byte[] encoded;

	/**
	 * Constructor padrão - cria uma chave DH a partir de um par (y,Params),onde
	 * Params = (p,g) e
	 *
	 * @param y
	 * @param p
	 * @param g
	 */
	public DHPublicKey(BigInteger y, BigInteger p, BigInteger g)
		throws InvalidKeyException {
		this.y = y;
		this.params = new DHParameterSpec(p, g);

		try {
			this.encodeKey();
		} catch (Exception e) {
			throw new InvalidKeyException(
					"Invalid key parameters: " + e.getMessage());
		}
	}

	/**
	 * Construtor alternativo - constrói a chave DH a partir de uma codificação
	 * X.509.
	 *
	 * @param coded
	 * @throws InvalidKeyException
	 */
	public DHPublicKey(byte[] coded) throws InvalidKeyException {
		this.encoded = coded;

		try {
			this.decodeKey();
		} catch (Exception e) {
			throw new InvalidKeyException(
					"Invalid encoded key: " + e.getMessage());
		}
	}

	/**
	 * Retorna o valor público y
	 *
	 */
	public BigInteger getY() {
		return this.y;
	}

	/**
	 * Retorna os parâmetros da chave (p e g)
	 *
	 */
	public DHParameterSpec getParams() {
		return this.params;
	}

	/**
	 * Retorna o algoritmo da chave - "DH".
	 *
	 */
	public String getAlgorithm() {
		return "DH";
	}

	/**
	 * Retorna o nome da codificação da chave - "X.509".
	 *
	 */
	public String getFormat() {
		return "X.509";
	}

	/**
	 * Retorna a codificação X.509 da chave - BIT STRING da tag Subject Public
	 * Key Info.
	 *
	 */
	public byte[] getEncoded() {
		return (byte[]) this.encoded.clone();
	}


	/**
	 * Método privado para codificação da chave DH.
	 *
	 * @throws Exception
	 */
	private void encodeKey() throws Exception {
		this.encoded =
			ASN1Tool.buildPublicKeyInfo(
				PKCS3Constants.DHKEYAGREEMENT.toString(),
				DHAlgorithmParametersSpi.I(this.params),
				new br.com.jalvalor.asn1.ASN1Integer(this.y));
	}

	/***************************************************************************
	 * Método privado para decodificação da chave DH.
	 *
	 * @throws Exception
	 */
	private void decodeKey() throws Exception {
		DHParameter params = new DHParameter();
		br.com.jalvalor.asn1.ASN1Integer value = new br.com.jalvalor.asn1.ASN1Integer();
		if(!ASN1Tool.decodeSubjectPublicKeyInfo(
				this.encoded,
				PKCS3Constants.DHKEYAGREEMENT.toString(),
				params,
				value)) {
			throw new InvalidKeyException( "Not a DH Public key" );
		}
		this.params = DHAlgorithmParametersSpi.I(params);
		this.y = value.getValue();
	}
}
