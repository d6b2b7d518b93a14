package br.com.jalvalor.j128.mscapi;

import br.com.jalvalor.util.libs.DownloadLibs;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * <p>Loads the native J128 MSCAPI library.</p>
 *
 * @see MSCAPIKeyStoreSpi
 */
public class JMSCAPILib {

    /**
     * Flag used to indicates whether the native library is loaded.
     */
    private static boolean loaded = false;
    /**
     * Method used to load the native library "jmscapi" from the path given by DownloadLibs.
     * @see         AccessController
     * @see         PrivilegedAction
     * @see         DownloadLibs
     * @throws      UnsatisfiedLinkError thrown if the native library does not exist or can't be loaded
     * @throws      SecurityException thrown if loading the native library is not permitted
     */
    public static void loadLib() {
        if (!loaded) {
        	AccessController.doPrivileged(new PrivilegedAction() {
        		public Object run() {
        			System.load(DownloadLibs.getLibFileName("jmscapi"));
		            loaded = true;
		            return null;
		        }
	        });
        }
    }
}
