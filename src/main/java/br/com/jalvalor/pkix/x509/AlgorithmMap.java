package br.com.jalvalor.pkix.x509;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the JCA names of the digests to their object identifiers.
 */
public class AlgorithmMap {

	private static final AlgorithmMap instance = new AlgorithmMap();

	private Map oids = new HashMap();

	private AlgorithmMap() {
		put(new String[] { "MD2" }, "1.2.840.113549.2.2");
		put(new String[] { "MD5" }, "1.2.840.113549.2.5");
		put(new String[] { "SHA", "SHA1", "SHA-1" }, "1.3.14.3.2.26");
		put(new String[] { "SHA256", "SHA-256" }, "2.16.840.1.101.3.4.2.1");
		put(new String[] { "SHA384", "SHA-384" }, "2.16.840.1.101.3.4.2.2");
		put(new String[] { "SHA512", "SHA-512" }, "2.16.840.1.101.3.4.2.3");
	}

	private void put(String[] names, String oid) {
		for (int i = 0; i < names.length; i++)
			oids.put(names[i].toUpperCase(), oid);
	}

	public static AlgorithmMap getInstance() {
		return instance;
	}

	public String getAlgorithmOid(String digestName) throws NoSuchAlgorithmException {
		String oid = (String) oids.get(digestName.toUpperCase());
		if (oid == null)
			throw new NoSuchAlgorithmException("No object identifier known for the digest " + digestName);
		return oid;
	}
}
