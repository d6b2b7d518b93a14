package br.com.jalvalor.j128;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Mac algorithm parameter specification. It means a mix of digest and
 * mac algorithm parameter specifications. Both algorithm names must be
 * supported and registered on map, the name of the 
 * composed algorithm has to be the result of "[digestAlgName]" +"/" + "[macName]".
 * 
 */
public class DHMacParameterSpec extends AbstractComposedMacAlgorithmParameterSpec
		implements Cloneable {
    
    /**
     * Digest algorithm and mac algorithm names mapped to the real 
     * (params specific) spec classes.
     */
	private static Map REGISTRY = new HashMap();

    /**
     * Register the manually known specs.
     */
	static {
		register("SHA1", "HMACwithSHA1", 
		        new DHMacSHA1WithHMACWithSHA1Spec().getClass());
	}

    /**
     * Register the spec class for the digest algorithm and mac algorithm
     * name combination.
     * 
     * @param digestAlgName
     *     The digest algorithm name.
     *     
     * @param macName
     *     The mac algorithm name.
     *     
     * @param cl
     *     The concrete ->REAL<- algorithm parameter specification.
     */
    public static void register(String digestAlgName, String macName, Class cl) {
        REGISTRY.put((digestAlgName+"/"+macName), cl);
    }
    
    /**
     * Register the spec class as in the register( , ,Class) method and
     * register the mac spec class for the mac algorithm name.
     * 
     * @param digestAlgName
     * @param macName
     * @param spec
     * @param macSpec
     */
    public static void registerWithSpec(String digestAlgName, String macName,
            Class spec, Class macSpec) {
        REGISTRY.put((digestAlgName+"/"+macName), spec);
        registerMacSpec(macName, macSpec);
    }

	/**
	 * Constructor.
	 */
	public DHMacParameterSpec() {
	}

	/**
	 * Constructor.
	 * 
	 * @param messageDigestAlgorithm
	 * @param macAlgorithm
	 */
	public DHMacParameterSpec(String messageDigestAlgorithm, String macAlgorithm) {
		super(messageDigestAlgorithm, macAlgorithm);
	}

	/**
	 * Constructor.
	 * 
	 * @param messageDigestAlgorithm
	 * @param macAlgorithm
	 * @param macParams
	 */
	public DHMacParameterSpec(String messageDigestAlgorithm,
			String macAlgorithm, AlgorithmParameterSpec macParams) {
		super(messageDigestAlgorithm, macAlgorithm, macParams);
	}

	/**
     * Return the specific subclass implementation of this abstract.
     * 
     * @return The specialized subclass of ComposedMacAlgorithmParameterSpec.
     * 
	 * @throws NoSuchAlgorithmException
	 *     If the message digest / mac code combination does not have 
     *     subclass associated.
	 */
	public AbstractComposedMacAlgorithmParameterSpec getSpec()
		throws NoSuchAlgorithmException {
		Class c = null;
        String digName = getMessageDigestAlgorithm();
        String macAlgName = getMacAlgorithm();
		c = (Class) REGISTRY.get(digName + "/" + macAlgName);
		if (c == null)
			throw new NoSuchAlgorithmException("Spec for " + digName + "/"
					+ macAlgName + " is not present on map");
        DHMacParameterSpec res = null;
		try {
			res = (DHMacParameterSpec) c.newInstance();
		} catch (InstantiationException e) {
			throw new NoSuchAlgorithmException(
					"Could not instantiate real spec class:" + c.getName() +
					" msg:"+e.getMessage());
		} catch (IllegalAccessException e) {
			throw new NoSuchAlgorithmException(
					"Could not instantiate real spec class:" + c.getName() +
					" msg:"+e.getMessage());
		}

        if (getMacAlgorithmParameterSpec() != null) {
            res.I(getMessageDigestAlgorithm(), getMacAlgorithm(), getMacAlgorithmParameterSpec());
        } else { 
            res.I(getMessageDigestAlgorithm(), getMacAlgorithm());
        }
		return res;
	}

	public int getKeySize() {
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
     * Clones this <code>AlgorithmParameterSpec</code>.
     * <br>
     * Note that this method calls ->getSpec()<- and the
     * returned clone instance will be the registered concrete spec.
     * 
     * @return The ->ready to use<- clone.
     * 
     * @exception RuntimeException 
     *      In the case of a NoSuchAlgorithmException. 
     */
    public Object clone() {
        try {
            return getSpec();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Error while clonnig spec :" +
                    e.getMessage());
        }
     }
}
