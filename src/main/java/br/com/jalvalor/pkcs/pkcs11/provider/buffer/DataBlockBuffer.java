/*
 * Regroups arbitrary input into blocks of exactly blockSize, forwarding each full block to the
 * next consumer and keeping the partial tail in blockBuffer between calls. With a padding strategy
 * in pad mode, flush pads the tail into one final block. With a strategy and padMode false, the
 * last complete block is held back so that flush can strip its padding. Without a strategy, flush
 * forwards whatever remains. The first constructor leaves paddingStrategy null and padMode false.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.misc.Tools;

import org.apache.log4j.Logger;

public class DataBlockBuffer extends FilterDataConsumer{
    private static final Logger log = Logger.getLogger(DataBlockBuffer.class);

    /**
     * Holds the unforwarded tail. Its first pos bytes are valid, and blocks are forwarded straight
     * from this array.
     */
    private byte[] blockBuffer;
    private int pos;
    private PaddingStrategy paddingStrategy;
    private boolean padMode;
    
    public DataBlockBuffer(int blockSize, DataConsumer nextConsumer){
        super(nextConsumer);
        if (log.isInfoEnabled()){
            log.info("DataBlockBuffer created. blockSize:" + blockSize + " nextConsumer:" + nextConsumer);
        }
        this.blockBuffer = new byte[blockSize];
        this.pos = 0;
    }

    public DataBlockBuffer(int blockSize, PaddingStrategy paddingStrategy, boolean padMode, DataConsumer nextConsumer){
        super(nextConsumer);
        if (log.isInfoEnabled()){
            log.info("DataBlockBuffer created. blockSize:" + blockSize + " nextConsumer:" + nextConsumer + " paddingStrategy:" + paddingStrategy);
        }
        this.blockBuffer = new byte[blockSize];
        this.paddingStrategy = paddingStrategy;
        this.pos = 0;
        this.padMode = padMode;
    }
        
    /**
     * Wraps the array region without copying, so the next consumer sees blockBuffer itself, which
     * later input overwrites. Zero-length regions are not forwarded.
     */
    private void forward(byte[] data, int offset, int len) throws DataConsumerException{
        if (log.isInfoEnabled()){
            log.debug("forwarding :" + Tools.toHex(data, offset, len));
        }
        if (len == 0){
            return;
        }
        ByteBufferRef buf = new ByteBufferRef(data, offset, len);
        this.nextConsumer.consume(buf);
    }

    
    public void consume(ByteBufferRef dataBuf) throws DataConsumerException{
        if (log.isInfoEnabled()){
            log.info("consuming " + dataBuf);
        }

        byte[] data = dataBuf.getBuffer();
        int offset = dataBuf.getOffset();
        int len = dataBuf.getLen();
        
        if (log.isDebugEnabled()){
            log.debug("consume:"+dataBuf);
        }
        
        // Example with blockSize 8, pos 3 and 21 new bytes (24 in all): 5 bytes complete the
        // buffered block, which is forwarded, and 16 bytes remain, which is 2 blocks with rest 0.
        // In pad mode both blocks are forwarded and pos ends at 0. Otherwise only one is forwarded
        // and the last 8 bytes are buffered, leaving pos 8.
        int totalAvailableData = this.pos + len;
        
        // when removing padding, a last full block waits for more data or for flush()
        if ( totalAvailableData > this.blockBuffer.length || totalAvailableData == this.blockBuffer.length && (this.padMode || this.paddingStrategy == null) ) {
            // The number of bytes needed to complete the partly filled block.
            int p = this.blockBuffer.length - this.pos;
            if (data != null){
                System.arraycopy(data, offset, this.blockBuffer, this.pos, p);
            }
            this.pos = 0;
            
            this.forward(this.blockBuffer, 0, this.blockBuffer.length);
            offset += p;   
            len -= p;
            
            
            int nblocks = len/this.blockBuffer.length;
            int rest = len - nblocks*this.blockBuffer.length;
            // when removing padding, the last full block stays buffered for flush()
            if (!this.padMode && rest == 0 && nblocks > 0){
                nblocks--;
            }
            log.debug("nblocks=" + nblocks);
            
            for(int i=0; i<nblocks; i++){
                this.forward(data, offset, this.blockBuffer.length);
                offset += this.blockBuffer.length;   
                len -= this.blockBuffer.length;
            }
        }
        // Whatever is left is smaller than a block, or is the retained full block, and is appended
        // after the bytes already buffered.
        if ( len > 0 ) {
            System.arraycopy(data, offset, this.blockBuffer, this.pos, len);   
            this.pos += len;
        }
    }

    public void flush() throws DataConsumerException{
        log.info("flush() called");
        if(log.isDebugEnabled()) {
        	log.debug("paddingStrategy = " + paddingStrategy + ", padMode = " + padMode);
        }
        if(paddingStrategy != null){
	        if(padMode){
	            // In pad mode a full block is always forwarded, even when pos is 0, so an input
	            // that ends on a block boundary gets a whole block of padding.
	            paddingStrategy.fillPadding(blockBuffer, 0, pos, blockBuffer.length);
	            this.forward(blockBuffer, 0, blockBuffer.length);
	        }else{
	        	// removePadding inspects the whole buffer and returns how many leading bytes are
	        	// data. Only those bytes are forwarded.
	        	int n = paddingStrategy.removePadding(blockBuffer, 0, blockBuffer.length);
	            log.debug("Tamanho sem o padding: " + n);
	        	this.forward(blockBuffer, 0, n);
	        }
        } else {
        	log.debug("Pos = " + pos);
        	if(pos > 0) {
        		this.forward(blockBuffer, 0,  pos);
        	}
        }
        // Resetting pos lets the same instance start a new stream after the downstream flush.
        pos = 0;
        
        
        this.nextConsumer.flush();
        log.info("Flush() finished");
    }

    public void toString(StringBuffer sb, String tab) {
        sb.append(tab + "[DataBlockBuffer\n");
        sb.append(tab + "\tblockBuffer length: " + (blockBuffer != null?blockBuffer.length:-1) + "\n");
		sb.append(tab + "\tblockBuffer position: " + pos + "\n");
        sb.append(tab + "\tpaddingStrategy: " + paddingStrategy + "\n");
        sb.append(tab + "\tpadMode: " + padMode + "\n");
        sb.append(tab + "]");    
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        toString(sb, "");
        return sb.toString();
    }

}
