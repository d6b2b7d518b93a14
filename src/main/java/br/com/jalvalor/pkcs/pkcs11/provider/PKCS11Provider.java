/*
 * Builds one JCA provider for a single PKCS#11 slot. The constructor opens a TokenContext for the
 * slot, asks EngineInformations for the engines that match the token's mechanism set, adds them,
 * and then calls update. The provider name is "pkcs11-" plus the library name and slot id, so
 * providers for different slots get different names. A static default-provider name is kept apart
 * from any instance.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.j128.provider.DefaultProviderInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.license.License;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Cryptoki;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Slot;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.Token;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.TokenNotPresentException;

import org.apache.log4j.Category;

public class PKCS11Provider extends StructuredProvider
{
	private static final Category LOG = Category.getInstance(PKCS11Provider.class.getName());	
	private final TokenContext tokenContext;
	private static String defaultProvider;

	/**
	 * Joins the library name and slot id with a dash; for example, library "lib" and slot id 2
	 * give "lib-2".
	 */
	private static String getSlotDescription(Slot slot)
	{
		Cryptoki ckLib = slot.getLib();
		return ckLib.getLibName()+"-"+slot.getSlotId().getId();
	}
	
	public PKCS11Provider(Slot slot) throws PKCS11ProviderException
	{
		super(new DefaultProviderInformation("pkcs11-"+getSlotDescription(slot),
											 1.1d,
											 "PKCS11 Provider"));
		License.checkSDKJava();
		// Cryptoki failures are logged and rethrown with the cause nested, while a missing token
		// is rethrown with only the slot in the message.
		try{
			tokenContext = new TokenContext(slot);
		}catch(CryptokiException ex){
			LOG.error("Error creating token context",ex);
			throw new PKCS11ProviderException("Error retrieving token information",ex);
		}catch(TokenNotPresentException ex){
			throw new PKCS11ProviderException("Token not present at specified slot:"+slot);
		}
		
		EngineInformation[] infos = EngineInformations.getEngines(tokenContext.getMechanismSet());
		// Engines are added before update() is called, and the engine count is logged after.
		addEngines(infos);
		update();
		LOG.info("registered ("+getName()+") : "+infos.length+" engines ");
	}
	
	public PKCS11Provider(Token token) throws PKCS11ProviderException
	{
		this(token.getSlot());
	}
	
	public TokenContext getTokenContext()
	{
		return tokenContext;
	}
	
	public static String getDefaultProvider()
	{
		return defaultProvider;
	}
	
	public static void setDefaultProvider(String def)
	{
		PKCS11Provider.defaultProvider = def;
	}
	
}
