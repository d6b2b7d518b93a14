/*
 * Declares the PKCS #11 C functions and structures that JNA binds when Cryptoki loads a module
 * with Native.load. Each function returns the module's return value as a NativeLong, which callers
 * compare with 0 for success. C unsigned longs map to NativeLong, so their width follows the
 * platform. Output lengths and handles come back through NativeLongByReference arguments.
 */
package br.com.jalvalor.pkcs.pkcs11.jcryptoki;

import com.sun.jna.Library;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.NativeLongByReference;

/**
 * The C functions of a PKCS #11 module, called through JNA.
 */
interface PKCS11Library extends Library {

	/**
	 * Field order must match the C layout; Cryptoki sets only flags, so the four mutex pointers
	 * and reserved stay null.
	 */
	@Structure.FieldOrder({ "createMutex", "destroyMutex", "lockMutex", "unlockMutex", "flags", "reserved" })
	class CK_C_INITIALIZE_ARGS extends Structure {
		public Pointer createMutex, destroyMutex, lockMutex, unlockMutex;
		public NativeLong flags;
		public Pointer reserved;
	}

	/**
	 * Byte array fields map to fixed-size inline arrays in the structure, so the sizes set here
	 * fix the layout. Each version is two bytes, major then minor.
	 */
	@Structure.FieldOrder({ "slotDescription", "manufacturerID", "flags", "hardwareVersion", "firmwareVersion" })
	class CK_SLOT_INFO extends Structure {
		public byte[] slotDescription = new byte[64];
		public byte[] manufacturerID = new byte[32];
		public NativeLong flags;
		public byte[] hardwareVersion = new byte[2];
		public byte[] firmwareVersion = new byte[2];
	}

	/**
	 * Same rules as CK_SLOT_INFO: four fixed text arrays, eleven NativeLong counters and flags in
	 * this exact order, two versions and a sixteen-byte time field.
	 */
	@Structure.FieldOrder({ "label", "manufacturerID", "model", "serialNumber", "flags", "maxSessionCount", "sessionCount",
			"maxRwSessionCount", "rwSessionCount", "maxPinLen", "minPinLen", "totalPublicMemory", "freePublicMemory",
			"totalPrivateMemory", "freePrivateMemory", "hardwareVersion", "firmwareVersion", "utcTime" })
	class CK_TOKEN_INFO extends Structure {
		public byte[] label = new byte[32];
		public byte[] manufacturerID = new byte[32];
		public byte[] model = new byte[16];
		public byte[] serialNumber = new byte[16];
		public NativeLong flags, maxSessionCount, sessionCount, maxRwSessionCount, rwSessionCount, maxPinLen, minPinLen,
				totalPublicMemory, freePublicMemory, totalPrivateMemory, freePrivateMemory;
		public byte[] hardwareVersion = new byte[2];
		public byte[] firmwareVersion = new byte[2];
		public byte[] utcTime = new byte[16];
	}

	@Structure.FieldOrder({ "minKeySize", "maxKeySize", "flags" })
	class CK_MECHANISM_INFO extends Structure {
		public NativeLong minKeySize, maxKeySize, flags;
	}

	/**
	 * Functions fills parameter with native memory holding the mechanism parameters, or leaves it
	 * null with parameterLen 0.
	 */
	@Structure.FieldOrder({ "mechanism", "parameter", "parameterLen" })
	class CK_MECHANISM extends Structure {
		public NativeLong mechanism;
		public Pointer parameter;
		public NativeLong parameterLen;
	}

	/**
	 * One template entry: the attribute type code, a pointer to its value and the value length in
	 * bytes.
	 */
	@Structure.FieldOrder({ "type", "value", "valueLen" })
	class CK_ATTRIBUTE extends Structure {
		public NativeLong type;
		public Pointer value;
		public NativeLong valueLen;
	}

	/**
	 * Cryptoki passes arguments with CKF_OS_LOCKING_OK set and treats
	 * CKR_CRYPTOKI_ALREADY_INITIALIZED as success.
	 */
	NativeLong C_Initialize(CK_C_INITIALIZE_ARGS args);

	/**
	 * tokenPresent is a one-byte boolean. With a null slots array only count is written; otherwise
	 * count is the array size on entry and the number filled on return.
	 */
	NativeLong C_GetSlotList(byte tokenPresent, NativeLong[] slots, NativeLongByReference count);

	NativeLong C_GetSlotInfo(NativeLong slot, CK_SLOT_INFO info);

	NativeLong C_GetTokenInfo(NativeLong slot, CK_TOKEN_INFO info);

	NativeLong C_GetMechanismList(NativeLong slot, NativeLong[] mechanisms, NativeLongByReference count);

	NativeLong C_GetMechanismInfo(NativeLong slot, NativeLong type, CK_MECHANISM_INFO info);

	NativeLong C_OpenSession(NativeLong slot, NativeLong flags, Pointer application, Pointer notify, NativeLongByReference session);

	NativeLong C_CloseSession(NativeLong session);

	/**
	 * The pin is passed with an explicit length, not as a terminated C string.
	 */
	NativeLong C_Login(NativeLong session, NativeLong userType, byte[] pin, NativeLong pinLen);

	NativeLong C_CreateObject(NativeLong session, CK_ATTRIBUTE[] template, NativeLong count, NativeLongByReference object);

	NativeLong C_DestroyObject(NativeLong session, NativeLong object);

	NativeLong C_GetAttributeValue(NativeLong session, NativeLong object, CK_ATTRIBUTE[] template, NativeLong count);

	NativeLong C_SetAttributeValue(NativeLong session, NativeLong object, CK_ATTRIBUTE[] template, NativeLong count);

	NativeLong C_FindObjectsInit(NativeLong session, CK_ATTRIBUTE[] template, NativeLong count);

	/**
	 * max bounds the handles written, and count returns how many were; a count below max tells
	 * ObjectStore the search is done.
	 */
	NativeLong C_FindObjects(NativeLong session, NativeLong[] objects, NativeLong max, NativeLongByReference count);

	NativeLong C_FindObjectsFinal(NativeLong session);

	NativeLong C_EncryptInit(NativeLong session, CK_MECHANISM mechanism, NativeLong key);

	/**
	 * For the output functions, a null out asks only for the length in outLen; Functions.output
	 * relies on this two-call pattern.
	 */
	NativeLong C_Encrypt(NativeLong session, byte[] data, NativeLong len, byte[] out, NativeLongByReference outLen);

	NativeLong C_EncryptUpdate(NativeLong session, byte[] data, NativeLong len, byte[] out, NativeLongByReference outLen);

	NativeLong C_EncryptFinal(NativeLong session, byte[] out, NativeLongByReference outLen);

	NativeLong C_DecryptInit(NativeLong session, CK_MECHANISM mechanism, NativeLong key);

	NativeLong C_Decrypt(NativeLong session, byte[] data, NativeLong len, byte[] out, NativeLongByReference outLen);

	NativeLong C_DecryptUpdate(NativeLong session, byte[] data, NativeLong len, byte[] out, NativeLongByReference outLen);

	NativeLong C_DecryptFinal(NativeLong session, byte[] out, NativeLongByReference outLen);

	NativeLong C_DigestInit(NativeLong session, CK_MECHANISM mechanism);

	NativeLong C_DigestUpdate(NativeLong session, byte[] data, NativeLong len);

	NativeLong C_DigestFinal(NativeLong session, byte[] out, NativeLongByReference outLen);

	NativeLong C_SignInit(NativeLong session, CK_MECHANISM mechanism, NativeLong key);

	NativeLong C_Sign(NativeLong session, byte[] data, NativeLong len, byte[] out, NativeLongByReference outLen);

	NativeLong C_SignUpdate(NativeLong session, byte[] data, NativeLong len);

	NativeLong C_SignFinal(NativeLong session, byte[] out, NativeLongByReference outLen);

	NativeLong C_SignRecoverInit(NativeLong session, CK_MECHANISM mechanism, NativeLong key);

	NativeLong C_SignRecover(NativeLong session, byte[] data, NativeLong len, byte[] out, NativeLongByReference outLen);

	NativeLong C_VerifyInit(NativeLong session, CK_MECHANISM mechanism, NativeLong key);

	NativeLong C_Verify(NativeLong session, byte[] data, NativeLong len, byte[] signature, NativeLong signatureLen);

	NativeLong C_VerifyUpdate(NativeLong session, byte[] data, NativeLong len);

	NativeLong C_VerifyFinal(NativeLong session, byte[] signature, NativeLong signatureLen);

	NativeLong C_VerifyRecoverInit(NativeLong session, CK_MECHANISM mechanism, NativeLong key);

	NativeLong C_VerifyRecover(NativeLong session, byte[] signature, NativeLong signatureLen, byte[] out, NativeLongByReference outLen);

	/**
	 * key receives the new key's handle, which Functions wraps only when the return value is 0.
	 */
	NativeLong C_GenerateKey(NativeLong session, CK_MECHANISM mechanism, CK_ATTRIBUTE[] template, NativeLong count,
			NativeLongByReference key);

	NativeLong C_GenerateKeyPair(NativeLong session, CK_MECHANISM mechanism, CK_ATTRIBUTE[] publicTemplate,
			NativeLong publicCount, CK_ATTRIBUTE[] privateTemplate, NativeLong privateCount, NativeLongByReference publicKey,
			NativeLongByReference privateKey);

	NativeLong C_WrapKey(NativeLong session, CK_MECHANISM mechanism, NativeLong wrappingKey, NativeLong key, byte[] out,
			NativeLongByReference outLen);

	NativeLong C_UnwrapKey(NativeLong session, CK_MECHANISM mechanism, NativeLong unwrappingKey, byte[] wrapped,
			NativeLong wrappedLen, CK_ATTRIBUTE[] template, NativeLong count, NativeLongByReference key);

	NativeLong C_SeedRandom(NativeLong session, byte[] seed, NativeLong len);

	NativeLong C_GenerateRandom(NativeLong session, byte[] out, NativeLong len);
}
