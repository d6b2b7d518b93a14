package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyFactorySpi  extends KeyFactorySpi {

	/**
	 * Inicializa a classe
	 */
	public DHKeyFactorySpi() {
		super();
		License.checkSDKJava();
	}

	/* Javadoc copiado de KeyFactorySpi.engineGeneratePublic 
	 * Implementa o método da classe KeyFactorySpi que gera uma chave
	 * pública DH a partir das especificações da chave.
	 * @throws InvalidKeySpecException Quando o objeto keySpec não for uma instância de DHPublicKeySpec
	 *			ou X509EncodedKeySpec, ou quando a especificação da chave não pode ser usada
	 *			para a geração.
	 */
	public PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException{

		DHPublicKeySpec dhKeySpec = null;
		javax.crypto.interfaces.DHPublicKey dhPubKey = null;

		License.checkSDKJava();

		if (keySpec instanceof DHPublicKeySpec){
			// Recebe a keySpec com todos os valores
			dhKeySpec = (DHPublicKeySpec) keySpec;
			// Gera um objeto DHPublicKey no formato Raw
			try {
				dhPubKey = new DHPublicKey(dhKeySpec.getY(),
											dhKeySpec.getP(), dhKeySpec.getG());
			}// Converte a InvalidKeyException para InvalidKeySpecException 
			catch (InvalidKeyException e) {
				throw new InvalidKeySpecException("Invalid DH public key specification. " + e.getMessage());
			}
		}
		// Analisa se a keySpec é do tipo X509EncodedKeySpec
		else if (keySpec instanceof X509EncodedKeySpec){
			// Monta uma chave pública a partir do PublicKeyInfo
			try{
				dhPubKey = new DHPublicKey(((X509EncodedKeySpec) keySpec).getEncoded());
			}// Converte a InvalidKeyException para InvalidKeySpecException
			catch (InvalidKeyException e) {
				throw new InvalidKeySpecException("Invalid encoded DH public key. " + e.getMessage());
			}
		}

		else{
			throw new InvalidKeySpecException("Unsuported DH public key specification.");
		}
		return dhPubKey;
	}

	/* Javadoc copiado de KeyFactorySpi.engineGeneratePrivate 
	 * Implementa o método da classe KeyFactorySpi que gera uma chave
	 * privada DH a partir das especificações da chave.
	 * @throws InvalidKeySpecException Quando o objeto keySpec não for uma instância de DHPrivateKeySpec
	 *			ou PKCS8EncodedKeySpec, ou quando a especificação da chave não pode ser usada
	 *			para a geração.
	 */
	public PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException{

		DHPrivateKeySpec dhKeySpec = null;
		javax.crypto.interfaces.DHPrivateKey dhPrivKey = null;

		License.checkSDKJava();
		
		if (keySpec instanceof DHPrivateKeySpec){
			// Recebe a keySpec com todos os valores
			dhKeySpec = (DHPrivateKeySpec) keySpec;
			// Gera um objeto DHPrivateKey no formato Raw
			try {
				dhPrivKey = new DHPrivateKey(dhKeySpec.getX(),
												dhKeySpec.getP(), dhKeySpec.getG());
			}// Converte a InvalidKeyException para InvalidKeySpecException 
			catch (InvalidKeyException e) {
				throw new InvalidKeySpecException("Invalid DH private key specification. " + e.getMessage());
			}
		}
		// Analisa se a keySpec é do tipo PKCS8EncodedKeySpec
		else if (keySpec instanceof PKCS8EncodedKeySpec){
			// Monta uma chave privada a partir do PrivateKeyInfo
			try{
				dhPrivKey = new DHPrivateKey(((PKCS8EncodedKeySpec) keySpec).getEncoded());
			}// Converte a InvalidKeyException para InvalidKeySpecException
			catch (InvalidKeyException e) {
				throw new InvalidKeySpecException("Invalid encoded DH private key. " + e.getMessage());
			}
		}

		else{
			throw new InvalidKeySpecException("Unsuported DH private key specification.");
		}
		return dhPrivKey;
	}

	/* Javadoc copiado de KeyFactorySpi.engineGetKeySpec 
	 * Implementa o método da classe KeyFactorySpi que gera a KeySpec de uma determinada
	 * Key.
	 * @throws InvalidKeySpecException Quando o objeto keySpec não for uma uma das seguintes classes:
	 *			DHPublicKeySpec ou X509EncodedKeySpec ou DHPrivateKeySpec ou PKCS8EncodedKeySpec,
	 *			ou quando a key não for uma chave DH.
	 */
	public KeySpec engineGetKeySpec(Key key,	@SuppressWarnings("rawtypes")   
	Class keySpec) throws InvalidKeySpecException{

		KeySpec keyS = null;
		@SuppressWarnings("rawtypes")   
		Class x509EncodedKeySpec = null;
		@SuppressWarnings("rawtypes")   
		Class dhPublicKeySpec = null;
		@SuppressWarnings("rawtypes")   
		Class pkcs8EncodedKeySpec = null;
		@SuppressWarnings("rawtypes")   
		Class dhPrivateKeySpec = null;

		License.checkSDKJava();
		
		if (key instanceof javax.crypto.interfaces.DHPublicKey){
			javax.crypto.interfaces.DHPublicKey dhPubKey = (javax.crypto.interfaces.DHPublicKey) key;
			// Verifica se o KeySpec é uma classe X509EncodedKeySpec ou
			// um subtipo
			x509EncodedKeySpec = X509EncodedKeySpec.class;
			dhPublicKeySpec = DHPublicKeySpec.class;

			if (x509EncodedKeySpec.isAssignableFrom(keySpec)){
				try {// obtem o KeySpec referente a DHPublickey em uma estrutura X.509
					keyS = getX509KeyFromDHPublicKey(dhPubKey);
				} catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.getMessage());
				}
			}
			else if (dhPublicKeySpec.isAssignableFrom(keySpec)){
				keyS = new DHPublicKeySpec(dhPubKey.getY(), dhPubKey.getParams().getP()
						, dhPubKey.getParams().getG());
			}
			else{
				throw new InvalidKeySpecException("Invalid DH public key specification.");
			}
		}
		else if(key instanceof javax.crypto.interfaces.DHPrivateKey){
			javax.crypto.interfaces.DHPrivateKey dhPrivKey = (javax.crypto.interfaces.DHPrivateKey) key;
			// Verifica se o KeySpec é uma classe PKCS8EncodedKeySpec ou
			// um subtipo
			pkcs8EncodedKeySpec = PKCS8EncodedKeySpec.class;
			dhPrivateKeySpec = DHPrivateKeySpec.class;

			if (pkcs8EncodedKeySpec.isAssignableFrom(keySpec)){
				try {// obtem o KeySpec referente a DHPrivateKey em uma estrutura PKCS#8
					keyS = getPKCS8KeyFromDHPrivateKey(dhPrivKey);
				} catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.getMessage());
				}
			}
			else if (dhPrivateKeySpec.isAssignableFrom(keySpec)){
				keyS = new DHPrivateKeySpec(dhPrivKey.getX(), dhPrivKey.getParams().getP()
						, dhPrivKey.getParams().getG());
			}
			else{
				throw new InvalidKeySpecException("Invalid DH private key specification.");
			}
		}
		else{
			throw new InvalidKeySpecException("Key isn't a DH key.");
		}

		return keyS;
	}

	/* Javadoc copiado de KeyFactorySpi.engineTranslateKey 
	 * Implementa o método da classe KeyFactorySpi que converte uma key de um
	 * provedor para uma instância de chave correspondente a essa classe de provedor.
	 * @throws InvalidKeyException se a chave criada a partir da key não possa ser usado por esta classe
	 */
	public Key engineTranslateKey(Key key) throws InvalidKeyException{
		
		Key newKey = null;
		
		if(key instanceof javax.crypto.interfaces.DHPublicKey){
			javax.crypto.interfaces.DHPublicKey dhPubKey = (javax.crypto.interfaces.DHPublicKey) key;
			try {
				newKey = new DHPublicKey(dhPubKey.getY(), dhPubKey.getParams().getP(),
					dhPubKey.getParams().getG());
			} 
			catch (InvalidKeyException e) {
				throw new InvalidKeyException("Invalid DH public key. " + e.getMessage());
			}
		}
		else if (key instanceof javax.crypto.interfaces.DHPrivateKey){
			javax.crypto.interfaces.DHPrivateKey dhPrivKey = (javax.crypto.interfaces.DHPrivateKey) key;
			try {
				newKey = new DHPrivateKey(dhPrivKey.getX(), dhPrivKey.getParams().getP(),
					dhPrivKey.getParams().getG());
			} 
			catch (InvalidKeyException e) {
				throw new InvalidKeyException("Invalid DH private key. " + e.getMessage());
			}
		}
		else{
			throw new InvalidKeyException("Unsuported Key.");
		}
		
		return newKey;
	}

	// Monta o PublicKeyInfo referente a essa classe DHPublicKey
	private X509EncodedKeySpec getX509KeyFromDHPublicKey(javax.crypto.interfaces.DHPublicKey dhPublicKey)
		throws InvalidKeyException{
	
		X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(dhPublicKey.getEncoded());
		return x509Spec;
	}

	//monta a chave privada em uma estrutura PKCS#8
	private PKCS8EncodedKeySpec getPKCS8KeyFromDHPrivateKey(javax.crypto.interfaces.DHPrivateKey dhPrivateKey)
		throws InvalidKeyException{

		PKCS8EncodedKeySpec pkcsSpec = new PKCS8EncodedKeySpec(dhPrivateKey.getEncoded());
		return pkcsSpec;
	}
}
