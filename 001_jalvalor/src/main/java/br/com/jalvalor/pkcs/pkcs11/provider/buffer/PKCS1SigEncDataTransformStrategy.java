/*
 * Wraps a digest in a DigestInfo with the configured algorithm OID and NULL parameters, and lays
 * it into a fixed-size block as 00 01, a run of FF bytes, 00, then the encoded DigestInfo,
 * right-aligned to the block end. The block and its ref are allocated once, so each call
 * overwrites the bytes returned by the previous call.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs7.asn1.DigestAlgorithmIdentifier;
import br.com.jalvalor.pkcs.pkcs7.asn1.DigestInfo;

public class PKCS1SigEncDataTransformStrategy implements DataTransformStrategy {
    private final byte[] block;
    private final ByteBufferRef blockRef;
    private final String digestOid;

    /**
     * @param blockSize
     * @param digestOid
     */
    public PKCS1SigEncDataTransformStrategy(int blockSize, String digestOid) {
        super();
        block=new byte[blockSize];
        blockRef=new ByteBufferRef(block);
        this.digestOid=digestOid;
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataTransformStrategy#transform(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
     */
    public ByteBufferRef transform(ByteBufferRef ref) throws TransformException {
        block[0]=0;
        block[1]=1;
        // prepare digestinfo
        DigestInfo di=new DigestInfo();
        DigestAlgorithmIdentifier ai=new DigestAlgorithmIdentifier();
        ai.setAlgorithm(digestOid);
        try {
            ai.setParameters(new ASN1Any(new ASN1Null()));
        } catch (EncodingException e) {
            throw new TransformException("Error encoding ASN1Null",e);
        }
        di.setDigestAlgorithm(ai);
        di.setDigest(ref.extractContents());
        
        byte[] infoBytes;
        try {
            infoBytes=di.getBytes();
        } catch (EncodingException e) {
            throw new TransformException("Error encoding digest info",e);
        }
        
        int s=infoBytes.length;
        // Reserving 11 bytes leaves room for the three fixed bytes plus at least eight FF bytes.
        if(s>block.length-11) {
            throw new TransformException("Message to long, should at most (" +
                    block.length+"-11="+(block.length-11));
        }
        // Example: block size 128 and a 35-byte DigestInfo give fillLen 90, the separator at index
        // 92 and the DigestInfo at 93 through 127.
        int fillLen=block.length-s-3;	// header + 0x00 separator
        
        // fill in ffs
        for(int i=0; i< fillLen; i++) {
            block[2+i]=(byte) 0xff;
        }
                
        // The zero separator lets a decoder find where the padding ends and the DigestInfo begins.
        block[2+fillLen]=0;
        
        // copy the digest info
        int offset=3+fillLen;
        System.arraycopy(infoBytes,0,block,offset,s);
        
        return blockRef;
    }

}
