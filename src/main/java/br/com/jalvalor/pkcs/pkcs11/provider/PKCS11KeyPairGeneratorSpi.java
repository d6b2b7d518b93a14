/*
 * Generates key pairs on a PKCS#11 token through a per-algorithm strategy and wraps the new token
 * objects as JCA keys. Either initialize method must run before generateKeyPair, because both go
 * through createParams, which fills the params and template fields that generation reads.
 * createParams checks the key size against the token's mechanism limit, builds the private and
 * public creation templates, and lets the strategy encode the mechanism parameters.
 * generateKeyPair then opens a session from the shared context, calls the generation function, and
 * looks up both resulting handles in the token's object store.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.StructuredKeyPairGeneratorSpi;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.GenerateKeyPairResult;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.MechanismInformation;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttributeMap;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.ObjectStore;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PrivateKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PublicKeyObject;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Session;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.log4j.Category;

public class PKCS11KeyPairGeneratorSpi extends StructuredKeyPairGeneratorSpi {
	private static final Category cat = Category.getInstance(PKCS11KeyPairGeneratorSpi.class.getName());

	private TokenContext context;

	private KeyPairGeneratorStrategy strategy;
	
	/**
	 * Mechanism parameter bytes produced by the strategy in createParams and passed unchanged to
	 * the generation call.
	 */
	private byte[] params;
	
	/**
	 * Creation templates built by createParams from the spec's attribute objects, and read by
	 * generateKeyPair only after an initialize call.
	 */
	private TemplateAttributeMap privMap;
	private TemplateAttributeMap pubMap;

	public PKCS11KeyPairGeneratorSpi(TokenContext context, KeyPairGeneratorStrategy strategy) {
		this.strategy = strategy;
		this.context = context;
	}

	/**
	 * Takes the strategy from this engine's registered information and the token context from its
	 * provider; the license check runs before either is read.
	 */
	public PKCS11KeyPairGeneratorSpi() {
		License.checkSDKJava();
		
		PKCS11KeyPairGeneratorEngineInfo einfo = (PKCS11KeyPairGeneratorEngineInfo) this.getEngineInformation();
		this.strategy = einfo.getKeyPairGeneratorStrategy();
		PKCS11Provider prov = (PKCS11Provider) this.getProvider();
		this.context = prov.getTokenContext();
	}

	/**
	 * Uses newly built default attribute sets and ignores random; the checked exception from
	 * createParams is rethrown as KeyPairGeneratorException, which this signature allows only
	 * because that type is unchecked.
	 */
	public void initialize(int keysize, SecureRandom random) {
		try {
			createParams(new PKCS11KeyPairGenSpec(keysize, new PublicKeyAttributes(), new PrivateKeyAttributes()));
		}
		catch (InvalidAlgorithmParameterException e) {
			cat.error("Error creating key pair",e);
			throw new KeyPairGeneratorException("Error creating key pair:" + e.getMessage());
		}
	}

	public void initialize(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException {
		PKCS11KeyPairGenSpec spec;
		
		// Any other spec is wrapped with new default attribute sets, so all later steps see a
		// PKCS11KeyPairGenSpec.
		if(params instanceof PKCS11KeyPairGenSpec) {
			spec = (PKCS11KeyPairGenSpec) params;
		}else {
			spec = new PKCS11KeyPairGenSpec(params, new PublicKeyAttributes(), new PrivateKeyAttributes());
		}
		
		createParams(spec);
	}

	private void createParams(PKCS11KeyPairGenSpec spec) throws InvalidAlgorithmParameterException {
		MechanismType mec = this.strategy.getMechanism();		
		
		//Ajeita o tamanho da chave, se necessário!
		Token token = context.getToken();
		MechanismInformation mecInfo = null;
		// A failed query leaves mecInfo null, so the size check below is skipped and the requested
		// size is kept.
		try {
			mecInfo = token.getMechanismInfo(mec);
		}catch (CryptokiException e) {
			//Se não conseguiu pegar a informação de tamanho podemos seguir adiante!
		}
		if(mecInfo != null) {
			int maxKeySize = mecInfo.getMaxKeySize();
			// Example: with a token maximum of 2048 and a requested 4096, an adjustable spec is
			// replaced by a 2048 spec that keeps the same attribute sets; a non-adjustable spec is
			// rejected.
			if(maxKeySize<spec.getKeySize()) {
				if(spec.isKeySizeAdjustable()) {
					PKCS11KeyPairGenSpec newSpec = new PKCS11KeyPairGenSpec(maxKeySize, spec.getPubKeyAttributes(), spec.getPrivKeyAttributes());				
					spec = newSpec;
				}else {
					throw new InvalidAlgorithmParameterException("The key's length supplied is bigger than the supported by the token");
				}
			}
		}
		
		privMap = spec.getPrivKeyAttributes().getCreationTemplateMap();
		pubMap = spec.getPubKeyAttributes().getCreationTemplateMap();
		
		
		CryptokiFunctions func = context.getFunctions();
		// Both maps are set before this call because the strategy receives them together with the
		// token functions.
		if(spec.hasSubParams()) {
			params = strategy.createParams(spec.getSubParams(),privMap,pubMap,func);
		}else {
			params = strategy.createParams(spec.getKeySize(),privMap,pubMap,func);
		}
	}

	public KeyPair generateKeyPair() {
		CryptokiFunctions func = context.getFunctions();
		
		Session session;
		
		try {
			// A session failure is logged and rethrown as KeyPairGeneratorException.
			session=context.getSession(true);
		}catch(CryptokiException e) {
			cat.error("Error generating key pair",e);
			throw new KeyPairGeneratorException("Error generating key pair:" + e,e);
		}
		
		MechanismType mec=strategy.getMechanism();
		
		GenerateKeyPairResult res = func.generateKeyPair(
			session.getHandle(),
			mec,
			params,
			pubMap.getTemplateAttributes(),
			privMap.getTemplateAttributes()
		);
		// The session is closed before the result is checked, so it is released on both success
		// and error returns.
		session.close();
		
		// Any nonzero return value counts as failure, since PKCS#11 reports success as zero.
		if(res.getResult().getValue()!=0)
			throw new KeyPairGeneratorException("Error creating key pair :"  +res.getResult());
				
		Handle pubHandle = res.getPublicKeyHandle();
		Handle privHandle = res.getPrivateKeyHandle();
		
		// Handles are resolved through the token's object store after the session is closed.
		PublicKeyObject pubObj = getPublicKeyObject(pubHandle);
		PrivateKeyObject privObj = getPrivateKeyObject(privHandle);
		
		PublicKey pubKey = new PKCS11PublicKey(strategy.getAlgorithm(),pubObj);
		PrivateKey privKey = new PKCS11PrivateKey(strategy.getAlgorithm(),privObj);
				
		return new KeyPair(pubKey,privKey); 
	}
	
	/**
	 * Casts the stored object to the expected key type and turns a lookup failure into
	 * KeyPairGeneratorException.
	 */
	private PublicKeyObject getPublicKeyObject(Handle handle) throws KeyPairGeneratorException {
		Token token = context.getToken();
		ObjectStore store = token.getObjectStore();
		try {
			return (PublicKeyObject) store.getByHandle(handle);
		}catch(CryptokiException e) {
			throw new KeyPairGeneratorException("Error retrieving public key",e); 
		}
	}
	private PrivateKeyObject getPrivateKeyObject(Handle handle) throws KeyPairGeneratorException{
		Token token = context.getToken();
		ObjectStore store = token.getObjectStore();
		try {
			return (PrivateKeyObject) store.getByHandle(handle);
		}catch(CryptokiException e) {
			throw new KeyPairGeneratorException("Error retrieving public key",e); 
		}
	}
}
