package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import br.com.jalvalor.pkcs.pkcs11.SessionHandle;

/**
 * A session with a token. A session in which objects were made is closed in
 * the module only when those objects' handles are gone, so that the objects
 * outlive close().
 */
public class Session {

	private final OpenSession handle;
	private boolean closed;

	Session(OpenSession handle) {
		this.handle = handle;
	}

	public SessionHandle getHandle() {
		return handle;
	}

	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		if (!handle.madeObjects)
			handle.closeNow();
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public String toString() {
		return "[Session " + handle.getValue() + (closed ? " closed]" : "]");
	}
}
