/*
 * Key store opened on the "ROOT" store name, loading the native library on construction.
 */
package br.com.jalvalor.j128.mscapi;

public class RootCAKeyStore extends MSCAPIKeyStore {

	public RootCAKeyStore() {
		super("ROOT");
		JMSCAPILib.loadLib();
	}

}
