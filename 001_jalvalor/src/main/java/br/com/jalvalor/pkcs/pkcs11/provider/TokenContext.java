/*
 * Caches one slot's token together with its mechanism list and token information, and gives access
 * to the token's functions and sessions. The constructor calls refresh, so all three cached fields
 * are set once construction succeeds. hasMechanism, getMechanismSet and getTokenInfo return these
 * cached values until refresh is called again, while isPresent and getSession query the token
 * live.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TokenInformation;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.MechanismSet;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Slot;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.TokenNotPresentException;

import org.apache.log4j.Category;

public class TokenContext {
	private static final Category LOG = Category.getInstance(TokenContext.class.getName());

	private final Slot slot;
	private Token token;
	private MechanismSet mechanismSet;
	private TokenInformation tokenInfo;
	
	public TokenContext(
		Slot slot
	) throws CryptokiException, TokenNotPresentException {
		this.slot = slot;
		this.refresh();
	}

	/**
	 * Reloads the token first because the mechanism set and the token information are both read
	 * from it; throws TokenNotPresentException when the slot has no token, leaving the earlier
	 * cached values in place if the failure happens on the first step.
	 */
	public void refresh(
	) throws TokenNotPresentException, CryptokiException {
		this.token = this.slot.getToken();
		this.mechanismSet = this.token.getMechanisms();
		this.tokenInfo = this.token.getInfo();
	}

	public boolean hasMechanism(
		MechanismType mt
	) {
		return this.mechanismSet.hasMechanism(mt);
	}
	
	public MechanismSet getMechanismSet(
	) {
		return this.mechanismSet;
	}
	
	public CryptokiFunctions getFunctions(
	) {
		return this.token.getFunctions();
	}
	
	/**
	 * Asks the slot of the cached token rather than this.slot, which gives a live answer even
	 * though the rest of the state is cached.
	 */
	public boolean isPresent(
	) {
		LOG.debug("isPresent():starteg");
		boolean ret = this.token.getSlot().isTokenPresent();
		LOG.debug("isPresent():returning " + ret);
		return ret;
	}
	
	/**
	 * Opens a new session on each call instead of reusing one.
	 */
	public Session getSession(
		boolean readWrite
	) throws CryptokiException {
		LOG.debug("getSession(): starting (" + readWrite + ")");
		Session ret = this.token.openSession(readWrite);
		LOG.debug("getSession(): returning :" + ret);
		return ret;
	}
	
	public Token getToken(
	) {
		return this.token;
	}

	public TokenInformation getTokenInfo(
	) {
		return this.tokenInfo;
	}

	/**
	 * Nests the token information one tab deeper than its own fields so the output shows the
	 * hierarchy.
	 */
	public void toString(
		StringBuffer buffer,
		String tab
	) {
		buffer.append("\n" + tab + "[TokenContext\n");
		buffer.append(tab + "\ttoken:" + this.token + "\n");
		buffer.append(tab + "\ttokenInfo:");
		this.tokenInfo.toString(buffer, tab + "\t\t");
		buffer.append("\n" + tab + "\tmechanisms:" + this.mechanismSet);
		buffer.append("\n" + tab + "]");
	}
	
	public String toString(
	) {
		StringBuffer sb = new StringBuffer();
		this.toString(sb, "");
		return sb.toString();
	}
}
