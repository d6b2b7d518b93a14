package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredCipherSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumerException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

import org.apache.log4j.Category;

/**
 * The PKCS 11 cipher engine SPI.
 */
public class PKCS11CipherSpi extends StructuredCipherSpi {
	private static final Category LOG = Category
			.getInstance(PKCS11CipherSpi.class.getName());

	private int inputBytes = 0;

	private int outputBytes = 0;

	private final CipherChainFactory chainFactory;

	private final TokenContext tokenContext;

	private final ResultBuffer resultBuffer = new ResultBuffer();

	private DataConsumer dataConsumer;

	private boolean failed;

	private Exception error;

	private final KeyWrapStrategyFactory keyWrapStrategyFactory;

	private KeyWrapStrategy keyWrapStrategy;

	private int blockSize;

	private byte[] iv;

	private OutputSizeCalculator outputSizeCalculator;

	private AlgorithmParameters parameters;

	/**
	 * Creates a pkcs cipher spi engine.
	 *
	 * @param chainFactory
	 *            the cipher engine chain factory
	 * @param keyWrapStrategyFactory
	 *            the strategy factory
	 * @param tokenContext
	 *            the current token context at creation time
	 */
	public PKCS11CipherSpi(final CipherChainFactory chainFactory, final KeyWrapStrategyFactory keyWrapStrategyFactory, final TokenContext tokenContext) {
		this.chainFactory = chainFactory;
		this.tokenContext = tokenContext;
		this.keyWrapStrategyFactory = keyWrapStrategyFactory;
	}

	/**
	 * Cipher spi creation from jca.
	 */
	public PKCS11CipherSpi() {
		License.checkSDKJava();
		if (LOG.isDebugEnabled()) {
			LOG.debug("PKCS11CipherSpi() alias:" + getAlias());
		}
		final PKCS11CipherEngineInfo engineInformation = (PKCS11CipherEngineInfo) this
				.getEngineInformation();
		this.chainFactory = engineInformation.getChainFactory();
		this.tokenContext = ((PKCS11Provider) this.getProvider()).getTokenContext();
		this.keyWrapStrategyFactory = engineInformation
				.getKeyWrapStrategyFactory();
	}

	@Override
	public void engineSetMode(final String mode) throws NoSuchAlgorithmException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineSetMode(\"" + mode + "\")");
		}
	}

	@Override
	public void engineSetPadding(final String padding) throws NoSuchPaddingException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineSetPadding(\"" + padding + "\")");
		}
	}

	public int engineGetBlockSize() {
		return this.blockSize;
	}

	@Override
	public int engineGetOutputSize(final int inputLength) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineGetOutputSize(" + inputLength + ")");
		}
		final int res = 0;
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineGetOutputSize(" + inputLength + ")=" + res);
		}
		return this.outputSizeCalculator.getOutputSize(this.inputBytes
				+ inputLength, inputLength, this.outputBytes
				+ this.resultBuffer.getLen());
	}

	public byte[] engineGetIV() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineGetIV()");
		}
		return this.iv;
	}

	public AlgorithmParameters engineGetParameters() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineGetParameters()");
		}
		return this.parameters;
	}

	@Override
	public void engineInit(final int opmode, final Key key, final SecureRandom random)
			throws InvalidKeyException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineInit(" + opmode + "," + key + "," + random + ")");
		}
		this.parameters = null;
		switch (opmode) {
		case Cipher.ENCRYPT_MODE:
			initWithRandom(opmode, key, random);
			break;
		case Cipher.DECRYPT_MODE:
			initWithRandom(opmode, key, random);
			break;
		default:
			initKeyWrap(opmode, key);

		}
	}

	@Override
	public void engineInit(final int opmode, final Key key, final AlgorithmParameterSpec params,
			final SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineInit(" + opmode + "," + key + "," + params + ","
					+ random);
		}
		this.parameters = null;
		switch (opmode) {
		case Cipher.ENCRYPT_MODE:
			initWithSpec(opmode, key, params, random);
			break;
		case Cipher.DECRYPT_MODE:
			initWithSpec(opmode, key, params, random);
			break;
		default:
			initKeyWrapWithSpec(opmode, key, params);
		}
	}

	@Override
	public void engineInit(final int opmode, final Key key, final AlgorithmParameters params,
			final SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineInit(" + opmode + "," + key + "," + params + ","
					+ random + ")");
		}
		this.parameters = params;
		switch (opmode) {
		case Cipher.ENCRYPT_MODE:
			initWithParams(opmode, key, params, random);
			break;
		case Cipher.DECRYPT_MODE:
			initWithParams(opmode, key, params, random);
			break;
		default:
			initKeyWrapWithParams(opmode, key, params);
		}
	}

	@Override
	public byte[] engineUpdate(final byte[] input, final int inputOffset, final int inputLen) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineUpdate(input.length=" + input.length + ","
					+ inputOffset + "," + inputLen + ") : " + this.flowState());
		}
		if (this.failed) {
			return new byte[0];
		}
		try {
			this.dataConsumer.consume(new ByteBufferRef(input, inputOffset,
					inputLen));
		} catch (final DataConsumerException e) {
			LOG.error("Error during cipher update", e);
			this.failed = true;
			this.error = e;
		}
		final byte[] res = this.resultBuffer.getRest();
		addLengths(inputLen, res.length);
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineUpdate() : res:"
					+ (res == null ? "(null)" : "" + res.length) + " "
					+ this.flowState());
		}
		return res;
	}

	@Override
	public int engineUpdate(final byte[] input, final int inputOffset, final int inputLen,
			final byte[] output, final int outputOffset) throws ShortBufferException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineUpdate(input.length=" + input.length + ","
					+ inputOffset + "," + inputLen + "," + output.length + ","
					+ outputOffset + ") " + this.flowState());
		}
		if (this.failed) {
			throw new ShortBufferException(
					"Error occurred during cipher operation :" + this.error);
		}
		final ByteBufferRef outputBuffer = new ByteBufferRef(output,
				outputOffset, output.length - outputOffset);
		this.resultBuffer.setPrefBuffer(outputBuffer);
		try {
			this.dataConsumer.consume(new ByteBufferRef(input, inputOffset,
					inputLen));
		} catch (final DataConsumerException e) {
			LOG.error("Error during cipher update", e);
			throw new ShortBufferException(
					"Error occurred during cipher operation :" + e);
		}
		final int res = outputBuffer.getUsedLen();
		addLengths(inputLen, res);
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineUpdate() : res=" + res + " " + this.flowState());
		}
		return res;
	}

	@Override
	public byte[] engineDoFinal(final byte[] input, final int inputOffset, final int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineDoFinal(input.length="
					+ (input != null ? input.length : -1) + "," + inputOffset
					+ "," + inputLen + ") : " + this.flowState());
		}
		if (this.failed) {
			throw new BadPaddingException("Erro during cipher operation:"
					+ this.error);
		}
		try {
			this.dataConsumer.consume(new ByteBufferRef(input, inputOffset,
					inputLen));
			this.dataConsumer.flush();
		} catch (final DataConsumerException e) {
			LOG.error("Error during cipher update", e);
			throw new BadPaddingException("Error during cipher update:" + e);
		}
		final byte[] res = this.resultBuffer.getRest();
		addLengths(inputLen, res.length);
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineDoFinal() : res:"
					+ (res == null ? "(null)" : "" + res.length) + " "
					+ this.flowState());
		}
		return res;
	}

	@Override
	public int engineDoFinal(final byte[] input, final int inputOffset, final int inputLen,
			final byte[] output, final int outputOffset) throws ShortBufferException,
			IllegalBlockSizeException, BadPaddingException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineDoFinal(input.length=" + input.length + ","
					+ inputOffset + "," + inputLen + "," + output.length
					+ "," + outputOffset + ") " + this.flowState());
		}
		if (this.failed) {
			throw new BadPaddingException("Erro during cipher operation:"
					+ this.error);
		}
		final ByteBufferRef outputBuffer = new ByteBufferRef(output,
				outputOffset, output.length - outputOffset);
		this.resultBuffer.setPrefBuffer(outputBuffer);
		try {
			this.dataConsumer.consume(new ByteBufferRef(input, inputOffset,
					inputLen));
			this.dataConsumer.flush();
		} catch (final DataConsumerException e) {
			LOG.error("Error during cipher update", e);
			throw new ShortBufferException(
					"Error occurred during cipher operation :" + e);
		}
		final int res = outputBuffer.getUsedLen();
		addLengths(inputLen, res);
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineDoFinal() : res=" + res + " " + this.flowState());
		}
		return res;
	}

	@Override
	public byte[] engineWrap(final Key key) throws IllegalBlockSizeException,
			InvalidKeyException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineWrap(" + key + ")");
		}
		final byte[] res;
		try {
			res = this.keyWrapStrategy.wrap(toHandle(key));
		} catch (final KeyWrapException e) {
			LOG.error("Error wrapping key", e);
			throw new InvalidKeyException("Error wrapping key:" + e);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineWrap(): res.length:" + res.length);
		}
		return res;
	}

	@Override
	public Key engineUnwrap(final byte[] wrappedKey, final String wrappedKeyAlgorithm, final int wrappedKeyType)
			throws InvalidKeyException, NoSuchAlgorithmException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineUnwrap(wrappedKey.length=" + wrappedKey.length
					+ "," + wrappedKeyAlgorithm + "," + wrappedKeyType + ")");
		}
		final Key res;
		try {
			res = this.keyWrapStrategy.unwrap(wrappedKey,
					wrappedKeyAlgorithm,
					toKeyKind(wrappedKeyType));
		} catch (final KeyWrapException e) {
			LOG.error("Error wrapping key", e);
			throw new InvalidKeyException("Error unwrapping key:" + e);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineUnwrap(res=" + res + ")");
		}
		return res;
	}

	@Override
	public int engineGetKeySize(final Key key) throws InvalidKeyException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineGetKeySize(" + key + ")");
		}
		final int res = 0;
		if (LOG.isDebugEnabled()) {
			LOG.debug("engineGetKeySize() res:" + res);
		}
		return res;
	}

	/**
	 * The init with random manner.
	 *
	 * @param opmode
	 *            the operation mode
	 * @param key
	 *            the key source
	 * @param random
	 *            the random source, can be null.
	 * @throws InvalidKeyException
	 *             if the key is not usable or the chain cannot be created.
	 */
	private void initWithRandom(final int opmode, final Key key, final SecureRandom random)
			throws InvalidKeyException {
		this.resultBuffer.reset();
		CipherChainFactoryResult res;
		try {
			res = this.chainFactory.createChain(this.tokenContext,
					this.resultBuffer, opmode, toHandle(key), keyType(key), random);
		} catch (final ChainFactoryException e) {
			LOG.error("Error creating consumer chain", e);
			throw new InvalidKeyException("Error creating consumer chain" + e);
		}
		this.dataConsumer = res.consumer;
		this.blockSize = res.blockSize;
		this.outputSizeCalculator = res.outputSizeCalculator;
		this.iv = res.iv;
		clearFailure();
		resetCounters();
	}

	/**
	 * Initializes the key wrap strategy.
	 *
	 * @param opmode
	 *            the operation mode
	 * @param key
	 *            the key to be used for wrapping/unwrapping operations
	 * @throws InvalidKeyException
	 *             wraps any error during the key wrap creation.
	 */
	private void initKeyWrap(final int opmode, final Key key) throws InvalidKeyException {
		LOG.debug("engineInitKeyWrap(" + opmode + "," + key + ")");
		try {
			this.keyWrapStrategy = this.keyWrapStrategyFactory.createKeyWrapStrategy(
					this.tokenContext, toHandle(key));
		} catch (final KeyWrapStrategyFactoryException e) {
			LOG.error("Error creating key wrap strategy", e);
			throw new InvalidKeyException("Error creating key wrap strategy:"
					+ e);
		}
	}

	/**
	 * The init with spec manner.
	 *
	 * @param opmode
	 *            the operation mode
	 * @param key
	 *            the key to be used.
	 * @param params
	 *            the algorithm params spec, can be null.
	 * @param random
	 *            a random spec
	 * @throws InvalidKeyException
	 *             if any jca rules for key are broken.
	 * @throws InvalidAlgorithmParameterException
	 *             if the specified algorithm params are not acceptable for the
	 *             requested operation.
	 */
	private void initWithSpec(final int opmode, final Key key,
			final AlgorithmParameterSpec params, final SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.resultBuffer.reset();
		CipherChainFactoryResult res;
		try {
			res = this.chainFactory.createChain(this.tokenContext,
					this.resultBuffer, opmode, toHandle(key), keyType(key), params, random);
		} catch (final ChainFactoryException e) {
			LOG.error("Error creating consumer chain", e);
			throw new InvalidKeyException("Error creating consumer chain" + e);
		}
		this.dataConsumer = res.consumer;
		this.blockSize = res.blockSize;
		this.outputSizeCalculator = res.outputSizeCalculator;
		this.iv = res.iv;
		clearFailure();
		resetCounters();
	}

	/**
	 * Inits a key wrap or unwrap strategy.
	 *
	 * @param opmode
	 *            the operation mode
	 * @param key
	 *            key used for wrap or unwrap
	 * @param params
	 *            the algorithm parameters used in the creation of the strategy
	 * @throws InvalidKeyException
	 *             if some jca key related rule is broken.
	 * @throws InvalidAlgorithmParameterException
	 *             if the params are not usable.
	 */
	private void initKeyWrapWithSpec(final int opmode, final Key key,
			final AlgorithmParameterSpec params) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		LOG
				.debug("engineInitKeyWrap(" + opmode + "," + key + "," + params
						+ ")");
		try {
			this.keyWrapStrategy = this.keyWrapStrategyFactory
					.createKeyWrapStrategy(this.tokenContext, toHandle(key),
							params);
		} catch (final KeyWrapStrategyFactoryException e) {
			LOG.error("Error creating key wrap strategy", e);
			throw new InvalidKeyException("Error creating key wrap strategy:"
					+ e);
		}
	}

	/**
	 * The init with params manner for the cipher engine chain.
	 *
	 * @param opmode
	 *            the operation mode
	 * @param key
	 *            the key to be used
	 * @param params
	 *            the parames, can be null
	 * @param random
	 *            the random spec, can be null
	 * @throws InvalidKeyException
	 *             if any jca key related law is broken.
	 * @throws InvalidAlgorithmParameterException
	 *             if any jca algorithm parames law is broken.
	 */
	private void initWithParams(final int opmode, final Key key,
			final AlgorithmParameters params, final SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		this.resultBuffer.reset();
		CipherChainFactoryResult res;
		try {
			res = this.chainFactory.createChain(this.tokenContext,
					this.resultBuffer, opmode, toHandle(key), keyType(key), params, random);
		} catch (final ChainFactoryException e) {
			LOG.error("Error creating consumer chain", e);
			throw new InvalidKeyException("Error creating consumer chain" + e);
		}
		this.dataConsumer = res.consumer;
		this.blockSize = res.blockSize;
		this.outputSizeCalculator = res.outputSizeCalculator;
		this.iv = res.iv;
		clearFailure();
		resetCounters();
	}

	/**
	 * Inits a key wrap or unwrap strategy.
	 *
	 * @param opmode
	 *            the operation mode
	 * @param key
	 *            key used for wrap or unwrap
	 * @param params
	 *            the algorithm parameters used in the creation of the strategy
	 * @throws InvalidKeyException
	 *             if some jca key related rule is broken.
	 * @throws InvalidAlgorithmParameterException
	 *             if the params are not usable.
	 */
	private void initKeyWrapWithParams(final int opmode, final Key key,
			final AlgorithmParameters params) throws InvalidKeyException,
			InvalidAlgorithmParameterException {
		LOG
				.debug("engineInitKeyWrap(" + opmode + "," + key + "," + params
						+ ")");
		try {
			this.keyWrapStrategy = this.keyWrapStrategyFactory
					.createKeyWrapStrategy(this.tokenContext, toHandle(key),
							params);
		} catch (final KeyWrapStrategyFactoryException e) {
			LOG.error("Error creating key wrap strategy", e);
			throw new InvalidKeyException("Error creating key wrap strategy:"
					+ e);
		}
	}

	/**
	 * Prints out the counters used in the operation. Used in logging
	 * information.
	 */
	private String flowState() {
		return "flow(" + this.inputBytes + "," + this.outputBytes + ")";
	}

	private void resetCounters() {
		this.inputBytes = 0;
		this.outputBytes = 0;
	}

	private void clearFailure() {
		this.failed = false;
		this.error = null;
	}

	private void addLengths(final int input, final int output) {
		this.inputBytes += input;
		this.outputBytes += output;
	}

	private Handle toHandle(final Key key) throws InvalidKeyException {
		if (!(key instanceof KeyHandle)) {
			throw new InvalidKeyException("Invalid Key: must implement KeyHandle interface");
		}
		final KeyHandle keyHandle = (KeyHandle) key;
		return keyHandle.getKeyObject().getHandle();
	}

	/**
	 * Maps a key to its PKCS#11 object class: 3 private, 2 public, 4 secret.
	 */
	private int keyType(final Key key) {
		if (key instanceof PrivateKey) {
			return 3;
		} else if (key instanceof PublicKey) {
			return 2;
		} else {
			return 4;
		}
	}

	/**
	 * Maps a jca wrapped key type to its PKCS#11 object class.
	 */
	private int toKeyKind(final int wrappedKeyType) {
		switch (wrappedKeyType) {
		case Cipher.PRIVATE_KEY:
			return 3;
		case Cipher.PUBLIC_KEY:
			return 2;
		default:
			return 4;
		}
	}

}
