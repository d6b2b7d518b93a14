/*
 * Stores the same five values as PKCS11SignParams, but as a separate type: the function table,
 * session, mechanism, mechanism parameter bytes and key handle. It makes no token calls. It only
 * keeps references that are set once in the constructor and returns them unchanged.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;

/**
 * @invariant true;
 */
public class PKCS11SignRecoverParams {
	private final CryptokiFunctions functions;
	private final SessionHandle session;
	private final MechanismType mechanism;
	private final byte[] params;
	private final Handle key;
	
	public PKCS11SignRecoverParams(/*@ non_null @*/ CryptokiFunctions functions, /*@ non_null @*/ SessionHandle session, /*@ non_null @*/ MechanismType mechanism, 
			/*@ non_null @*/ byte[] params, /*@ non_null @*/ Handle key) {
		this.functions = functions;
		this.session  = session;
		this.mechanism = mechanism;
		// The parameter array is kept by reference, not copied, so a caller that changes it
		// afterwards changes what getParams() returns.
		this.params = params;
		this.key = key;
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}
	/*@ non_null @*/ public CryptokiFunctions getFunctions() {
		return functions;
	}
	/*@ non_null @*/ public SessionHandle getSession() {
		return session;
	}
	/*@ non_null @*/ public MechanismType getMechanism() {
		return mechanism;
	}
	/*@ non_null @*/ public byte[] getParams() {
		return params;
	}
	/*@ non_null @*/ public Handle getKey() {
		return key;
	}
}
