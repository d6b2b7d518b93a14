/*
 * Immutable bundle of the function table, session, mechanism and mechanism parameter bytes for a
 * token digest. PKCS11DigestConsumer reads it on every init, update and final call, so each step
 * runs on the same session.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;

public class PKCS11DigestParams {

    private final CryptokiFunctions functions;
    private final SessionHandle session;
    private final MechanismType mechanism;
    private final byte[] params;
    
    public PKCS11DigestParams(CryptokiFunctions functions_, SessionHandle session_, MechanismType mechanism_, byte[] params_){
        super();
        this.functions = functions_;
        this.session = session_;
        this.mechanism = mechanism_;
        this.params = params_;
    }

    public CryptokiFunctions getFunctions() {
        return functions;
    }

    public SessionHandle getSession() {
        return this.session;
    }

    public MechanismType getMechanism() {
        return mechanism;
    }

    public byte[] getParams() {
        return params;
    }

}
