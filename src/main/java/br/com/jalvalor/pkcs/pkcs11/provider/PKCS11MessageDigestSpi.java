/*
 * Computes a message digest on the token. Bytes given to update flow into a PKCS11DigestConsumer,
 * and digest flushes it so the result lands in digestResult, which is then taken and emptied. The
 * mechanism and output length come from the engine information, not from the token. The session
 * comes from the provider's token context.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredMessageDigestSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumerException;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11DigestConsumer;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11DigestParams;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.ResultBuffer;

import org.apache.log4j.Category;

/**
 * A message digest computed by the token.
 */
public class PKCS11MessageDigestSpi extends StructuredMessageDigestSpi {

	private static final Category cat = Category.getInstance(PKCS11MessageDigestSpi.class.getName());

	private MechanismType mec;
	private int digestLen;
	private TokenContext context;
	private DataConsumer frontConsumer;
	private final ResultBuffer digestResult = new ResultBuffer();

	public PKCS11MessageDigestSpi() {
		License.checkSDKJava();

		PKCS11MessageDigestEngineInfo engineInfo = (PKCS11MessageDigestEngineInfo) getEngineInformation();
		mec = engineInfo.getDigestMechanism();
		digestLen = engineInfo.getDigestLen();
		PKCS11Provider prov = (PKCS11Provider) getProvider();
		context = prov.getTokenContext();
		// Needs mec and context to be set first, because it builds the first consumer from them.
		engineReset();
	}

	public int engineGetDigestLength() {
		return digestLen;
	}

	public void engineReset() {
		try {
			// Builds a new consumer with fresh parameters on each reset, so any digest under way
			// is abandoned. The checked CryptokiException becomes a RuntimeException because
			// engineReset can't throw it.
			PKCS11DigestParams params = new PKCS11DigestParams(context.getFunctions(), context.getSession(false)
					.getHandle(), mec, null);
			frontConsumer = new PKCS11DigestConsumer(digestResult, params);
		} catch (CryptokiException e) {
			throw new RuntimeException("Error opening session in token", e);
		}
		digestResult.reset();
	}

	public void engineUpdate(byte b) {
		// A single byte goes through the array path.
		engineUpdate(new byte[] { b }, 0, 1);
	}

	public void engineUpdate(byte[] b, int off, int len) {
		try {
			frontConsumer.consume(new ByteBufferRef(b, off, len));
		} catch (DataConsumerException e) {
			cat.error("Error during update", e);
			throw new RuntimeException("Error during update :" + e, e);
		}
	}

	public byte[] engineDigest() {
		try {
			// Flushing makes the consumer finish and write the digest into digestResult.
			frontConsumer.flush();
		} catch (DataConsumerException e) {
			cat.error("Error during digest", e);
			throw new RuntimeException("Error during digest :" + e, e);
		}
		byte[] res = digestResult.getRest();
		// Emptied so this digest does not carry into the next one; the consumer itself is not
		// rebuilt here.
		digestResult.reset();
		return res;
	}
}
