package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.pkcs.pkcs1.asn1.DigestInfo;
import br.com.jalvalor.pkix.x509.AlgorithmMap;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;

import java.security.MessageDigest;

public class SoftDigestConsumer extends FilterDataConsumer {
	private MessageDigest digest = null;

	public SoftDigestConsumer(DataConsumer nextConsumer, MessageDigest digest) {
		super(nextConsumer);
		this.digest = digest;
		this.digest.reset();
	}

	public void consume(ByteBufferRef ref) throws DataConsumerException {
		digest.update(ref.getBuffer(), ref.getOffset(), ref.getLen());
	}


	public void flush() throws DataConsumerException {
		byte[] res = digest.digest();
		digest.reset();
		// wrap the raw hash in a DER-encoded DigestInfo
		DigestInfo di = new DigestInfo();
		AlgorithmIdentifier ai = new AlgorithmIdentifier();
		try {
			ai.setAlgorithm(AlgorithmMap.getInstance().getAlgorithmOid(digest.getAlgorithm()));
			ai.setParameters(new ASN1Any(new ASN1Null()));
			di.setDigestAlgorithm(ai);
			di.setDigest(res);
			res = di.getBytes();
		} catch(Exception e) {
			res = null;
		}
		nextConsumer.consume(new ByteBufferRef(res));
		nextConsumer.flush();
	}

}
