package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredProvider;

/**
 * <p>J128 CryptoApi wiht MS CAPI, a Structured Provider for J128 library using
 * MSCAPI library:
 * <ul>
 * <li>Support to signatures: MD2withRSA, MD5withRSA and SHA1withRSA;</li>
 * <li>Windows KeyStores: Personal, OtherPeople, RootCA and IntermediateCA.</li>
 * </ul>
 * This provider is for Microsoft Windows operating systems.</p>
 *
 */

public class J128MSCAPI extends StructuredProvider {

    private static final long serialVersionUID = 1L;
    public static final String NAME = "J128MSCAPI";
    static Class rsaCipherSpiClass;
    static Class personalKeyStoreClass;
    static Class otherPeopleKeyStoreClass;
    static Class rootCAKeyStoreClass;
    static Class intermediateCAKeyStoreClass;
  
    private static final EngineInformation[][] engines = {
            { new DefaultEngineInformation(class$br$com$esec$j128$mscapi$RSACipherSpi(), new EngineNameSpec("RSA", new String[0], new String[]{ "1.2.840.113549.1.1.1" }))
            , new DefaultEngineInformation(class$br$com$esec$j128$mscapi$PersonalKeyStore(), new EngineNameSpec("Personal", new String[0], new String[0]))
            , new DefaultEngineInformation(class$br$com$esec$j128$mscapi$OtherPeopleKeyStore(), new EngineNameSpec("OtherPeople", new String[0], new String[0]))
            , new DefaultEngineInformation(class$br$com$esec$j128$mscapi$RootCAKeyStore(), new EngineNameSpec("RootCA", new String[0], new String[0]))
            , new DefaultEngineInformation(class$br$com$esec$j128$mscapi$IntermediateCAKeyStore(), new EngineNameSpec("IntermediateCA", new String[0], new String[0]))
            },
            RSASignatureSpi.getEngineInformations()
    };
    
    // constructor of J128MSCAPI class
    public J128MSCAPI() {
        super(new DefaultProviderInformation(NAME, 1.0, "J128MSCAPI (RSA, SHA1withRSA, MD5withRSA, MD2withRSA, Windows KeyStore: Personal, " + 
	      "IntermediateCA, RootCA implementations for encipherment; key; keystore; signature)"));
        int i = 0;
        // add the engine service provider interface implementations
        for(; i < engines.length; i++)
            addEngines(engines[i]);
    
        update();
    }
    
    // method used to get a class object associated with the interface (class) with the given string name
    static Class class$br$com$esec$j128$mscapi$RSACipherSpi() {
        Class class1;
        if((class1 = rsaCipherSpiClass) == null)
            try {
                rsaCipherSpiClass = class1 = Class.forName("br.com.jalvalor.j128.mscapi.RSACipherSpi");
            }
            catch(ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        return class1;
    }
    
    // method used to get a class object associated with the interface (class) with the given string name
    static Class class$br$com$esec$j128$mscapi$PersonalKeyStore() {
        Class class1;
        if((class1 = personalKeyStoreClass) == null)
            try {
                personalKeyStoreClass = class1 = Class.forName("br.com.jalvalor.j128.mscapi.PersonalKeyStore");
            }
            catch(ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        return class1;
    }

    // method used to get a class object associated with the interface (class) with the given string name
    static Class class$br$com$esec$j128$mscapi$OtherPeopleKeyStore() {
        Class class1;
        if((class1 = otherPeopleKeyStoreClass) == null)
            try {
                otherPeopleKeyStoreClass = class1 = Class.forName("br.com.jalvalor.j128.mscapi.OtherPeopleKeyStore");
            }
            catch(ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        return class1;
    }

    // method used to get a class object associated with the interface (class) with the given string name
    static Class class$br$com$esec$j128$mscapi$RootCAKeyStore() {
        Class class1;
        if((class1 = rootCAKeyStoreClass) == null)
            try {
                rootCAKeyStoreClass = class1 = Class.forName("br.com.jalvalor.j128.mscapi.RootCAKeyStore");
            }
            catch(ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        return class1;
    }

    // method used to get a class object associated with the interface (class) with the given string name
    static Class class$br$com$esec$j128$mscapi$IntermediateCAKeyStore() {
        Class class1;
        if((class1 = intermediateCAKeyStoreClass) == null)
            try {
                intermediateCAKeyStoreClass = class1 = Class.forName("br.com.jalvalor.j128.mscapi.IntermediateCAKeyStore");
            }
            catch(ClassNotFoundException classnotfoundexception) {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        return class1;
    }
}
