/*
 * Builds X.509 certificates and CRLs from a byte stream for the JCA certificate-factory interface,
 * accepting either PEM text or raw DER. Every public method first reads a fixed number of leading
 * bytes and compares them with a PEM marker. If they match, or the first byte is not the DER
 * SEQUENCE tag 0x30, the rest of the text is Base64-decoded. Otherwise the DER length is read from
 * the first element header and the remaining bytes are pulled from the stream. The collection
 * methods first try to parse the bytes as a PKCS#7 signed message and fall back to a single
 * certificate or CRL.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.misc.Base64;
import br.com.jalvalor.pkcs.pkcs7.PKCS7Message;
import br.com.jalvalor.pkcs.pkcs7.PKCS7SignedMessage;
import br.com.jalvalor.pkix.x509.CertificateRevocationSet;
import br.com.jalvalor.pkix.x509.CertificateSet;
import br.com.jalvalor.pkix.x509.X509CRLImpl;
import br.com.jalvalor.pkix.x509.X509CertificateImpl;
import br.com.jalvalor.pkix.x509.X509Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class CertificateFactoryImpl extends CertificateFactorySpi {
    public CertificateFactoryImpl() {
    }

    /**
     * Reads exactly the 27 bytes of the certificate PEM marker, so a DER input shorter than 27
     * bytes cannot reach the DER branch.
     */
    public Certificate engineGenerateCertificate(InputStream inStream)
            throws CertificateException {
        byte[] header = "-----BEGIN CERTIFICATE-----".getBytes();
        byte[] data = null;
        byte[] decoded = null;
        int len = 0;
        try {
            data = new byte[header.length];
            len = readHeader(header.length, data, inStream);
            // A short read leaves decoded null, so the few bytes read go to the DER branch below.
            if (len < data.length)
                ; // something wrong decoding header
            else {
                // Returns non-null only on the PEM path; for a DER prefix it returns null and the
                // DER branch below runs.
                decoded = decodeBase64(header, data, inStream);
            }
        } catch (Exception e) {
            CertificateException ce = new CertificateException(e.getMessage());
            ce.initCause(e);
            throw ce;
        }

        if (decoded != null)
            data = decoded;
        else {
            // Decodes only the tag and length of the outer element from the bytes already read.
            Decoder decoder = new Decoder(data, 0, len);
            try {
                decoder.decodeElementHeader();
            } catch (DecodingException e) {
                throw new CertificateException(
                        "IO Error while decoding first element header :"
                                + e.getMessage());
            }
            int pos = decoder.getPosition();
            // Total encoded length is header length plus content length. For example, 30 82 04 A0
            // gives pos 4 and content 1184, so size is 1188 and 1161 bytes remain after the 27
            // already read. The sum is held in a long so it cannot overflow before the check.
            long size = (long) pos + decoder.getLastElementContentLength();
            // The element cannot be shorter than the bytes already consumed, and its length must
            // fit a Java array.
            if (size < len || size > Integer.MAX_VALUE)
                throw new CertificateException(
                        "Invalid certificate length: " + size);
            ByteArrayOutputStream full = new ByteArrayOutputStream(len);
            full.write(data, 0, len);
            byte[] chunk = new byte[8192];
            pos = len;
            // Reads at most the missing byte count in chunks of up to 8192, so bytes after the
            // element stay unread in the stream; early EOF is an error.
            while (pos < size) {
                try {
                    int res = inStream.read(chunk, 0,
                            (int) Math.min(chunk.length, size - pos));
                    if (res == -1 /* EOF */) {
                        throw new CertificateException(
                                "EOF reached while decoding certificate at pos "
                                        + pos);
                    }
                    full.write(chunk, 0, res);
                    pos += res;
                } catch (IOException e) {
                    throw new CertificateException(
                            "IO exception ocurred while reading at pos " + pos);
                }
            }
            data = full.toByteArray();
        }

        try {
            return new X509CertificateImpl(data);
        } catch (X509Exception e) {
            throw new CertificateException("Error decoding certificate:" + e);
        }
    }

    /**
     * Returns every certificate of a PKCS#7 signed message, or a one-element list holding the
     * single certificate when the content does not parse as one.
     */
    public Collection<? extends Certificate> engineGenerateCertificates(
            InputStream inStream) throws CertificateException {
        byte[] data = null;
        try {
            data = readContent(inStream, true);
        } catch (Exception e) {
            if (e instanceof CertificateException)
                throw (CertificateException) e;
        }
        PKCS7SignedMessage signedMessage = null;
        ArrayList<X509Certificate> set = new ArrayList<X509Certificate>();
        boolean decoded = false;
        try {
            signedMessage = (PKCS7SignedMessage) PKCS7Message.getInstance(data);
            // Set right after the parse and cast succeed, so a failure while iterating is
            // swallowed and the certificates added so far are returned, without falling back to
            // single-certificate decoding.
            decoded = true;
            CertificateSet certSet = signedMessage.getCertificates();
            Iterator iterator = certSet.iterator();
            while (iterator.hasNext()) {
                set.add((X509Certificate) iterator.next());
            }
        } catch (Exception e) {
        }
        // Reached when PKCS#7 parsing or the cast failed; the same bytes are then decoded as one
        // certificate.
        if (!decoded)
            try {
                X509CertificateImpl cert = new X509CertificateImpl(data);
                set.add(cert);
            } catch (X509Exception e) {
                throw new CertificateException("Error decoding certificate:"
                        + e);
            }
        return set;
    }

    /**
     * Uses readContent with the 5-byte marker "-----", so PEM input with any label is accepted,
     * and then decodes a single CRL.
     */
    public CRL engineGenerateCRL(InputStream inStream) throws CRLException {
        byte[] data = null;
        try {
            data = readContent(inStream, false);
        } catch (Exception e) {
            if (e instanceof CRLException)
                throw (CRLException) e;
        }
        X509CRLImpl crl = null;
        try {
            crl = new X509CRLImpl(data);
        } catch (X509Exception e) {
            throw new CRLException("Error decoding CRL:" + e, e);
        }
        return crl;
    }

    public Collection<? extends CRL> engineGenerateCRLs(InputStream inStream)
            throws CRLException {
        byte[] data = null;
        try {
            data = readContent(inStream, false);
        } catch (Exception e) {
            if (e instanceof CRLException)
                throw (CRLException) e;
        }

        PKCS7SignedMessage signedMessage = null;
        // A HashSet, so CRLs that compare equal are returned only once.
        HashSet<X509CRL> set = new HashSet<X509CRL>();
        boolean decoded = false;

        try {
            signedMessage = (PKCS7SignedMessage) PKCS7Message.getInstance(data);
            CertificateRevocationSet crlSet = signedMessage.getCRLs();
            // Set only after getCRLs returns, so a failure there still leads to the single-CRL
            // fallback below.
            decoded = true;
            Iterator iterator = crlSet.iterator();
            while (iterator.hasNext())
                set.add((X509CRL) iterator.next());

        } catch (Exception e) {
        }

        if (!decoded)
            try {
                X509CRLImpl crl = new X509CRLImpl(data);
                set.add(crl);
            } catch (X509Exception e) {
                throw new CRLException("Error decoding certificate:" + e, e);
            }

        return set;
    }

    /**
     * Fills buffer from index 0 until headerLen bytes are read or EOF is hit, and returns the
     * count, which is below headerLen only on EOF.
     */
    private int readHeader(int headerLen, byte[] buffer, InputStream inStream)
            throws IOException {
        int len = 0;
        int totalRead = 0;
        if (headerLen <= 0 || buffer.length < headerLen)
            throw new IllegalArgumentException(
                    "Buffer musn't be null and its length must be equals or bigger thar headerLen");

        // A read returning 0 is retried rather than treated as EOF.
        while (len != -1 && totalRead != headerLen) {
            len = inStream.read(buffer, totalRead, headerLen - totalRead);
            if (len > 0) {
                totalRead += len;
            }
        }
        return totalRead;
    }

    /**
     * The header argument holds the bytes already read and fixHeader the expected marker; null
     * means the input is taken as DER.
     */
    private byte[] decodeBase64(byte[] fixHeader, byte[] header,
            InputStream inStream) throws IOException {
        if (header.length < fixHeader.length)
            return null;

        byte[] result = null;
        // Text is assumed when the prefix equals the marker or does not start with 0x30, the DER
        // SEQUENCE tag.
        if (Arrays.equals(header, fixHeader) || header[0] != 0x30) {
            String line = null;
            StringBuffer sb = new StringBuffer();
            try {
                // The first line read is the rest of the BEGIN line. For "-----" that remainder
                // still contains "-----" and is skipped, and lines after an END marker are never
                // read.
                while ((line = readLine(inStream)) != null) {
                    if (line.indexOf("-----") == -1)
                        sb.append(line);
                    else if (line.indexOf("-----END") != -1)
                        break;
                }
            } catch (Exception e) {
                IOException ioe = new IOException(e.getMessage());
                ioe.initCause(e);
                throw ioe;
            }
            // Line breaks were already dropped by readLine, so only the Base64 characters reach
            // the decoder.
            result = Base64.base64Decode(sb.toString().getBytes());
        }
        return result;
    }

    /**
     * Reads one byte at a time up to LF, discarding every CR, and maps each byte to one char, so
     * only ASCII text keeps its meaning.
     */
    private String readLine(InputStream inStream) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = inStream.read()) != -1 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        // Null only at EOF with nothing read; an empty line yields "" so the loop in decodeBase64
        // continues.
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }

    /**
     * Same PEM-or-DER reading as engineGenerateCertificate, except that the marker is "-----" and
     * certContent chooses whether errors are raised as CertificateException or CRLException.
     */
    private byte[] readContent(InputStream inStream, boolean certContent)
            throws Exception {
        byte[] header = "-----".getBytes();
        byte[] data = null;
        byte[] decoded = null;
        int len = 0;
        try {
            data = new byte[header.length];
            len = readHeader(header.length, data, inStream);
            if (len < data.length)
                ; // something wrong decoding header
            else {
                decoded = decodeBase64(header, data, inStream);
            }
        } catch (Exception e) {
            Exception e1 = null;
            if (certContent)
                e1 = new CertificateException(e.getMessage());
            else
                e1 = new CRLException(e.getMessage());

            e1.initCause(e);
            throw e1;
        }

        if (decoded != null)
            data = decoded;
        else {
            Decoder decoder = new Decoder(data, 0, len);
            try {
                decoder.decodeElementHeader();
            } catch (DecodingException e) {
                Exception e1 = null;
                String message = "IO Error while decoding first element header :"
                        + e.getMessage();
                if (certContent)
                    e1 = new CertificateException(message);
                else
                    e1 = new CRLException(message);
                e1.initCause(e);
                throw e1;
            }
            int pos = decoder.getPosition();
            // Same length rule as for certificates: header length plus content length, kept in a
            // long.
            long size = (long) pos + decoder.getLastElementContentLength();
            if (size < len || size > Integer.MAX_VALUE) {
                String message = "Invalid "
                        + (certContent ? "certificate" : "CRL")
                        + " length: " + size;
                if (certContent)
                    throw new CertificateException(message);
                else
                    throw new CRLException(message);
            }
            ByteArrayOutputStream full = new ByteArrayOutputStream(len);
            full.write(data, 0, len);
            byte[] chunk = new byte[8192];
            pos = len;
            while (pos < size) {
                try {
                    int res = inStream.read(chunk, 0,
                            (int) Math.min(chunk.length, size - pos));
                    if (res == -1 /* EOF */) {
                        Exception e = null;
                        String message = "EOF reached while decoding "
                                + (certContent ? "certificate" : "CRL")
                                + " certificate at pos " + pos;
                        if (certContent)
                            e = new CertificateException(message);
                        else
                            e = new CRLException(message);

                        throw e;
                    }
                    full.write(chunk, 0, res);
                    pos += res;
                } catch (IOException e) {
                    Exception e1 = null;
                    String message = "IO exception ocurred while reading at pos "
                            + pos;
                    if (certContent)
                        e1 = new CertificateException(message);
                    else
                        e1 = new CRLException(message);

                    e1.initCause(e);
                    throw e1;
                }
            }
            data = full.toByteArray();
        }
        return data;
    }
}
