/*
 * Describes a MAC built from a message digest algorithm name, a MAC algorithm name and an optional
 * parameter spec for that MAC. Each init overload checks its arguments for null and sets all three
 * fields together; the two-name form leaves the parameter spec null. The AlgorithmParameters form
 * resolves the spec through a static registry, filled by registerMacSpec, that maps MAC names to
 * spec classes. Subclasses supply the concrete spec, key size, algorithm name and OIDs.
 */
package br.com.jalvalor.j128;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Map;

/**
 * Specification for a MAC algorithm composed of a message digest algorithm and a MAC algorithm.
 */
public abstract class AbstractComposedMacAlgorithmParameterSpec implements
		AlgorithmParameterSpec, Cloneable 
{
	private String messageDigestAlgorithm; // the digest algorithm
	private String macAlgorithm; // the mac algorithm
	private AlgorithmParameterSpec macAlgorithmParameterSpec; // the spec used for the mac algorithm

	// mac algorithm name -> parameter spec class
	private static Map macSpecClasses = new HashMap();

	
	/**
	 * The registry is shared by every instance, and a later registration for the same MAC name
	 * replaces the earlier class.
	 */
	public static void registerMacSpec(String macAlgorithm, Class specClass) {
		macSpecClasses.put(macAlgorithm, specClass);
	}

	
	/**
	 * Leaves all fields null, so toString reports that no algorithms are specified.
	 */
	public AbstractComposedMacAlgorithmParameterSpec() {
	}

	public AbstractComposedMacAlgorithmParameterSpec(
			String messageDigestAlgorithm, 
			String macAlgorithm) 
	{
		init(messageDigestAlgorithm, macAlgorithm);
	}
	
	/**
	 * Clears any earlier parameter spec, so the composed MAC is later initialised with its key
	 * alone.
	 */
	void init(
			String messageDigestAlgorithm, 
			String macAlgorithm) 
	{
		if (messageDigestAlgorithm == null)
			throw new IllegalArgumentException("messageDigestAlgorithm cannot be null");
		if (macAlgorithm == null)
			throw new IllegalArgumentException("macAlgorithm cannot be null");

		this.messageDigestAlgorithm = messageDigestAlgorithm;
		this.macAlgorithm = macAlgorithm;
		this.macAlgorithmParameterSpec = null;
	}

	public AbstractComposedMacAlgorithmParameterSpec(
			String messageDigestAlgorithm, 
			String macAlgorithm, 
			AlgorithmParameterSpec macAlgorithmParameterSpec) 
	{
		init(messageDigestAlgorithm, macAlgorithm, macAlgorithmParameterSpec);
	}

	void init(
			String messageDigestAlgorithm, 
			String macAlgorithm, 
			AlgorithmParameterSpec macAlgorithmParameterSpec) 
	{
		if (messageDigestAlgorithm == null)
			throw new IllegalArgumentException("messageDigestAlgorithm cannot be null");
		if (macAlgorithm == null)
			throw new IllegalArgumentException("macAlgorithm cannot be null");
		if (macAlgorithmParameterSpec == null)
			throw new IllegalArgumentException("macAlgorithmParameterSpec cannot be null");

		this.messageDigestAlgorithm = messageDigestAlgorithm;
		this.macAlgorithm = macAlgorithm;
		this.macAlgorithmParameterSpec = macAlgorithmParameterSpec;
	}

	void init(String messageDigestAlgorithm, String macAlgorithm,
			AlgorithmParameters params) throws NoSuchAlgorithmException,
			InvalidParameterSpecException {

		if (messageDigestAlgorithm == null)
			throw new IllegalArgumentException("messageDigestAlgorithm cannot be null");
		if (macAlgorithm == null)
			throw new IllegalArgumentException("macAlgorithm cannot be null");
		if (params == null)
			throw new IllegalArgumentException("macAlgorithmParametersSpec cannot be null");

		this.messageDigestAlgorithm = messageDigestAlgorithm;
		this.macAlgorithm = macAlgorithm;
		this.macAlgorithmParameterSpec = lookupParameterSpec(params, macAlgorithm);
	}

	private static AlgorithmParameterSpec lookupParameterSpec(
			AlgorithmParameters params, String macAlgorithm)
			throws NoSuchAlgorithmException, InvalidParameterSpecException {
		// An unregistered MAC name gives null here and is reported as NoSuchAlgorithmException.
		Class c = (Class) macSpecClasses.get(macAlgorithm);

		if (c == null) {
			throw new NoSuchAlgorithmException("No Spec class found for mac algorithm :\""
					+ macAlgorithm + "\"");
		}

		// The parameters are converted to the registered class, and InvalidParameterSpecException
		// is thrown if they cannot produce that type.
		return params.getParameterSpec(c);
	}

	public String getMessageDigestAlgorithm() {
		return messageDigestAlgorithm;

	}

	public String getMacAlgorithm() {
		return macAlgorithm;
	}

	public AlgorithmParameterSpec getMacAlgorithmParameterSpec() {
		return macAlgorithmParameterSpec;
	}

	/**
	 * Formats bytes as two-digit lowercase hex, separated by spaces and wrapped in brackets:
	 * {0x0A, (byte)0xFF} gives "[0a ff]", null gives "[null]" and an empty array gives "[]".
	 */
	public static String toHex(byte[] bytes) {
		if (bytes == null)
			return "[null]";

		// For n bytes the output holds 2n digits, n-1 spaces and 2 brackets, which is 3n+1
		// characters.
		StringBuffer buffer = new StringBuffer(1 + 3 * bytes.length);

		buffer.append('[');

		for (int b = 0; b < bytes.length; b++) {
			// Masking with 0xFF maps negative bytes to 0-255, so (byte)0xFF prints as ff rather
			// than ffffffff.
			String hex = Integer.toHexString((int) bytes[b] & 0xFF);

			if (b > 0) {
				buffer.append(' ');
			}

			// toHexString drops the leading zero, so 0x0A would otherwise print as a.
			if (hex.length() == 1) {
				buffer.append('0');
			}

			buffer.append(hex);
		}

		buffer.append(']');

		return buffer.toString();
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("PBMacAlgorithmParameterSpec:\n");

		// A null digest name means no init has run, because every init rejects null names.
		if (messageDigestAlgorithm != null) {
			buffer.append("\tmessageDigestAlgorithm:" + messageDigestAlgorithm
					+ "\n");
			buffer.append("\tmacAlgorithm:" + macAlgorithm + "\n");

			if (macAlgorithmParameterSpec != null) {
				buffer.append("\t\tmacAlgorithmParameterSpec:"
						+ macAlgorithmParameterSpec + "\n");
			} else {
				buffer
						.append("\t\tmacAlgorithmParameterSpec not specified\n");
			}
		} else {
			buffer.append("\talgorithms not specified\n");
		}

		return buffer.toString();
	}

	/**
	 * Called by AbstractComposedMacSpi.engineInit; the returned spec, not this object, supplies
	 * the digest, the MAC, the key size and the MAC parameters.
	 */
	public abstract AbstractComposedMacAlgorithmParameterSpec getSpec() throws NoSuchAlgorithmException;
	/**
	 * Length in bytes that AbstractComposedMacSpi stretches or truncates the base key to.
	 */
	public abstract int getKeySize();
	public abstract String getAlgorithm();
	public abstract String getMessageDigestOid();
	public abstract String getMacOid();
}
