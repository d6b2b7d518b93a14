/*
 * Holds a parameter spec that names a message digest algorithm and a MAC algorithm, with optional
 * MAC parameters, for a MAC whose key is derived from another key. A static registry maps MAC
 * algorithm names to parameter spec classes. This lets init turn generic AlgorithmParameters into
 * a typed spec. Subclasses supply getSpec, the key size and the OIDs. Each init overload rewrites
 * all three fields, so calling one again replaces any earlier setup.
 */
package br.com.jalvalor.j128;

import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractComposedMacAlgorithmParameterSpec implements
		AlgorithmParameterSpec, Cloneable {


	/**
	 * The registry is shared by every instance; registering the same name again replaces its
	 * class.
	 */
	private static Map macSpecs = new HashMap();


	public static void registerMacSpec(String macAlgorithm, Class specClass )
	{
		// Must run for a MAC name before any init with AlgorithmParameters uses that name, or
		// getMacSpec throws NoSuchAlgorithmException.
		macSpecs.put( macAlgorithm, specClass );
	}

	private String                     messageDigestAlgorithm;

	private String                     macAlgorithm;

	private AlgorithmParameterSpec     macAlgorithmParameterSpec;

	/**
	 * Leaves all fields null until an init overload runs; toString reports that state as
	 * "algorithms not specified".
	 */
	public AbstractComposedMacAlgorithmParameterSpec()
	{
	}

	public AbstractComposedMacAlgorithmParameterSpec(
			String messageDigestAlgorithm, String macAlgorithm)
	{
		init( messageDigestAlgorithm, macAlgorithm);
	}

	public AbstractComposedMacAlgorithmParameterSpec(
						String messageDigestAlgorithm, String macAlgorithm,
					    AlgorithmParameterSpec macAlgorithmParameterSpec)
	{
		init( messageDigestAlgorithm, macAlgorithm, macAlgorithmParameterSpec);
	}

	void init(	String messageDigestAlgorithm, String macAlgorithm)
	{
		if( messageDigestAlgorithm == null)
			throw new IllegalArgumentException("messageDigestAlgorithm cannot be null" );

		if( macAlgorithm == null)
			throw new IllegalArgumentException("macAlgorithm cannot be null" );

		this.messageDigestAlgorithm = messageDigestAlgorithm;
		this.macAlgorithm           = macAlgorithm;
		 // Clears any spec from an earlier init, so the MAC engine later initialises its Mac with
		 // the key alone.
		 macAlgorithmParameterSpec  = null;
	}

	void init(	String messageDigestAlgorithm, String macAlgorithm,
				AlgorithmParameterSpec macAlgorithmParameterSpec)
	{
		if( messageDigestAlgorithm == null)
			throw new IllegalArgumentException("messageDigestAlgorithm cannot be null" );

		if( macAlgorithm == null)
			throw new IllegalArgumentException("macAlgorithm cannot be null" );

		if( macAlgorithmParameterSpec == null)
			throw new IllegalArgumentException("macAlgorithmParameterSpec cannot be null" );

		this.messageDigestAlgorithm = messageDigestAlgorithm;
		this.macAlgorithm           = macAlgorithm;
		this.macAlgorithmParameterSpec  = macAlgorithmParameterSpec;
	}



	void init(	String messageDigestAlgorithm,
				String macAlgorithm,
				AlgorithmParameters  macAlgorithmParameters)
	throws 	NoSuchAlgorithmException,
			InvalidParameterSpecException
	{
		if( messageDigestAlgorithm == null)
			throw new IllegalArgumentException("messageDigestAlgorithm cannot be null" );

		if( macAlgorithm == null)
			throw new IllegalArgumentException("macAlgorithm cannot be null" );

		if( macAlgorithmParameters == null)
			throw new IllegalArgumentException("macAlgorithmParametersSpec cannot be null" );


		this.messageDigestAlgorithm  = messageDigestAlgorithm;
		this.macAlgorithm            = macAlgorithm;
		// The two names are assigned before the conversion, so if getMacSpec throws, they already
		// hold the new values while the spec field keeps its old one.
		this.macAlgorithmParameterSpec   = getMacSpec( macAlgorithmParameters, macAlgorithm);

	}

	private static AlgorithmParameterSpec  getMacSpec(
							AlgorithmParameters  macAlgorithmParameters,
							String macAlgorithm)
	throws NoSuchAlgorithmException, InvalidParameterSpecException
	{
		Class specClass = (Class)macSpecs.get( macAlgorithm);

		if( specClass == null)
			throw new NoSuchAlgorithmException("No Spec class found for mac algorithm :\"" + macAlgorithm + "\"" );

		// getParameterSpec throws InvalidParameterSpecException if the parameters cannot be
		// converted to the registered class.
		return macAlgorithmParameters.getParameterSpec( specClass);
	}

	/**
	 * Message digest algorithm used for key derivation.
	 */
	public String getMessageDigestAlgorithm()
	{
		return messageDigestAlgorithm;
	}

	/**
	 * MAC algorithm.
	 */
	public String getMacAlgorithm()
	{
		return macAlgorithm;
	}

	/**
	 * MAC algorithm initialization parameters.
	 */
	public AlgorithmParameterSpec getMacAlgorithmParameterSpec()
	{
		return macAlgorithmParameterSpec;
	}

	public static String toHex(byte[] b)
	{
		if (b == null) {
			return "[null]";
		}

		// The capacity fits the output exactly: two digits per byte, n-1 spaces and two brackets;
		// e.g. {0x0A, 0xFF} gives "[0a ff]", seven characters.
		StringBuffer sb = new StringBuffer(1 + b.length * 3);

		sb.append('[');
		for (int i = 0; i < b.length; i++) {
			int value = b[i] & 0xFF;
			String hex = Integer.toHexString(value);

			if (i > 0) {
				sb.append(' ');
			}

			// Integer.toHexString drops leading zeros, so single-digit values are padded to keep
			// two digits per byte.
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		sb.append(']');

		return sb.toString();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append( "PBMacAlgorithmParameterSpec:\n" );

		// A null digest name means no init has completed, because every init rejects null names
		// before assigning any field.
		if( messageDigestAlgorithm != null) 
		{
			sb.append("\tmessageDigestAlgorithm:" + messageDigestAlgorithm + "\n");
			sb.append("\tmacAlgorithm:" + macAlgorithm + "\n");			
			
			if( macAlgorithmParameterSpec != null) 
			{
				sb.append("\t\tmacAlgorithmParameterSpec:" + macAlgorithmParameterSpec + "\n");
			}
			else {
				sb.append("\t\tmacAlgorithmParameterSpec not specified\n");
			}
		}
		else
		{
			sb.append("\talgorithms not specified\n");
		}

		return sb.toString();
	}




	/**
	 * The MAC engine calls this on the spec it receives; the returned spec, not the caller's,
	 * supplies the algorithms, key size and MAC parameters.
	 */
	public abstract AbstractComposedMacAlgorithmParameterSpec getSpec()
	throws NoSuchAlgorithmException;





	public abstract int getKeySize();

	public abstract String getAlgorithm();

	public abstract String getMessageDigestOid();

	public abstract String getMacOid();


}
