/*
 * Implements CryptokiFunctions by turning each call into the matching C function of the loaded
 * module and wrapping its return value. Single-part and final operations that produce bytes go
 * through output. output calls the module once with no buffer to learn the length, then again with
 * a buffer of that size; cipher, sign and the digest and wrap methods wrap that result.
 * Key-creating calls turn a successful handle into a Handle built with its session and mark an
 * OpenSession as holding made objects. Init calls must come before their update and final calls on
 * the same session.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import java.util.Arrays;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.DigestResult;
import br.com.jalvalor.pkcs.pkcs11.GenerateKeyPairResult;
import br.com.jalvalor.pkcs.pkcs11.GenerateKeyResult;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;
import br.com.jalvalor.pkcs.pkcs11.SignResult;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.WrapKeyResult;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PKCS11Library.CK_ATTRIBUTE;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.PKCS11Library.CK_MECHANISM;

/**
 * The cryptographic functions of a module, over JNA. Outputs are sized by
 * asking the module first.
 */
class Functions implements CryptokiFunctions {

	/**
	 * Module return value meaning the output buffer was too short; output retries with the length
	 * the module then reports.
	 */
	private static final long CKR_BUFFER_TOO_SMALL = 0x150;

	private final PKCS11Library lib;

	Functions(PKCS11Library lib) {
		this.lib = lib;
	}

	/**
	 * One module call with the output buffer and its in/out length; out is null when only the
	 * length is wanted.
	 */
	private interface Output {
		NativeLong call(byte[] out, NativeLongByReference len);
	}

	private static NativeLong nl(long value) {
		return new NativeLong(value);
	}

	private static NativeLong s(SessionHandle session) {
		return nl(session.getValue());
	}

	private static NativeLong h(Handle handle) {
		// A null handle becomes 0, which is passed to the module as is.
		return nl(handle == null ? 0 : handle.getValue());
	}

	private static CK_MECHANISM mechanism(MechanismType type, byte[] params) {
		CK_MECHANISM m = new CK_MECHANISM();
		m.mechanism = nl(type.getType());
		// Parameters are copied into native memory; null or empty params leave the pointer null
		// with length 0.
		if (params != null && params.length > 0) {
			Memory p = new Memory(params.length);
			p.write(0, params, 0, params.length);
			m.parameter = p;
		}
		m.parameterLen = nl(params == null ? 0 : params.length);
		return m;
	}

	private static byte[] in(byte[] data, int offset, int len) {
		// For zero length, a one-byte array is passed in place of an empty copy while the length
		// argument still says 0. Otherwise the range offset to offset+len is copied, so the
		// caller's own array is not handed to the module.
		return len == 0 ? new byte[1] : Arrays.copyOfRange(data, offset, offset + len);
	}

	private static ReturnValue rv(NativeLong rv) {
		return new ReturnValue(rv.longValue());
	}

	/**
	 * asks the size of the output, then calls again for it; returns the return
	 * value and, when it is OK, the output.
	 */
	private static Object[] output(Output call) {
		NativeLongByReference len = new NativeLongByReference(nl(0));
		// Size query: with a null buffer the module writes the required length into len.
		long rv = call.call(null, len).longValue();
		// Repeats while the module answers OK or CKR_BUFFER_TOO_SMALL. For example, a size query
		// reporting 256 allocates 256 bytes; if the second call says 128 were written, the copy
		// below trims to 128. If it instead says too small and raises len to 300, the next pass
		// allocates 300. Any other return value leaves the loop with a null output.
		while (rv == 0 || rv == CKR_BUFFER_TOO_SMALL) {
			// At least one byte is allocated even when the module reports a length of 0.
			byte[] out = new byte[Math.max(1, (int) len.getValue().longValue())];
			rv = call.call(out, len).longValue();
			if (rv == 0)
				return new Object[] { new ReturnValue(rv), Arrays.copyOf(out, (int) len.getValue().longValue()) };
		}
		return new Object[] { new ReturnValue(rv), null };
	}

	private static CipherResult cipher(Output call) {
		Object[] res = output(call);
		return new CipherResult((ReturnValue) res[0], (byte[]) res[1]);
	}

	private static SignResult sign(Output call) {
		Object[] res = output(call);
		return new SignResult((ReturnValue) res[0], (byte[]) res[1]);
	}

	private static Handle made(long rv, SessionHandle session, NativeLongByReference handle) {
		// No handle is built for a failed call, so results carry null handles then.
		if (rv != 0)
			return null;
		// Only an OpenSession records this; other SessionHandle kinds are left untouched.
		if (session instanceof OpenSession)
			((OpenSession) session).madeObjects = true;
		return new Handle(handle.getValue().longValue(), session);
	}

	public ReturnValue encryptInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key) {
		return rv(lib.C_EncryptInit(s(session), mechanism(mechanism, params), h(key)));
	}

	public CipherResult encrypt(final SessionHandle session, byte[] data, int offset, final int len) {
		// The input is copied before the lambda, so the size query and the real call pass the same
		// bytes with the caller's len.
		final byte[] d = in(data, offset, len);
		return cipher((out, l) -> lib.C_Encrypt(s(session), d, nl(len), out, l));
	}

	public CipherResult encryptUpdate(final SessionHandle session, byte[] data, int offset, final int len) {
		final byte[] d = in(data, offset, len);
		return cipher((out, l) -> lib.C_EncryptUpdate(s(session), d, nl(len), out, l));
	}

	public CipherResult encryptFinal(final SessionHandle session) {
		return cipher((out, l) -> lib.C_EncryptFinal(s(session), out, l));
	}

	public ReturnValue decryptInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key) {
		return rv(lib.C_DecryptInit(s(session), mechanism(mechanism, params), h(key)));
	}

	public CipherResult decrypt(final SessionHandle session, byte[] data, int offset, final int len) {
		final byte[] d = in(data, offset, len);
		return cipher((out, l) -> lib.C_Decrypt(s(session), d, nl(len), out, l));
	}

	public CipherResult decryptUpdate(final SessionHandle session, byte[] data, int offset, final int len) {
		final byte[] d = in(data, offset, len);
		return cipher((out, l) -> lib.C_DecryptUpdate(s(session), d, nl(len), out, l));
	}

	public CipherResult decryptFinal(final SessionHandle session) {
		return cipher((out, l) -> lib.C_DecryptFinal(s(session), out, l));
	}

	public ReturnValue digestInit(SessionHandle session, MechanismType mechanism, byte[] params) {
		return rv(lib.C_DigestInit(s(session), mechanism(mechanism, params)));
	}

	public ReturnValue digestUpdate(SessionHandle session, byte[] data, int offset, int len) {
		return rv(lib.C_DigestUpdate(s(session), in(data, offset, len), nl(len)));
	}

	public DigestResult digestFinal(final SessionHandle session) {
		Object[] res = output((out, l) -> lib.C_DigestFinal(s(session), out, l));
		return new DigestResult((ReturnValue) res[0], (byte[]) res[1]);
	}

	public ReturnValue signInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key) {
		return rv(lib.C_SignInit(s(session), mechanism(mechanism, params), h(key)));
	}

	public SignResult sign(final SessionHandle session, byte[] data, int offset, final int len) {
		final byte[] d = in(data, offset, len);
		return sign((out, l) -> lib.C_Sign(s(session), d, nl(len), out, l));
	}

	public ReturnValue signUpdate(SessionHandle session, byte[] data, int offset, int len) {
		return rv(lib.C_SignUpdate(s(session), in(data, offset, len), nl(len)));
	}

	public SignResult signFinal(final SessionHandle session) {
		return sign((out, l) -> lib.C_SignFinal(s(session), out, l));
	}

	public ReturnValue signRecoverInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key) {
		return rv(lib.C_SignRecoverInit(s(session), mechanism(mechanism, params), h(key)));
	}

	public SignResult signRecover(final SessionHandle session, byte[] data, int offset, final int len) {
		final byte[] d = in(data, offset, len);
		return sign((out, l) -> lib.C_SignRecover(s(session), d, nl(len), out, l));
	}

	public ReturnValue verifyInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key) {
		return rv(lib.C_VerifyInit(s(session), mechanism(mechanism, params), h(key)));
	}

	public ReturnValue verify(SessionHandle session, byte[] data, int offset, int len, byte[] signature) {
		return rv(lib.C_Verify(s(session), in(data, offset, len), nl(len), signature, nl(signature.length)));
	}

	public ReturnValue verifyUpdate(SessionHandle session, byte[] data, int offset, int len) {
		return rv(lib.C_VerifyUpdate(s(session), in(data, offset, len), nl(len)));
	}

	public ReturnValue verifyFinal(SessionHandle session, byte[] signature) {
		return rv(lib.C_VerifyFinal(s(session), signature, nl(signature.length)));
	}

	public ReturnValue verifyRecoverInit(SessionHandle session, MechanismType mechanism, byte[] params, Handle key) {
		return rv(lib.C_VerifyRecoverInit(s(session), mechanism(mechanism, params), h(key)));
	}

	public CipherResult verifyRecover(final SessionHandle session, final byte[] signature) {
		return cipher((out, l) -> lib.C_VerifyRecover(s(session), signature, nl(signature.length), out, l));
	}

	public WrapKeyResult wrapKey(final SessionHandle session, MechanismType mechanism, byte[] params,
			final Handle wrappingKey, final Handle key) {
		final CK_MECHANISM m = mechanism(mechanism, params);
		// The mechanism structure is built once and reused by both calls that output makes.
		Object[] res = output((out, l) -> lib.C_WrapKey(s(session), m, h(wrappingKey), h(key), out, l));
		return new WrapKeyResult((ReturnValue) res[0], (byte[]) res[1]);
	}

	public GenerateKeyResult unwrapKey(SessionHandle session, MechanismType mechanism, byte[] params, Handle unwrappingKey,
			byte[] wrappedKey, TemplateAttribute[] template) {
		CK_ATTRIBUTE[] t = Attributes.template(template);
		NativeLongByReference key = new NativeLongByReference();
		long rv = lib.C_UnwrapKey(s(session), mechanism(mechanism, params), h(unwrappingKey), wrappedKey,
				nl(wrappedKey.length), t, Attributes.count(t), key).longValue();
		return new GenerateKeyResult(new ReturnValue(rv), made(rv, session, key));
	}

	public GenerateKeyResult generateKey(SessionHandle session, MechanismType mechanism, byte[] params,
			TemplateAttribute[] template) {
		CK_ATTRIBUTE[] t = Attributes.template(template);
		NativeLongByReference key = new NativeLongByReference();
		long rv = lib.C_GenerateKey(s(session), mechanism(mechanism, params), t, Attributes.count(t), key).longValue();
		return new GenerateKeyResult(new ReturnValue(rv), made(rv, session, key));
	}

	public GenerateKeyPairResult generateKeyPair(SessionHandle session, MechanismType mechanism, byte[] params,
			TemplateAttribute[] publicTemplate, TemplateAttribute[] privateTemplate) {
		CK_ATTRIBUTE[] pub = Attributes.template(publicTemplate);
		CK_ATTRIBUTE[] priv = Attributes.template(privateTemplate);
		NativeLongByReference pubKey = new NativeLongByReference();
		NativeLongByReference privKey = new NativeLongByReference();
		long rv = lib.C_GenerateKeyPair(s(session), mechanism(mechanism, params), pub, Attributes.count(pub), priv,
				Attributes.count(priv), pubKey, privKey).longValue();
		// Both handles share the one return value, so they are either both null or both built.
		return new GenerateKeyPairResult(new ReturnValue(rv), made(rv, session, pubKey), made(rv, session, privKey));
	}

	public ReturnValue getAttributeValue(SessionHandle session, Handle object, TemplateAttribute[] template) {
		long res = 0;
		Object[] value = new Object[1];
		// Each attribute is read with its own module call, so one failing entry doesn't stop the
		// rest; every entry gets value[0] as that read left it.
		for (int i = 0; i < template.length; i++) {
			long rv = Attributes.read(lib, session.getValue(), object.getValue(), template[i].getType().getCode(), value);
			template[i].setValue(value[0]);
			// Only the first nonzero return value is kept: codes 0, X, Y give X.
			if (res == 0)
				res = rv;
		}
		return new ReturnValue(res);
	}

	public ReturnValue seedRandom(SessionHandle session, byte[] seed) {
		return rv(lib.C_SeedRandom(s(session), seed, nl(seed.length)));
	}

	public ReturnValue generateRandom(SessionHandle session, byte[] random) {
		// Fills the caller's array in place, asking for as many bytes as it holds.
		return rv(lib.C_GenerateRandom(s(session), random, nl(random.length)));
	}

	public LocalEncoder getLocalEncoder() {
		// Passes the encoder the size in bytes of a native long on this platform, 4 or 8.
		return new LocalEncoder(NativeLong.SIZE);
	}
}
