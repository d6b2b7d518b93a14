/*
 * Maps a digest name and a MAC name to a concrete parameter-spec class, and builds a configured
 * instance of that class on request. The static table is keyed by "digest/MAC" (for example
 * "SHA1/HMACwithSHA1") and is filled by the static block and the register methods. getSpec reads
 * this object's digest and MAC names, looks up the class, creates it with its no-argument
 * constructor and copies the names and any MAC parameter spec into it through init. clone depends
 * on that lookup, so the pair must be registered first.
 */
package br.com.jalvalor.j128;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Class implementing algorithm parameterscpecification for generic DH parameter generator 
 *
 */
public class DHMacParameterSpec extends AbstractComposedMacAlgorithmParameterSpec implements Cloneable{
	// register macs and their parameters
	private static Map specMap = new HashMap();
	static{
		// DigestAlgorithm+"/"+MacAlgorithm =====> Class extending DHMacParameterSpec 
		register("SHA1", "HMACwithSHA1", new DHMacSHA1WithHMACWithSHA1Spec().getClass()); 
	}
	
	/**
	 * register supported parameters by name
	 * @param digestName
	 * @param macAlgName
	 * @param c
	 */
	public static void register(String digestName, String macAlgName, Class c){
		// Registering the same digest and MAC pair again replaces the earlier class.
		specMap.put(digestName+"/"+macAlgName, c);
	}
	
	/**
	 * register a supported parameters by name
	 * @param digestName
	 * @param macAlgName
	 * @param c
	 * @param macSpecClass
	 */
	public static void registerWithSpec(String digestName, String macAlgName, Class c,Class macSpecClass){
		specMap.put(digestName+"/"+macAlgName, c);
		// Besides the class mapping, this also hands the MAC spec class to registerMacSpec under
		// the MAC name alone.
		registerMacSpec(macAlgName, macSpecClass);
	}
	
	public DHMacParameterSpec() {
		super();
	}

	public DHMacParameterSpec(String messageDigestAlgorithm,
			String macAlgorithm) {
		super(messageDigestAlgorithm, macAlgorithm);
	}

	public DHMacParameterSpec(String messageDigestAlgorithm,
				String macAlgorithm, AlgorithmParameterSpec macAlgorithmParameterSpec) {
		super(messageDigestAlgorithm, macAlgorithm, macAlgorithmParameterSpec);
	}

	public AbstractComposedMacAlgorithmParameterSpec getSpec()throws NoSuchAlgorithmException{
		String key = getMessageDigestAlgorithm()+"/"+getMacAlgorithm();
		Class c = (Class)specMap.get(key);
		// An unregistered pair fails here, before any instance is created.
		if (c==null) {throw new NoSuchAlgorithmException("Spec for "+key+" is not present on map");}
		DHMacParameterSpec spec;
		try {
			// The registered class needs an accessible no-argument constructor; otherwise the
			// reflective errors below become NoSuchAlgorithmException.
			spec = (DHMacParameterSpec) c.newInstance();
		} catch (InstantiationException e) {
				throw new NoSuchAlgorithmException("Could not instantiate real spec class:"+c.getName()+" msg:"+e.getMessage());
		}catch (IllegalAccessException e) {
			throw new NoSuchAlgorithmException("Could not instantiate real spec class:"+c.getName()+" msg:"+e.getMessage());
		}
		// A null MAC parameter spec selects the two-argument init.
		if(getMacAlgorithmParameterSpec() !=null)
			spec.init(getMessageDigestAlgorithm(), getMacAlgorithm(),getMacAlgorithmParameterSpec());
		else
			spec.init(getMessageDigestAlgorithm(), getMacAlgorithm());
		return spec;
	}
	
	public int getKeySize() {
		// On this class these getters throw, so usable values come only from the registered class
		// that getSpec returns.
		throw new RuntimeException("This method should be overriden");
	}
	
	public String getAlgorithm() {
		throw new RuntimeException("This method should be overriden");
	}

	public String getMessageDigestOid() {
		throw new RuntimeException("This method should be overriden");
	}

	public String getMacOid() {
		throw new RuntimeException("This method should be overriden");
	}

	/**
	 * Returns a new instance of the registered class, built only from the digest name, MAC name
	 * and MAC parameter spec, and not a field-by-field copy.
	 */
	public  Object clone(){
		try {
			return getSpec();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Error while clonnig spec :"+e.getMessage());
		}
	}
}
