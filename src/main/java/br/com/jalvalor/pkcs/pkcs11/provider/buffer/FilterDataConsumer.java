package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

/**
 * A stage of a data chain that passes its output to the next stage.
 */
public abstract class FilterDataConsumer implements DataConsumer {

	protected final DataConsumer nextConsumer;

	public FilterDataConsumer(DataConsumer nextConsumer) {
		this.nextConsumer = nextConsumer;
	}
}
