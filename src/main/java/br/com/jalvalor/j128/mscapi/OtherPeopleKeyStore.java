package br.com.jalvalor.j128.mscapi;

/**
 * A Java {@link KeyStore} wrapper for the Windows Address Book KeyStore.
 */
public class OtherPeopleKeyStore extends MSCAPIKeyStore
{

	public OtherPeopleKeyStore()
	{
		super("AddressBook");
		JMSCAPILib.loadLib();
	}

}
