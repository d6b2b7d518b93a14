/*
 * Hashes every buffer it consumes instead of forwarding it. On flush, only the finished digest
 * goes to the next consumer, which is then flushed.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.security.MessageDigest;

public class SoftDigestConsumer extends FilterDataConsumer {
	private MessageDigest digest = null;

	public SoftDigestConsumer(DataConsumer nextConsumer, MessageDigest digest) {
		super(nextConsumer);
		this.digest = digest;
		// Any state already in the supplied digest is discarded, so the hash covers only data
		// consumed here.
		this.digest.reset();
	}

	public void consume(ByteBufferRef ref) throws DataConsumerException {
		digest.update(ref.getBuffer(), ref.getOffset(), ref.getLen());
	}


	public void flush() throws DataConsumerException {
		// the raw hash, as the token's digest gives it
		byte[] res = digest.digest();
		// digest() already resets the digest, so the next flush hashes only data consumed after
		// this one.
		digest.reset();
		nextConsumer.consume(new ByteBufferRef(res));
		nextConsumer.flush();
	}

}
