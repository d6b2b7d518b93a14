package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * A buffer class to which other classes (filters, streams) should write.
 * 
 * Consumed data is kept in a list of cache buffers until it is read back.
 *
 */

public class ResultBuffer implements DataConsumer {

    private static final Category LOG = Category
            .getInstance(ResultBuffer.class.getName());
    public static final int DEFAULT_ALLOCATION_SIZE = 65536;
    public static final int DEFAULT_MAX_FREE_BUFFERS = 2;
    /** A list of all buffers containing data */
    private List cacheBuffers = new ArrayList();
    /** A cache of buffers without data. */
    private List freeBuffers = new ArrayList();
    /** This is the allocation size for Caches */
    public int allocationSize;
    /** The maximum number of empty buffer cached */
    public int maxFreeBuffers;
    /** Leftover bytes */
    private ByteBufferRef leftover;
    /** Total length of consumable data */
    private int length = 0;

    public ResultBuffer() {
        this(DEFAULT_ALLOCATION_SIZE, DEFAULT_MAX_FREE_BUFFERS);
    }

    public ResultBuffer(int allocationSize, int maxFreeBuffers) {
        this.allocationSize = allocationSize;
        this.maxFreeBuffers = maxFreeBuffers;
    }

    /**
     * Packs as many bytes as possible into the provided buffer from the cache buffers.
     * 
     * @param prefBuffer
     *            the data target buffer.
     */
    public void setPrefBuffer(ByteBufferRef prefBuffer) {
        while ((cacheBuffers.size() > 0) && !prefBuffer.isEmpty()) {
            ByteBufferRef cacheBuffer = (ByteBufferRef) cacheBuffers.get(0);
            int len = cacheBuffer.getLen();
            cacheBuffer.transfer(prefBuffer);
            length -= len - cacheBuffer.getLen();
            if (cacheBuffer.isEmpty()) {
                releaseFirst();
            }
        }
    }

    /**
     * Release the first buffer of the cach, so it can be used again.
     * 
     * If the number of free buffers exceeds the maximum number of buffers,
     * the buffer is actually released.
     */
    private void releaseFirst() {
        ByteBufferRef buffer = (ByteBufferRef) cacheBuffers.get(0);
        buffer.reset();
        cacheBuffers.remove(0);
        if (freeBuffers.size() < maxFreeBuffers) {
            freeBuffers.add(buffer);
        }
    }

    /**
     * Get a Buffer from the free list of allocate a new one.
     * @return a free buffer.
     */
    private ByteBufferRef newBuffer() {
        if (freeBuffers.size() > 0) {
            return (ByteBufferRef) freeBuffers.remove(0);
        } else {
            byte buffer[] = new byte[allocationSize];
            return new ByteBufferRef(buffer, 0, buffer.length);
        }
    }

    /**
     * Add bytes to the current buffer. Any bytes that won't fit in the current buffer will
     * be accumulated into another buffer in the cachBuffers list as soon as one is available.
     * 
     * Buffer may be reused and allocated in this method if necessary.
     *  
     * @param bytes bytes to be accumulated.
     */
    public void consume(ByteBufferRef bytes) {
        if (LOG.isDebugEnabled()){
            LOG.debug(new StringBuffer("consume:").append(bytes).toString());
        }

        if (!bytes.isEmpty()) {
            if (leftover != null) {
                bytes.transfer(leftover);
                leftover = null; // make sure we don't read it again
            }
            ByteBufferRef cacheBuffer;
            while (!bytes.isEmpty()) {
                if (cacheBuffers.isEmpty()) {
                    cacheBuffers.add(newBuffer());
                }
                cacheBuffer =
                    (ByteBufferRef) cacheBuffers.get(cacheBuffers.size() - 1);
                if (cacheBuffer.isEmpty()) {
                    cacheBuffer = newBuffer();
                    cacheBuffers.add(cacheBuffer);
                }
                length += bytes.transfer(cacheBuffer);
                
                if (LOG.isDebugEnabled()){
                    LOG.debug(new StringBuffer("consume: cacheBuffer:").append(cacheBuffer).toString());
                }
            }
        }
    }

    /**
     * filters culd flush their buffers but there is no buffer here ...
     */
    public void flush() {}

    /**
     * Total length available in byte buffers.
     * 
     * @return the total length available.
     */
    public int getLen() {
        return length;
    }

    /**
     * Returns the rest of the data in this buffer.
     * Note that this does not close the buffer, meaning that it can
     * be reused afterwards.
     * 
     * @return the rest of data in the buffer.
     */
    public byte [] getRest() {
        if (LOG.isDebugEnabled()){
            LOG.debug(new StringBuffer("getRest(): start total:").append(length).toString());
        }

        ByteBufferRef res = new ByteBufferRef(length);
        ByteBufferRef cacheBuffer;
        while (cacheBuffers.size() > 0) {
            cacheBuffer = (ByteBufferRef) cacheBuffers.get(0);
            if (LOG.isDebugEnabled()){
                LOG.debug(new StringBuffer("getRest(): total:").append(length).append(" cacheBuffer:").append(cacheBuffer).toString());
            }
            length -= cacheBuffer.copyUsed(res);
            releaseFirst();
        }
        return res.getBuffer();
    }

    /**
     * Resets this buffer by releasing all the cached
     * buffer, and making them avaialbe.
     *
     */
    public void reset() {
        while (cacheBuffers.size() > 0) {
            releaseFirst();
        }
        length = 0;
    }
}
