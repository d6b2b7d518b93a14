/*
 * Adds and checks PKCS-style padding in which every pad byte holds the pad count. fillPadding
 * writes that count into each position it fills. removePadding reads the count from the last byte,
 * checks that that many trailing bytes all equal it, and returns the unpadded length.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.misc.Tools;

import org.apache.log4j.Category;

public class PKCSPadStrategy implements PaddingStrategy {
    private static final Category logger;

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.PaddingStrategy#fillPadding(byte[],
	 *      int, int, int)
	 */
	public void fillPadding(byte[] block, int paddingStart, int valueStart,
			int valueEnd) {
		// Example: valueStart 12 and valueEnd 16 write 4 into block[paddingStart+12] through
		// block[paddingStart+15]; the cast keeps only the low eight bits of the count.
		byte padBytes=(byte)(valueEnd-valueStart);
		
		for(int p=valueStart;p<valueEnd;p++) {
			block[paddingStart+p]=padBytes;
		}
		
        logger.debug("filled padding on :"+Tools.toHex(block,paddingStart,valueEnd));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.PaddingStrategy#removePadding(byte[],
	 *      int, int)
	 */
	public int removePadding(byte[] data, int offset, int len) throws PaddingException {
        logger.info("removing padding from "+len+" bytes");
		// The last byte is read as unsigned, 0 to 255, and a count above len is rejected. Example:
		// len 16 ending in four 0x04 bytes returns 12.
		int blockLen=((int)data[offset+len-1]) & 0xff;
		if(blockLen>len) {
			throw new PaddingException("Invalid PKCS padding");
		}
		int padStart=offset+len-blockLen;
		for(int i=0;i<blockLen;i++) {
			if((data[padStart+i]&0xff) != blockLen) {
				throw new PaddingException("Invalid PKCS padding");
			}
		}
		// ok we're fine
		return len-blockLen;
	}
    static
    {
        // Resolves the class by name on first load, caches it in loggerClass and creates the log4j
        // category from its name.
        Class kclass = PKCSPadStrategy.loggerClass;
        if(kclass == null)
            try
            {
                kclass = Class.forName("br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCSPadStrategy");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        PKCSPadStrategy.loggerClass = kclass;
        logger = Category.getInstance(kclass.getName());
    }

    static Class loggerClass;

}
