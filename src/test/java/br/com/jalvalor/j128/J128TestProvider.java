package br.com.jalvalor.j128;

import java.security.Security;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredProvider;

/**
 * A provider named J128 with the engines built so far, under the names of
 * J128's table, for the engines that look up their parameters in "J128".
 */
public class J128TestProvider extends StructuredProvider {

	private J128TestProvider() {
		super(new DefaultProviderInformation("J128", 1.1, "J128 engines under test"));
		add(MD2MessageDigestSpi.class, "MD2");
		add(SHA1MessageDigestSpi.class, "SHA", "SHA1", "SHA-1");
		add(SHA256MessageDigestSpi.class, "SHA256", "SHA-256");
		add(SHA384MessageDigestSpi.class, "SHA384", "SHA-384");
		add(SHA512MessageDigestSpi.class, "SHA512", "SHA-512");
		add(RC4CipherSpi.class, "RC4", "RC4-40", "RC4-128");
		add(IDEACipherSpi.class, "IDEA");
		add(DESCipherSpi.class, "DES");
		add(TripleDESCipherSpi.class, "DESede", "TripleDES", "3DES", "DES3");
		add(RC2CipherSpi.class, "RC2", "RC2-64", "RC2-40", "RC2-128");
		add(SharedSecretKeyAgreementSpi.class, "SharedSecret");
		add(LFSRSecureRandomSpi.class, "LFSR");
		add(RC4KeyGeneratorSpi.class, "RC4");
		add(IDEAKeyGeneratorSpi.class, "IDEA");
		add(HMACKeyGeneratorSpi.class, "HMAC");
		add(RC2KeyGeneratorSpi.class, "RC2");
		add(DESKeyGeneratorSpi.class, "DES");
		add(TripleDESKeyGeneratorSpi.class, "DESede", "TripleDES", "3DES", "DES3");
		add(SharedSecretKeyGeneratorSpi.class, "SharedSecret");
		add(SharedSecretKeyFactorySpi.class, "SharedSecret");
		add(RC4SecretKeyFactorySpi.class, "RC4", "RC4-40", "RC4-64", "RC4-128");
		add(RC2SecretKeyFactorySpi.class, "RC2", "RC2/CBC", "RC2/ECB");
		add(AESSecretKeyFactorySpi.class, "AES", "AES/CBC");
		add(IDEASecretKeyFactorySpi.class, "IDEA");
		add(DESSecretKeyFactorySpi.class, "DES");
		add(TripleDESSecretKeyFactorySpi.class, "DESede", "TripleDES", "DES3", "3DES");
		add(HMACSecretKeyFactorySpi.class, "HMAC", "HMACwithSHA1", "HMACwithMD5");
		add(IVParametersSpi.class, "IDEA");
		add(IVParametersSpi.class, "DES");
		add(IVParametersSpi.class, "DESede", "TripleDES", "DES3", "3DES");
		add(RC2ParametersSpi.class, "RC2", "RC2-40", "RC2-64", "RC2-128");
		add(IDEAParameterGeneratorSpi.class, "IDEA");
		add(RC2ParameterGeneratorSpi.class, "RC2");
		add(DESParameterGeneratorSpi.class, "DES");
		add(TripleDESParameterGeneratorSpi.class, "DESede", "TripleDES", "3DES", "DES3");
		add(HMACwithSHA1.class, "HMACwithSHA1", "HmacSHA1");
		add(HMACwithMD5.class, "HMACwithMD5", "HmacMD5");
		add(RSACipherSpi.class, "RSA", "1.2.840.113549.1.1.1");
		add(DHKeyAgreementSpi.class, "DH");
		add(RSAKeyPairGeneratorSpi.class, "RSA");
		add(DHKeyPairGeneratorSpi.class, "DH");
		add(RSAKeyFactorySpi.class, "RSA");
		add(DHKeyFactorySpi.class, "DH");
		add(DHAlgorithmParametersSpi.class, "DH");
		add(DHMacAlgorithmParametersSpi.class, "DHMAC");
		add(DHParameterGeneratorSpi.class, "DH");
		add(DHMacSpi.class, "DHMAC", "DHMACwithSHA1withHMACwithSHA1");
		addEngines(RSASignatureSpi.getEngineInformations());
		update();
	}

	private void add(Class engine, String name, String... aliases) {
		addEngine(new DefaultEngineInformation(engine, new EngineNameSpec(name, aliases, new String[0])));
	}

	static void install() {
		if (Security.getProvider("J128") == null)
			Security.addProvider(new J128TestProvider());
	}
}
