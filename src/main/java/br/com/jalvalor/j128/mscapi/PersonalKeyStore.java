package br.com.jalvalor.j128.mscapi;

/**
 * A Java {@link KeyStore} wrapper for the Windows KeyStore "MY".
 */
public class PersonalKeyStore extends MSCAPIKeyStore
{
	public PersonalKeyStore()
	{
		super("MY");
		JMSCAPILib.loadLib();
	}
}
