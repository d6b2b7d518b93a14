/*
 * Algorithm parameter engine for PBE that holds a PBEParameterSpec and converts it to and from
 * bytes through a PBEParameterValueFactory chosen by this engine's alias. Four factories are
 * registered into a static alias map when the class loads. The same map supplies the engine's
 * advertised names, with "PBM" added. A spec arrives either directly through
 * engineInit(AlgorithmParameterSpec) or by decoding bytes, and engineGetEncoded encodes whatever
 * spec is held.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.j128.provider.DefaultEngineInformation;
import br.com.jalvalor.j128.provider.EngineInformation;
import br.com.jalvalor.j128.provider.EngineNameSpec;
import br.com.jalvalor.j128.provider.StructuredAlgorithmParameterSpi;
import br.com.jalvalor.license.License;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.spec.PBEParameterSpec;

import org.apache.log4j.Category;

public class PBEAlgorithmParameterSpi extends
		StructuredAlgorithmParameterSpi {

	private static final Category log = Category.getInstance(PBEAlgorithmParameterSpi.class.getName());
	
	/**
	 * Shared by all instances; a later factory registering the same alias replaces the earlier
	 * one.
	 */
	private static Map factories = new HashMap();
	
	private static void register(PBEParameterValueFactory factory) {
		Iterator it = factory.getAliasSet().iterator();
		while (it.hasNext()) {
			String nxt = (String)it.next();
			log.debug("registering " + nxt + " -> " + factory.getClass().getName());
			factories.put(nxt,factory);
		}
	}
	
	private static PBEParameterValueFactory findFactory(String alias) {
		return (PBEParameterValueFactory)factories.get(alias);
	}
	
	private static String describeFactories() {
		StringBuffer sb = new StringBuffer();
		Iterator it = factories.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			sb.append("\t" + e.getKey() + ":" + e.getValue() + "\n");
		}
		return sb.toString();
	}
	
	static {
		License.checkSDKJava();
		register(new PBES1ParamsFactory());
		register(new PBKDF2ParamsFactory());
		register(new CMPKDFParamsFactory());
		register(new PKCS12ParamsFactory());
	}
	
	public PBEAlgorithmParameterSpi() {
		License.checkSDKJava();
		// Aliases beginning with "RC2" are refused as soon as an instance is constructed.
		if (this.getAlias().startsWith("RC2")) throw new RuntimeException("Error: invalid alias");
	}
	
	private PBEParameterSpec paramSpec;
	private byte[] encodedParams;

	
	public void engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException {
		License.checkSDKJava();
		if (!(paramSpec instanceof PBEParameterSpec)) {
			throw new InvalidParameterSpecException("Invalid algorithm parameter spec. Must be " + PBEParameterSpec.class.getName() + " (is:" + paramSpec.getClass().getName() + ")");
		} 
		this.paramSpec = (PBEParameterSpec)paramSpec;
	}
	
	
	public void engineInit(byte[] encodedParams) throws IOException {
		// The bytes must be stored before decodeParams runs, because decoding reads this field
		// rather than its own argument.
		this.encodedParams = encodedParams;
		License.checkSDKJava();
		try {
			paramSpec = decodeParams(encodedParams);
		} catch (PBEException e) {
			throw new IOException("Error decoding parameter value:" + e);
		}
	}

	private PBEParameterSpec decodeParams(byte[] encodedParams) throws PBEException {
		String alg = getAlias();
		PBEParameterValueFactory fact = findFactory(alg);
		// When no factory matches the alias, paramSpec is left null instead of failing, so
		// engineGetParameterSpec then returns null.
		if (fact == null) return null;
		return fact.createParams(this.encodedParams,alg);
	}

	public void engineInit(byte[] encodedParams, String format) throws IOException {
		//ignoring format...
		engineInit(encodedParams);
	}

	
	public AlgorithmParameterSpec engineGetParameterSpec(Class cls) throws InvalidParameterSpecException {
		if (paramSpec == null) return null;
		// Accepts any class the held spec is an instance of; for example, PBEParameterSpec.class
		// is accepted while a J128PBEParameterSpec is held, but J128PBEParameterSpec.class is
		// refused while a plain spec is held.
		if (!cls.isAssignableFrom(paramSpec.getClass())) {
			throw new InvalidParameterSpecException("Invalid algorithm parameter spec. Must be " + PBEParameterSpec.class.getName() + " or subclass (is:" + cls.getName() + ")");
		}
		return paramSpec;
	}
	
	public byte[] engineGetEncoded() throws IOException {
		String alg = getAlias();
		PBEParameterValueFactory fact = findFactory(alg);
		// The message lists every registered alias with its factory to show what was available.
		if (fact == null) throw new IOException("No PBE Algorithm parameter factory registered for alg:"+alg+" factories:\n"+describeFactories());
		try {
			return fact.encodeValue(paramSpec);
		} catch (PBEException e) {
			throw new IOException("Error encodign parameter value:" + e);
		}
	}

	public byte[] engineGetEncoded(String type) throws IOException {
		return engineGetEncoded();
	}

	public String engineToString() {
		return paramSpec.toString();
	}

	public static EngineInformation createEngineInformation() {
		// The array is one slot larger than the map: toArray fills the first n slots and nulls
		// slot n, which the line after next overwrites with "PBM".
		String[] names = new String[factories.size()+1];
		factories.keySet().toArray(names);
		names[names.length - 1] = "PBM";
		EngineNameSpec names2 = new EngineNameSpec("PBE",names);
		EngineInformation result = new DefaultEngineInformation(PBEAlgorithmParameterSpi.class,names2);
		log.debug("createEngineInformation():" + result);
		return result;
	}
	
}
