package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

/**
 * Transforms a block of data, for a DataTransformFilter.
 */
public interface DataTransformStrategy {

	ByteBufferRef transform(ByteBufferRef buf) throws TransformException;
}
