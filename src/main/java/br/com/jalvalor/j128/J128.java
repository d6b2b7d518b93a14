/*
 * Registers this library's cryptographic service implementations under a provider named J128. A
 * two-level table pairs each implementation class with a primary name, a list of alternative names
 * and a list of dotted object identifiers. The constructor passes the provider's name and
 * description to the parent, feeds the table to addEngines one row at a time, and ends with
 * update. The first row is written out in this file, while the second comes from RSASignatureSpi.
 * The license check runs when the class loads and again in every constructor call, ahead of any
 * registration.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.j128.pbe.PBEAlgorithmParameterSpi;
import br.com.jalvalor.j128.pbe.PBECipherSpi;
import br.com.jalvalor.j128.pbe.PBMMacSpi;
import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.pkcs.pkcs12.PKCS12KeyStoreSpi;

/**
 * Each instance repeats the full registration from the shared static table, so every new J128
 * carries the same engines.
 */
public class J128 extends StructuredProvider {

	
	/**
	 * Description handed to the parent together with NAME; which engines get registered is decided
	 * by the engines table, not by this text.
	 */
	private static final String INFO = "J128 (RSA, RC4, RC2, IDEA, DES and 3DES implementations" +
	" for encipherment, key factory conversion, key and keypair generation, encipherment, " +
	"secret key factory conversion; keystore; key-exchange; signature)";

	/**
	 * Public constant that the constructor also passes as the provider name, so callers can refer
	 * to the provider without repeating the literal.
	 */
	public static final String NAME = "J128";

	/**
	 * Rows are registered in order: row one lists entries by hand, and row two is whatever
	 * RSASignatureSpi.getEngineInformations() returns. A name such as RSA, DES, DESede, RC2 or DH
	 * appears with several classes, so a name alone does not pick out one entry. IVParametersSpi
	 * is listed three times, to serve IDEA, DES and DESede. The PBECipherSpi, PBMMacSpi and
	 * PBEAlgorithmParameterSpi entries build their own EngineInformation through static factories
	 * instead of a literal spec. An empty array means the entry has no alternative names or no
	 * identifiers.
	 */
	private static final EngineInformation[][] engines = {
		{
			new DefaultEngineInformation(MD2MessageDigestSpi.class,
					new EngineNameSpec("MD2", new String[]{},new String[]{"1.2.840.113549.2.2"})),
			new DefaultEngineInformation(SHA1MessageDigestSpi.class,
							new EngineNameSpec("SHA", new String[]{"SHA1","SHA-1"},new String[]{})),
			
			new DefaultEngineInformation(SHA256MessageDigestSpi.class,
					new EngineNameSpec("SHA256", new String[]{"SHA256","SHA-256"},new String[]{})),

			new DefaultEngineInformation(SHA384MessageDigestSpi.class,
					new EngineNameSpec("SHA384", new String[]{"SHA384", "SHA-384"},new String[]{})),
					
			new DefaultEngineInformation(SHA512MessageDigestSpi.class,
					new EngineNameSpec("SHA512", new String[]{"SHA512","SHA-512"},new String[]{})),
					
			
			new DefaultEngineInformation(RSACipherSpi.class,
							new EngineNameSpec("RSA", new String[]{}, new String[]{"1.2.840.113549.1.1.1"})),
			new DefaultEngineInformation(RC4CipherSpi.class,
							new EngineNameSpec("RC4",new String[]{"RC4-40","RC4-128"},new String[]{})),
			new DefaultEngineInformation(IDEACipherSpi.class,
							new EngineNameSpec("IDEA", new String[]{},new String[]{})),
			new DefaultEngineInformation(DESCipherSpi.class,
							new EngineNameSpec("DES", new String[]{},new String[]{})),
			new DefaultEngineInformation(TripleDESCipherSpi.class,
							new EngineNameSpec("DESede",new String[]{"TripleDES","3DES","DES3"},new String[]{})),			
			new DefaultEngineInformation(RC2CipherSpi.class,
					new EngineNameSpec("RC2",new String[]{"RC2-64","RC2-40","RC2-128"},new String[]{})),
			new DefaultEngineInformation(DHKeyAgreementSpi.class, 
							new EngineNameSpec("DH", new String[]{},new String[]{})),
			new DefaultEngineInformation(SharedSecretKeyAgreementSpi.class, 
							new EngineNameSpec("SharedSecret", new String[]{},new String[]{})),
			new DefaultEngineInformation(LFSRSecureRandomSpi.class, 
							new EngineNameSpec("LFSR", new String[] {},new String[]{})),
		
			new DefaultEngineInformation(RSAKeyPairGeneratorSpi.class,
							new EngineNameSpec("RSA", new String[] {"MD2withRSA","MD5withRSA","SHAwithRSA"},new String[]{"1.2.840.113549.1.1.2","1.2.840.113549.1.1.4","1.2.840.113549.1.1.1","1.2.840.113549.1.1.5","1.3.14.3.2.29" })),
			new DefaultEngineInformation(DHKeyPairGeneratorSpi.class, 
							new EngineNameSpec("DH", new String[]{},new String[]{})),
			new DefaultEngineInformation(RC4KeyGeneratorSpi.class,
							new EngineNameSpec("RC4",new String[]{},new String[]{})),
			new DefaultEngineInformation(IDEAKeyGeneratorSpi.class,
							new EngineNameSpec("IDEA",new String[]{},new String[]{})),
			new DefaultEngineInformation(HMACKeyGeneratorSpi.class,
							new EngineNameSpec("HMAC",new String[]{},new String[]{})),
			new DefaultEngineInformation(RC2KeyGeneratorSpi.class,
					new EngineNameSpec("RC2",new String[]{},new String[]{})),
			new DefaultEngineInformation(DESKeyGeneratorSpi.class,
					new EngineNameSpec("DES",new String[]{},new String[]{})),
			new DefaultEngineInformation(TripleDESKeyGeneratorSpi.class,
					new EngineNameSpec("DESede", new String[]{"TripleDES","3DES","DES3"},new String[]{})),			
			new DefaultEngineInformation(SharedSecretKeyGeneratorSpi.class,
							new EngineNameSpec("SharedSecret",new String[]{},new String[]{})),
			new DefaultEngineInformation(RSAKeyFactorySpi.class,
					new EngineNameSpec("RSA", new String[] {"MD2withRSA", "MD5withRSA", "SHAwithRSA"},new String[]{"1.2.840.113549.1.1.2","1.2.840.113549.1.1.1","1.2.840.113549.1.1.4","1.2.840.113549.1.1.5","1.3.14.3.2.29" })),
			new DefaultEngineInformation(DHKeyFactorySpi.class, 
					new EngineNameSpec("DH",new String[]{},new String[]{})),
			new DefaultEngineInformation(SharedSecretKeyFactorySpi.class, 
					new EngineNameSpec("SharedSecret",new String[]{},new String[]{})),
			new DefaultEngineInformation(RC4SecretKeyFactorySpi.class,
					new EngineNameSpec("RC4", new String[]{"RC4-40","RC4-64","RC4-128"},new String[]{})), 
			new DefaultEngineInformation(RC2SecretKeyFactorySpi.class,
					new EngineNameSpec("RC2", new String[]{"RC2/CBC","RC2/ECB"},new String[]{"1.2.840.113549.3.2","1.2.840.113549.3.3"})), 
			new DefaultEngineInformation(AESSecretKeyFactorySpi.class,
					new EngineNameSpec("AES", new String[]{"AES/CBC"},new String[]{"2.16.840.1.101.3.4.1.2"})), 
					
			new DefaultEngineInformation(IDEASecretKeyFactorySpi.class,
					new EngineNameSpec("IDEA",new String[]{},new String[]{})), 
			new DefaultEngineInformation(DESSecretKeyFactorySpi.class,
					new EngineNameSpec("DES",new String[]{},new String[]{})), 
			new DefaultEngineInformation(TripleDESSecretKeyFactorySpi.class,
					new EngineNameSpec("DESede",new String[]{"TripleDES","DES3","3DES"},new String[]{})),			
			new DefaultEngineInformation(HMACSecretKeyFactorySpi.class, 
					new EngineNameSpec("HMAC",new String[]{"HMACwithSHA1","HMACwithMD5"},new String[]{})),
			new DefaultEngineInformation(DHAlgorithmParametersSpi.class, 
					new EngineNameSpec("DH",new String[]{},new String[]{})),			
			new DefaultEngineInformation(IVParametersSpi.class, 
					new EngineNameSpec("IDEA",new String[]{},new String[]{})),
			new DefaultEngineInformation(IVParametersSpi.class, 
					new EngineNameSpec("DES",new String[]{},new String[]{})),			
			new DefaultEngineInformation(IVParametersSpi.class, 
							new EngineNameSpec("DESede",new String[]{"TripleDES","DES3","3DES"},new String[]{})),
			new DefaultEngineInformation(DHMacAlgorithmParametersSpi.class, 
					new EngineNameSpec("DHMAC",new String[]{},new String[]{})),
			new DefaultEngineInformation(RC2ParametersSpi.class,
					new EngineNameSpec("RC2", new String[]{"RC2-40", "RC2-64", "RC2-128"},new String[]{})),
					
			new DefaultEngineInformation(DHParameterGeneratorSpi.class, 
					new EngineNameSpec("DH",new String[]{},new String[]{})),
			new DefaultEngineInformation(IDEAParameterGeneratorSpi.class, 
					new EngineNameSpec("IDEA",new String[]{},new String[]{})),
			new DefaultEngineInformation(RC2ParameterGeneratorSpi.class,
					new EngineNameSpec("RC2",new String[]{},new String[]{})),
			new DefaultEngineInformation(DESParameterGeneratorSpi.class,
					new EngineNameSpec("DES",new String[]{},new String[]{})),
			new DefaultEngineInformation(TripleDESParameterGeneratorSpi.class,
					new EngineNameSpec("DESede", new String[]{"TripleDES","3DES","DES3"},new String[]{})),			
			new DefaultEngineInformation(HMACwithSHA1.class, 
					new EngineNameSpec("HMACwithSHA1", new String[] {"HmacSHA1"},new String[]{})),
			new DefaultEngineInformation(HMACwithMD5.class, 
					new EngineNameSpec("HMACwithMD5",new String[]{"HmacMD5"}, new String[]{})),
			new DefaultEngineInformation(DHMacSpi.class, 
					new EngineNameSpec("DHMAC",new String[]{"DHMACwithSHA1withHMACwithSHA1"},new String[]{})),
			new DefaultEngineInformation(CertificateFactoryImpl.class, 
					new EngineNameSpec("X509",new String[]{"X.509"},new String[]{})),
			PBECipherSpi.createEngineInformation(),
			PBMMacSpi.createEngineInformation(), 
			PBEAlgorithmParameterSpi.createEngineInformation(),
			new DefaultEngineInformation(PKCS12KeyStoreSpi.class, new EngineNameSpec("PKCS12", new String[]{},new String[]{})),
		},
		RSASignatureSpi.getEngineInformations()};

	static {
		// Runs after the engines table is built but before any constructor can use it; an
		// unchecked exception thrown here stops class initialization.
		br.com.jalvalor.license.License.checkSDKJava();
	}

	public J128() {
		// The parent must receive its name and description first, because super has to be the
		// first statement and addEngines works on the constructed parent.
		super(new DefaultProviderInformation(NAME,1.1,INFO));
		// Checked again for each instance, after the parent is built but before any engine is
		// added, so if the check throws, nothing gets registered.
		br.com.jalvalor.license.License.checkSDKJava();
		// The outer array has two rows, so the hand-written list is added first and the RSA
		// signature entries second.
		for (int i = 0; i < engines.length; i++)
			addEngines(engines[i]);
		// Called once, and only after every row has been added, so it sees the complete set.
		update();
	}
}
