package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.license.License;

import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>The RSA signatures of J128MSCAPI: the digest is signed through CryptoAPI by
 * a key of a Windows store. Other private keys, and verification, are served as
 * J128 serves them.</p>
 */
public abstract class RSASignatureSpi extends br.com.jalvalor.j128.RSASignatureSpi {

	/**
	 * The digest of a signature engine, and the aliases it is registered with.
	 */
	static class DigestAlgInfo {
		final String digestName;
		final String digestOid;
		final String[] aliases;

		DigestAlgInfo(String digestName, String digestOid, String[] aliases) {
			this.digestName = digestName;
			this.digestOid = digestOid;
			this.aliases = aliases;
		}
	}

	private final String digestName;
	private RSAPrivateKey key;

	protected RSASignatureSpi(String digestName, String digestOid) {
		super(digestName, digestOid);
		this.digestName = digestName;
	}

	/**
	 * Returns the signature engines of J128MSCAPI, named "<digest>withRSA"; the
	 * dotted aliases are registered as OIDs.
	 */
	public static EngineInformation[] getEngineInformations() {
		DigestAlgInfo[] infos = { MD2withRSASpi.digestAlgInfo, MD5withRSASpi.digestAlgInfo, SHA1withRSASpi.digestInfo };
		Class[] classes = { MD2withRSASpi.class, MD5withRSASpi.class, SHA1withRSASpi.class };
		EngineInformation[] res = new EngineInformation[infos.length];
		for (int i = 0; i < infos.length; i++) {
			List aliases = new ArrayList();
			List oids = new ArrayList();
			for (int j = 0; j < infos[i].aliases.length; j++)
				(Character.isDigit(infos[i].aliases[j].charAt(0)) ? oids : aliases).add(infos[i].aliases[j]);
			res[i] = new DefaultEngineInformation(classes[i], new EngineNameSpec(infos[i].digestName + "withRSA",
					(String[]) aliases.toArray(new String[0]), (String[]) oids.toArray(new String[0])));
		}
		return res;
	}

	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (key instanceof RSAPrivateKey) {
			License.checkSDKJava();
			this.key = (RSAPrivateKey) key;
			digest.reset();
		} else {
			this.key = null;
			super.engineInitSign(key);
		}
	}

	protected byte[] engineSign() throws SignatureException {
		if (key == null)
			return super.engineSign();
		byte[] hash = digest.digest();
		return MSCAPIRSASignatureSpi.signHash(hash, hash.length, digestName, key.getHCryptProvider(), key.getHCryptKey());
	}
}
