/*
 * STAND-IN for Windows CryptoAPI under J128MSCAPI: the native library
 * "jmscapi" of br.com.jalvalor.j128.mscapi, written on OpenSSL libcrypto
 * instead of CryptoAPI, so that the provider runs where Windows does not.
 *
 * A Windows certificate store ("MY", "AddressBook", "ROOT", "CA") is the
 * folder of that name under the folder named by the system property
 * br.com.jalvalor.mscapi.stub.storeDir (or the environment variable
 * JMSCAPI_STORE_DIR); a missing folder is an empty store. Each *.pem file of
 * it is one entry, its alias the file name without ".pem": its certificates,
 * leaf first, are the chain, and an RSA private key of the leaf in it makes a
 * key entry. Handles are pointers to tagged structs. Signatures and
 * ciphertexts cross JNI in big-endian (PKCS #1) order.
 */
#include <dirent.h>
#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#include "br_com_jalvalor_j128_mscapi_MSCAPIKey.h"
#include "br_com_jalvalor_j128_mscapi_MSCAPIKeyStoreSpi.h"
#include "br_com_jalvalor_j128_mscapi_MSCAPIRSACipherSpi.h"
#include "br_com_jalvalor_j128_mscapi_MSCAPIRSASignatureSpi.h"
#include "br_com_jalvalor_j128_mscapi_RSAPrivateKey.h"

/* tags of the handles: a certificate context, a provider context, a key */
enum { CERT_CONTEXT = 0x43455254, PROV = 0x50524f56, KEY = 0x4b455920 };

typedef struct {
	unsigned tag;
	EVP_PKEY *key;
} handle;

static jlong new_handle(unsigned tag, EVP_PKEY *key)
{
	handle *h = malloc(sizeof(handle));
	if (h == NULL)
		return 0;
	h->tag = tag;
	h->key = key;
	return (jlong) (intptr_t) h;
}

static handle *get_handle(jlong value, unsigned tag)
{
	handle *h = (handle *) (intptr_t) value;
	return h != NULL && h->tag == tag ? h : NULL;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL)
		(*env)->ThrowNew(env, c, msg);
}

/* throws cls with the message and OpenSSL's last error */
static void throw_openssl(JNIEnv *env, const char *cls, const char *msg)
{
	char text[512];
	snprintf(text, sizeof text, "%s: %s", msg, ERR_error_string(ERR_get_error(), NULL));
	throw_new(env, cls, text);
}

/* the root folder of the stores, to be freed, or NULL */
static char *store_dir(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring name = (*env)->NewStringUTF(env, "br.com.jalvalor.mscapi.stub.storeDir");
	jstring value = (*env)->CallStaticObjectMethod(env, system, get, name);
	char *res = NULL;
	if (value != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
		res = strdup(chars);
		(*env)->ReleaseStringUTFChars(env, value, chars);
	} else if (getenv("JMSCAPI_STORE_DIR") != NULL) {
		res = strdup(getenv("JMSCAPI_STORE_DIR"));
	}
	return res;
}

static int is_pem(const struct dirent *e)
{
	size_t len = strlen(e->d_name);
	return len > 4 && strcmp(e->d_name + len - 4, ".pem") == 0;
}

static int by_name(const struct dirent **a, const struct dirent **b)
{
	return strcmp((*a)->d_name, (*b)->d_name);
}

/* hands one entry of the store, the file path named alias, to the Java side */
static void load_entry(JNIEnv *env, jobject self, const char *path, const char *alias, jobject entries)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	jmethodID cert_cb = (*env)->GetMethodID(env, cls, "generateCertificate", "([BLjava/util/Collection;)V");
	jmethodID chain_cb = (*env)->GetMethodID(env, cls, "generateCertificateChain",
			"(Ljava/lang/String;Ljava/util/Collection;Ljava/util/Collection;)V");
	jmethodID key_cb = (*env)->GetMethodID(env, cls, "generateRSAKeyAndCertificateChain",
			"(Ljava/lang/String;JILjava/util/Collection;Ljava/util/Collection;)V");
	jclass list_cls = (*env)->FindClass(env, "java/util/ArrayList");
	jobject certs = (*env)->NewObject(env, list_cls, (*env)->GetMethodID(env, list_cls, "<init>", "()V"));
	jstring jalias = (*env)->NewStringUTF(env, alias);
	X509 *leaf = NULL, *cert;
	EVP_PKEY *key = NULL;
	BIO *bio = BIO_new_file(path, "r");

	if (bio == NULL || certs == NULL || jalias == NULL)
		goto done;
	while ((cert = PEM_read_bio_X509(bio, NULL, NULL, NULL)) != NULL) {
		unsigned char *der = NULL;
		int len = i2d_X509(cert, &der);
		jbyteArray bytes = len > 0 ? (*env)->NewByteArray(env, len) : NULL;
		if (bytes != NULL) {
			(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *) der);
			(*env)->CallVoidMethod(env, self, cert_cb, bytes, certs);
			(*env)->DeleteLocalRef(env, bytes);
		}
		OPENSSL_free(der);
		if (leaf == NULL)
			leaf = cert;
		else
			X509_free(cert);
		if ((*env)->ExceptionCheck(env))
			goto done;
	}
	if (leaf == NULL)
		goto done;
	BIO_reset(bio);
	key = PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
	if (key != NULL && EVP_PKEY_get_base_id(key) == EVP_PKEY_RSA && X509_check_private_key(leaf, key) == 1) {
		int bits = EVP_PKEY_get_bits(key);
		jlong context = new_handle(CERT_CONTEXT, key);
		if (context == 0) {
			throw_new(env, "java/lang/OutOfMemoryError", "jmscapi");
			goto done;
		}
		/* the context is never released, as RSAPrivateKey never releases it */
		key = NULL;
		(*env)->CallVoidMethod(env, self, key_cb, jalias, context, bits, certs, entries);
	} else {
		if (key != NULL)
			fprintf(stderr, "jmscapi: %s: the key is not the leaf's RSA key; a certificate entry\n", path);
		(*env)->CallVoidMethod(env, self, chain_cb, jalias, certs, entries);
	}
done:
	ERR_clear_error();
	EVP_PKEY_free(key);
	X509_free(leaf);
	BIO_free(bio);
	(*env)->DeleteLocalRef(env, certs);
	(*env)->DeleteLocalRef(env, jalias);
}

JNIEXPORT void JNICALL Java_br_com_jalvalor_j128_mscapi_MSCAPIKeyStoreSpi_loadStore(JNIEnv *env, jobject self,
		jstring storeName, jobject entries)
{
	char *root = store_dir(env), dir[4096], path[4096 + 256];
	struct dirent **files;
	const char *name;
	int n, i;

	if (root == NULL) {
		throw_new(env, "java/security/KeyStoreException",
				"No store folder: set br.com.jalvalor.mscapi.stub.storeDir or JMSCAPI_STORE_DIR");
		return;
	}
	name = (*env)->GetStringUTFChars(env, storeName, NULL);
	snprintf(dir, sizeof dir, "%s/%s", root, name);
	(*env)->ReleaseStringUTFChars(env, storeName, name);
	free(root);
	n = scandir(dir, &files, is_pem, by_name);
	if (n < 0) {
		if (errno != ENOENT)
			throw_new(env, "java/security/KeyStoreException", "Cannot read the store folder");
		return;
	}
	for (i = 0; i < n; i++) {
		if (!(*env)->ExceptionCheck(env)) {
			snprintf(path, sizeof path, "%s/%s", dir, files[i]->d_name);
			files[i]->d_name[strlen(files[i]->d_name) - 4] = '\0';
			load_entry(env, self, path, files[i]->d_name, entries);
		}
		free(files[i]);
	}
	free(files);
}

JNIEXPORT jlongArray JNICALL Java_br_com_jalvalor_j128_mscapi_RSAPrivateKey_loadKey(JNIEnv *env, jobject self,
		jlong certContext)
{
	handle *context = get_handle(certContext, CERT_CONTEXT);
	jlong handles[2];
	jlongArray res;

	if (context == NULL) {
		throw_new(env, "java/security/ProviderException", "Not a certificate context with a private key");
		return NULL;
	}
	handles[0] = new_handle(PROV, NULL);
	handles[1] = new_handle(KEY, context->key);
	res = (*env)->NewLongArray(env, 2);
	if (handles[0] == 0 || handles[1] == 0 || res == NULL) {
		free((void *) (intptr_t) handles[0]);
		free((void *) (intptr_t) handles[1]);
		throw_new(env, "java/lang/OutOfMemoryError", "jmscapi");
		return NULL;
	}
	EVP_PKEY_up_ref(context->key);
	(*env)->SetLongArrayRegion(env, res, 0, 2, handles);
	return res;
}

static void release(jlong value, unsigned tag)
{
	handle *h = get_handle(value, tag);
	if (h != NULL) {
		h->tag = 0;
		EVP_PKEY_free(h->key);
		free(h);
	}
}

JNIEXPORT void JNICALL Java_br_com_jalvalor_j128_mscapi_MSCAPIKey_cleanUpValue(JNIEnv *env, jclass cls,
		jlong hCryptProv, jlong hCryptKey)
{
	release(hCryptProv, PROV);
	release(hCryptKey, KEY);
}

/* the DigestInfo prefixes of PKCS #1 for the digests the SPIs name */
static const struct {
	const char *name;
	int hash_len, prefix_len;
	const unsigned char prefix[18];
} digests[] = {
	{ "MD2", 16, 18, { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x02, 0x02, 0x05, 0x00, 0x04, 0x10 } },
	{ "MD5", 16, 18, { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, 0x86, 0x48, 0x86, 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 } },
	{ "SHA1", 20, 15, { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 } },
};

/* runs an RSA operation (EVP_PKEY_sign, _encrypt or _decrypt, after its init) with PKCS #1 padding */
static jbyteArray rsa(JNIEnv *env, EVP_PKEY *key, int (*init)(EVP_PKEY_CTX *),
		int (*op)(EVP_PKEY_CTX *, unsigned char *, size_t *, const unsigned char *, size_t),
		const unsigned char *in, size_t in_len, const char *error)
{
	EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(key, NULL);
	size_t len = EVP_PKEY_get_size(key);
	unsigned char *out = malloc(len);
	jbyteArray res = NULL;

	if (ctx == NULL || out == NULL || init(ctx) <= 0 || EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) <= 0
			|| op(ctx, out, &len, in, in_len) <= 0)
		throw_openssl(env, error, "RSA operation failed");
	else if ((res = (*env)->NewByteArray(env, len)) != NULL)
		(*env)->SetByteArrayRegion(env, res, 0, len, (jbyte *) out);
	ERR_clear_error();
	free(out);
	EVP_PKEY_CTX_free(ctx);
	return res;
}

JNIEXPORT jbyteArray JNICALL Java_br_com_jalvalor_j128_mscapi_MSCAPIRSASignatureSpi_signHash(JNIEnv *env, jclass cls,
		jbyteArray hash, jint hashLen, jstring algID, jlong hCryptProv, jlong hCryptKey)
{
	handle *key = get_handle(hCryptKey, KEY);
	const char *alg = (*env)->GetStringUTFChars(env, algID, NULL);
	unsigned char in[64];
	int d = sizeof digests / sizeof digests[0];

	while (--d >= 0 && strcmp(digests[d].name, alg) != 0)
		;
	(*env)->ReleaseStringUTFChars(env, algID, alg);
	if (d < 0) {
		throw_new(env, "java/security/SignatureException", "Unknown hash algorithm");
		return NULL;
	}
	if (key == NULL || get_handle(hCryptProv, PROV) == NULL) {
		throw_new(env, "java/security/SignatureException", "Invalid key handle");
		return NULL;
	}
	if (hashLen != digests[d].hash_len || hashLen > (*env)->GetArrayLength(env, hash)) {
		throw_new(env, "java/security/SignatureException", "Wrong hash length");
		return NULL;
	}
	memcpy(in, digests[d].prefix, digests[d].prefix_len);
	(*env)->GetByteArrayRegion(env, hash, 0, hashLen, (jbyte *) in + digests[d].prefix_len);
	return rsa(env, key->key, EVP_PKEY_sign_init, EVP_PKEY_sign, in, digests[d].prefix_len + hashLen,
			"java/security/SignatureException");
}

JNIEXPORT jbyteArray JNICALL Java_br_com_jalvalor_j128_mscapi_MSCAPIRSACipherSpi_encryptDecrypt(JNIEnv *env, jclass cls,
		jbyteArray data, jint dataLen, jlong hCryptKeyPrv, jboolean encrypt)
{
	handle *key = get_handle(hCryptKeyPrv, KEY);
	unsigned char *in;
	jbyteArray res;

	if (key == NULL || dataLen < 0 || dataLen > (*env)->GetArrayLength(env, data)) {
		throw_new(env, "java/security/KeyException", key == NULL ? "Invalid key handle" : "Wrong data length");
		return NULL;
	}
	in = malloc(dataLen + 1);
	if (in == NULL) {
		throw_new(env, "java/lang/OutOfMemoryError", "jmscapi");
		return NULL;
	}
	(*env)->GetByteArrayRegion(env, data, 0, dataLen, (jbyte *) in);
	res = encrypt ? rsa(env, key->key, EVP_PKEY_encrypt_init, EVP_PKEY_encrypt, in, dataLen, "java/security/KeyException")
			: rsa(env, key->key, EVP_PKEY_decrypt_init, EVP_PKEY_decrypt, in, dataLen, "java/security/KeyException");
	free(in);
	return res;
}
