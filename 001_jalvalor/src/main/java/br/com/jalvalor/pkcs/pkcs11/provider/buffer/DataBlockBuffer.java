/*
 * Collects incoming bytes into one fixed-size block and passes data on to the next consumer only
 * in whole blocks, keeping any partial tail in the block between calls. consume may be called
 * repeatedly; flush then pads or unpads the last block when a padding strategy is set, forwards it
 * and flushes the next consumer. With padMode false the last complete block is held back so that
 * flush can strip padding from it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.misc.Tools;

import org.apache.log4j.Logger;

public class DataBlockBuffer extends FilterDataConsumer {
	private static final Logger LOG = Logger.getLogger( DataBlockBuffer.class );
	
	private byte[] block;
	/**
	 * Bytes held in block, from 0 to block.length; it reaches block.length only outside padMode,
	 * when a full block is held back.
	 */
	private int position;
	private PaddingStrategy paddingStrategy;
	/**
	 * True makes flush add padding and lets an exact fill be forwarded at once; false makes flush
	 * remove padding.
	 */
	private boolean padMode; 
	
	public DataBlockBuffer(
		int blockSize,
		DataConsumer nextConsumer
	) {
		super( nextConsumer );
		
		if ( LOG.isInfoEnabled() ) {
			LOG.info( "DataBlockBuffer created. blockSize:" + blockSize + " nextConsumer:" + nextConsumer );
		}
		
		this.block = new byte[ blockSize ];
		this.position = 0;
	}
	
	public DataBlockBuffer(
		int blockSize,
		PaddingStrategy paddingStrategy,
		boolean padMode,
		DataConsumer nextConsumer
	) {
		super( nextConsumer );
		
		if ( LOG.isInfoEnabled() ) {
			LOG.info( "DataBlockBuffer created. blockSize:" + blockSize + " nextConsumer:" + nextConsumer + " paddingStrategy:" + paddingStrategy );
		}
		
		this.block = new byte[ blockSize ];
		this.paddingStrategy = paddingStrategy;
		this.position = 0;
		this.padMode = padMode;
	}

	/**
	 * Empty ranges are dropped, so the next consumer never receives zero bytes.
	 */
	private void forward(
		byte[] buffer, 
		int offset,
		int len
	) throws DataConsumerException {
		
		if ( LOG.isInfoEnabled() ) {
			LOG.debug( "forwarding :" + Tools.toHex( buffer, offset, len ) );
		}
		if (len == 0)
			return;
		ByteBufferRef bufferRef = new ByteBufferRef( buffer, offset, len );
		this.nextConsumer.consume( bufferRef );
	} 

	
	public void consume( 
		ByteBufferRef dataBufferRef
	) throws DataConsumerException {
		
		if ( LOG.isInfoEnabled() ) {
			LOG.info( "consuming " + dataBufferRef );
		}
		
		// pends consuming to forward to next filter
		byte[] buffer = dataBufferRef.getBuffer();
		int offset = dataBufferRef.getOffset();
		int len = dataBufferRef.getLen();
		
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "consume:" + dataBufferRef );
		}
		// In padMode an exact fill is forwarded at once, while outside padMode a full block stays
		// held so flush can unpad it.
		if ( this.position + len > this.block.length || ( this.padMode && this.position + len == this.block.length ) ) { // dados recebidos completam o bloco
			int l = this.block.length - this.position; // quanto conseguir ler
			if ( buffer != null ) {
				System.arraycopy( buffer, offset, this.block, this.position, l ); // completa o this.bloco
			}
			this.position = 0;
			this.forward( this.block, 0, this.block.length );

			offset += l; // move para dados nao lidos
			len -= l;    // diminui tamanho esperado de dados 

			// Example: block 8, padMode false, position 0, 16 bytes. The first 8 bytes are
			// forwarded, leaving len 8, nblocks 1 and rest 0. nblocks drops to 0, so the last 8
			// bytes stay in block with position 8.
			int nblocks = len / this.block.length;
			// bytes que sobram alem dos blocos completos
			int rest = len - ( nblocks * this.block.length );
			if ( ! this.padMode ) {
				if ( rest == 0 && nblocks > 0 ) {
					--nblocks;
				}
			}
			LOG.debug( "nblocks=" + nblocks );
			
			for ( int i=0 ; i<nblocks ; ++i ) {
				this.forward( buffer, offset, this.block.length );
				offset += this.block.length; // move para dados nao lidos
				len -= this.block.length;   // diminui tamanho esperado de dados 
			}
		}
		
		// The tail is copied at position, which was reset to 0 if a block was just forwarded.
		if ( len > 0 ) {
			System.arraycopy( buffer, offset, this.block, this.position, len );

			this.position += len;
		}
	}

	public void flush(
	) throws DataConsumerException {
		LOG.info( "flush() called" );
		
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "paddingStrategy = " + this.paddingStrategy + ", padMode = " + this.padMode );
		}
		
		if ( this.paddingStrategy != null ) {
			if (this.padMode) {
				// When consume left position 0, the padded result is a whole block of padding.
				this.paddingStrategy.fillPadding( this.block, 0, this.position, this.block.length ); 
				this.forward( this.block, 0, this.block.length );
			}
			else {
				// The whole block goes to removePadding, which relies on consume having held back
				// a full final block; only the returned length is forwarded.
				int new_len = this.paddingStrategy.removePadding( this.block, 0, this.block.length );
				LOG.debug( "Tamanho sem o padding: " + new_len );
				this.forward( this.block, 0, new_len );
			}
		} else {
			LOG.debug( "Pos = " + this.position );
			if ( this.position > 0 ) {
				this.forward( this.block, 0, this.position );
			}
		}
		// Resetting position lets the buffer take new data after flush.
		this.position = 0;
		this.nextConsumer.flush();
		LOG.info( "Flush() finished" );
	}
	
	public void toString(
		StringBuffer buffer,
		String tab
	) {
		buffer.append( tab + "[DataBlockBuffer\n" );
		buffer.append( tab + "\tblockBuffer length: " + ( this.block != null ? this.block.length : -1 ) + "\n" );
		buffer.append( tab + "\tblockBuffer position: " + this.position + "\n" );
		buffer.append( tab + "\tpaddingStrategy: " + this.paddingStrategy + "\n" );
		buffer.append( tab + "\tpadMode: " + this.padMode + "\n" );
		buffer.append( tab + "]" );
	}
	
	public String toString(
	) {
		StringBuffer sb = new StringBuffer();
		this.toString( sb, "" );
		return sb.toString();
	}
	
}
