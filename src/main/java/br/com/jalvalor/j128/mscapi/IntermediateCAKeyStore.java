package br.com.jalvalor.j128.mscapi;

/**
 * <p>The MS Intermediate Certification Authorities KeyStore. A KeyStore to access one of the Windows Certstores: The Intermediate Certification Authorities store.
Only Certificates (no keys) can be accessed with this Keystore Implementation. In order to activate this particular implementation, the Provider "J128MSCAPI" has to be used. In order to create a KeyStore of this type, call java.security.KeyStore.getInstance (&quot;IntermediateCA&quot;). There is no KeyStore-file, sourcing the data necessary to provide the desired type of access.</p>
 *
 */
public class IntermediateCAKeyStore extends MSCAPIKeyStore {

    /**
     * Constructor of the class.
     */
    public IntermediateCAKeyStore() {
        super("CA");
        JMSCAPILib.loadLib();
    }
}
