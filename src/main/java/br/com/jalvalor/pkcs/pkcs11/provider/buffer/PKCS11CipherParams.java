/*
 * Immutable bundle of everything a token cipher operation needs: function table, session,
 * mechanism, mechanism parameter bytes, key handle and a javax.crypto.Cipher mode constant. Cipher
 * consumers read it on every init, update and final call, so each step of an operation runs on the
 * same session and key. The params array is stored as passed, not copied.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;

public class PKCS11CipherParams {
	

	private final CryptokiFunctions functions;
	private final SessionHandle session;
	private final MechanismType mechanism;
	private final byte[] params;
	private final Handle key;
	private final int mode;
	
	public PKCS11CipherParams(CryptokiFunctions functions_, SessionHandle session_,
			                  MechanismType mech, byte[] params_, Handle key_, int mode_){
		super();
		this.functions = functions_;
		this.session = session_;
		this.mechanism = mech;
		this.params = params_;
		this.key = key_;   
		this.mode = mode_;
	}

	public CryptokiFunctions getFunctions() {
		return functions;
	}

	public SessionHandle getSession() {
		return session;
	}

	public MechanismType getMechanism() {
		return mechanism;
	}

	public byte[] getParams() {
		return params;
	}

	public Handle getKey() {
		return key;
	}

	public int getMode() {
		return mode;
	}
	
}
