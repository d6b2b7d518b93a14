package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DHKeyAgreementSpi extends KeyAgreementSpi {

	private javax.crypto.interfaces.DHPrivateKey dhPrivKey;
	private DHParameterSpec dhParamSpec; 
	private BigInteger base;
	private boolean initialized;
	

	/**
	 * Inicializa a classe
	 */
	public DHKeyAgreementSpi() {
		super();
		License.checkSDKJava();
		initialized = false;
	}


	/* Javadoc copiado de KeyAgreementSpi.engineInit
	 * Implementa o método de mesmo nome da classe KeyAgreementSpi, que inicializa o objeto de acordo de chaves.
	 * Essa implementação pega o objeto DHParameterSpec a partir do objeto Key passado e inicializa este objeto
	 * através do método <code>engineInit(Key key, AlgorithmParameterSpec params, SecureRandom secureRandom)
	 * </code>.
	 * @throws InvalidKeyException Essa exceção ocorre na seguinte situação:
	 *			o objeto key passado não é uma instância de DHPrivateKey ou
	 *			os parâmetros obtidos da chave não são aceitos.
	 *
	 */
	public void engineInit(Key key, SecureRandom random) throws InvalidKeyException{
		License.checkSDKJava();
		DHParameterSpec dhParamSpec = null;

		// Analisa a Key 
		if (!(key instanceof javax.crypto.interfaces.DHPrivateKey)){
			throw new InvalidKeyException("Key isn't a Diffie-Hellman private key (DHPrivateKey)");
		}

		dhParamSpec = ((javax.crypto.interfaces.DHPrivateKey) key).getParams();
		try {
			engineInit(key, dhParamSpec, random);
		} 
		catch (InvalidAlgorithmParameterException e){
			// converte a exceção para uma InvalidKeyException
			throw new InvalidKeyException(e.getMessage());
		}
	}

	
	/* Javadoc copiado de KeyAgreementSpi.engineInit
	 * Implementa o método de mesmo nome da classe KeyAgreementSpi, que inicializa o objeto de acordo de chaves.
	 * Essa implementação analisa o objeto <code>key</code>, esperando obter uma chave privada DH, e guarda
	 * a chave e os parâmetros criptográficos.
	 * @throws InvalidKeyException Essa exceção ocorre na seguinte situação:
	 *			o objeto key passado não é uma instância de DHPrivateKey.
	 *
	 * @throws InvalidAlgorithmParameterException Essa exceção ocorre quando o objeto params
	 *			 não é uma instância de DHParameterSpec.
	 *
	 */
	public void engineInit(Key key, AlgorithmParameterSpec params,
			SecureRandom secureRandom) throws InvalidKeyException, InvalidAlgorithmParameterException{
		
		License.checkSDKJava();
		
		// Analisa a Key 
		if (!(key instanceof javax.crypto.interfaces.DHPrivateKey)){
			throw new InvalidKeyException("Key isn't a Diffie-Hellman private key (DHPrivateKey)");
		}

		// Analisa o AlgorithmParameterSpec
		if (!(params instanceof DHParameterSpec)){
			throw new InvalidAlgorithmParameterException("Invalid key parameters specification. It isn't a DHParameterSpec");
		}

		dhPrivKey = (javax.crypto.interfaces.DHPrivateKey) key;
		dhParamSpec = (DHParameterSpec) params;
		
		initialized = true;
		
	}

	/* Javadoc copiado de KeyAgreementSpi.engineDoPhase
	 * Esse método somente faz sentido no algoritmo DH de três ou mais
	 * participantes, mas essa implementação não considera esse caso e, portanto,
	 * deve ser chamado apenas uma vez.
	 * Essa implementação guarda o valor Y da chave pública do participante.
	 * Caso não seja a última fase, esse participante usa o seu p e g e a parte
     * privada de sua chave para gerar uma chave pública a ser enviada ao outro
     * participante. Essa chave pública é um novo objeto da classe
     * DHPublicKey. É necessário que um dos métodos engineInit() tenha
     * sido chamado antes deste método.
	 * @throws InvalidKeyException Essa exceção ocorre quando
	 *			o objeto key passado não é uma instância de DHPublicKey.
	 *
     * @throws IllegalStateException Quando o algoritmo de acordo de chaves não foi inicializado (e.g. quando
	 *			não foi chamado nenhum dos métodos engineInit()).
     * 
	 */
	public Key engineDoPhase(Key key, boolean lastPhase) throws 
				InvalidKeyException, IllegalStateException{
		
		BigInteger dhValPub = null;

		// Verifica se o objeto foi inicializado
		checkState();

		// Analisa a Key 
		if (!(key instanceof javax.crypto.interfaces.DHPublicKey)){
			throw new InvalidKeyException("Key isn't a DHPublicKey");
		}

		BigInteger peerY = ((javax.crypto.interfaces.DHPublicKey) key).getY();
		BigInteger p = dhParamSpec.getP();
		// O valor Y do outro participante deve estar no intervalo 1 < y < p-1
		if (peerY == null || peerY.compareTo(BigInteger.ONE) <= 0
				|| peerY.compareTo(p.subtract(BigInteger.ONE)) >= 0){
			throw new InvalidKeyException("Invalid DH public key value");
		}
		base = peerY;
		if (!lastPhase){
			dhValPub = base.modPow(dhPrivKey.getX(), dhParamSpec.getP());
			return new DHPublicKey(dhValPub, dhParamSpec.getP(), dhParamSpec.getG());
		}
		else{
			return null;
		}
	}

	/* Javadoc copiado de KeyAgreementSpi.engineGenerateSecret
	 * Implementa o método da classe KeyAgreementSpi que gera o segredo compartilhado e
	 * o retorna em um novo vetor de bytes.
	 * Essa implementação calcula o segredo compartilhado a partir dos parâmetros recebidos
	 * no método engineInit() e pela chave pública recebida no método engineDoPhase(). Deve
	 * ser chamado após o método engineDoPhase().
	 * @throws IllegalStateException Quando o algoritmo de acordo de chaves não foi
	 *			inicializado (e.g. quando não foi chamado nenhum dos métodos
	 *			engineInit()) ou o engineDoPhase() não foi chamado.
	 */
	public byte[] engineGenerateSecret() throws IllegalStateException{

		byte [] shared = null;
		byte [] aux = null;

		// Verifica se o objeto foi inicializado
		checkState();
		// Verifica se a variável base foi inicializado através do método engineDoPhase()
		checkBase();
		
		shared = base.modPow(dhPrivKey.getX(), dhParamSpec.getP()).toByteArray();

		// limpa a variável base para evitar erro, caso este método seja chamado novamente
		// no lugar do engineGenerateSecret(byte[], int) ou engineGenerateSecret(String)
		base = null;

		// Em alguns casos em que a chave compartilhada secreta é muito grande, ou seja,
		// o bit mais significativo é 1, é criado um vetor de bytes com um byte de
		// sinal '0'. Dessa forma, copiar o resultado para um novo vetor, removendo
		// este byte excedente.
		if ( (shared.length << 3) != dhParamSpec.getP().bitLength() && shared.length > 1 && shared[0] == 0 ){
			aux = new byte[shared.length - 1];
			System.arraycopy(shared, 1, aux, 0, aux.length);
			shared = aux;
		}
		// o segredo é a sequência de octetos do tamanho de p, completada com zeros à esquerda
		int pLen = (dhParamSpec.getP().bitLength() + 7) >> 3;
		if (shared.length < pLen) {
			aux = new byte[pLen];
			System.arraycopy(shared, 0, aux, pLen - shared.length, shared.length);
			shared = aux;
		}


		return shared;
	}

    /* Javadoc copiado de KeyAgreementSpi.engineGenerateSecret
	 * Implementa o método da classe KeyAgreementSpi que gera o segredo compartilhado 
	 * e o armezena a partir de uma determinada posição em um vetor de bytes.
	 * Essa implementação calcula o segredo compartilhado a partir dos parâmetros recebidos
	 * no método engineInit() e pela chave pública recebida no método engineDoPhase(). O
	 * segredo compartilhado armazenado a partir do índice <code>offset</code> do
	 * <code>sharedSecret</code>.
	 * Deve ser chamado após o método engineDoPhase().
	 * @throws IllegalStateException Quando o algoritmo de acordo de chaves não foi
	 *			inicializado (e.g. quando não foi chamado nenhum dos métodos
	 *			engineInit()) ou o engineDoPhase() não foi chamado.
	 * @throws ShortBufferException se o tamanho do <code>sharedSecret</code> for menor que o tamanho
	 *		   do segredo compartilhado.
	 */
	public int engineGenerateSecret(byte[] sharedSecret, int offset)
		     				throws IllegalStateException, ShortBufferException{

		byte[] result = null;
		BigInteger savedBase = base;
		result = engineGenerateSecret();

		if (result.length > (sharedSecret.length - offset)){
			base = savedBase;
			throw new ShortBufferException("The destination buffer is smaller than the shareSecret's buffer length");
		}
		else{
			System.arraycopy(result, 0, sharedSecret, offset, result.length);
		}

		// limpa a variável base para evitar erro, caso este método seja chamado novamente
		// no lugar do engineGenerateSecret() ou engineGenerateSecret(String)
		base = null;

		return result.length;
	}
	
	/* Javadoc copiado de KeyAgreementSpi.engineGenerateSecret
	 * Implementa o método da classe KeyAgreementSpi que gera o segredo compartilhado 
	 * e o armazena como uma chave secreta de um algoritmo específico.
	 * Essa implementação calcula o segredo compartilhado a partir dos parâmetros recebidos
	 * no método engineInit() e pela chave pública recebida no método engineDoPhase() e o
	 * transforma num objeto SecretKey do algoritmo indicado.
	 * Deve ser chamado após o método engineDoPhase() e somente se a chave resultante
	 * tiver um tamanho adequado.
	 * @throws IllegalStateException Quando o algoritmo de acordo de chaves não foi
	 *			inicializado (e.g. quando não foi chamado nenhum dos métodos
	 *			engineInit()) ou o engineDoPhase() não foi chamado.
	 * @throws NoSuchAlgorithmException Quando o <code>algorithm</code> não for conhecido.
	 * @throws InvalidKeyException Caso o tamanho do segredo compartilhado for muito grande para o
	 *					<code>algorithm</code> ou o <code>algorithm</code> é do tipo null.
	 */
	public SecretKey engineGenerateSecret(String algorithm)
				throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException{

		byte [] shared = null;
		SecretKey secretKey = null;

		shared = engineGenerateSecret();

		SecretKeySpec keySpec = new SecretKeySpec(shared, algorithm);
		SecretKeyFactory keyFactory = CryptoFactory.getFactory().createSecretKeyFactory(algorithm);
		try {
			secretKey = keyFactory.generateSecret(keySpec);
		}
		catch (InvalidKeySpecException e) {
			throw new InvalidKeyException(e.getMessage());
		}

		// limpa a variável base para evitar erro, caso este método seja chamado novamente
		// no lugar do engineGenerateSecret() ou engineGenerateSecret(byte[], int)
		base = null;

		return secretKey;
	}


	private void checkState() throws IllegalStateException{
		if (!initialized){
			throw new IllegalStateException("Diffie-Hellman Key Agreement not initialized. Call one of the init methods");
		}
	}
	
	private void checkBase() throws IllegalStateException{
		if (base == null){
			throw new IllegalStateException("The key agreement has not been completed yet.");
		}
	}
}
