/*
 * Turns a stream of PEM text or a raw BER element into certificate and CRL objects for a Java
 * security provider. Each entry point first reads a fixed-length prefix. If the prefix equals the
 * PEM marker, readPemBody joins the base64 lines up to the END marker and decodes them. Otherwise
 * the buffered prefix is taken as the start of an ASN.1 element whose header gives its total
 * length, and the rest is read from the stream. The plural methods first try the bytes as a PKCS#7
 * signed message and fall back to one certificate or CRL.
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
import java.security.GeneralSecurityException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class CertificateFactoryImpl extends CertificateFactorySpi {

	/**
	 * Generates an X509Certificate from the first element in the given
	 * InputStream. Before that, if the stream starts with
	 * '-----BEGIN CERTIFICATE-----', it falls back to reading mode for base64
	 * encoded certificate. Throws CertificateException if an error occurs
	 * during the generation.
	 * 
	 * @see java.security.cert.CertificateFactorySpi#engineGenerateCertificate(java.io.InputStream)
	 */
	public Certificate engineGenerateCertificate(InputStream inStream)
			throws CertificateException {
		// The marker's length, 27 bytes, sets how much is read up front, so a stream shorter than
		// that can't be PEM and goes to the BER path.
		final String startPEM = "-----BEGIN CERTIFICATE-----";
		final byte[] bStartPEM = startPEM.getBytes();
		byte[] b = null;
		byte[] finalTBS = null;
		int readed = 0;
		try {
			b = new byte[bStartPEM.length];
			readed = readFully(bStartPEM.length, b, inStream);
			if (readed < b.length)
				/* assume BER */
				finalTBS = null;
			else
				finalTBS = readPemBody(bStartPEM, b, inStream);				
		} catch (Exception e) {
			CertificateException ce = new CertificateException(e.getMessage());
			ce.initCause(e);
			throw ce;
		}
		if (finalTBS == null) {
			// The decoder sees only the buffered prefix, so the element header must fit within
			// those bytes.
			Decoder dec = new Decoder(b, 0, readed);
			try {
				dec.decodeElementHeader();
			} catch (DecodingException e1) {
				throw new CertificateException(
						"IO Error while decoding first element header :"
								+ e1.getMessage());
			}
			int pos = dec.getPosition();
			int contentLength = dec.getLastElementContentLength();
			// Summing in a long keeps a huge content length from wrapping to a negative int;
			// negative lengths and totals above Integer.MAX_VALUE are rejected.
			long total = (long) contentLength + pos;
			if (contentLength < 0 || total > Integer.MAX_VALUE)
				throw new CertificateException(
						"Invalid element length while decoding certificate at pos "
								+ pos);
			int length = (int) total;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The prefix was already consumed from the stream, so it is copied first and counting
			// resumes after it. If the header ends at position 4 and reports 1306 content bytes,
			// length is 1310, and the loop reads the other 1283 bytes in chunks of at most 4096.
			out.write(b, 0, readed);
			pos = readed;
			int readPost = 0;
			byte[] chunk = new byte[4096];
			while (pos < length) {
				try {
					// Each read asks only for the bytes still missing, so the stream is never read
					// past the element and any data after it stays in the stream.
					readPost = inStream.read(chunk, 0, Math.min(chunk.length,
							length - pos));
				} catch (IOException e) {
					throw new CertificateException(
							"IO exception ocurred while reading at pos " + pos);
				}
				if (readPost == -1)
					throw new CertificateException(
							"EOF reached while decoding certificate at pos "
									+ pos);
				out.write(chunk, 0, readPost);
				pos += readPost;
			}
			finalTBS = out.toByteArray();
		}

		
		X509CertificateImpl certificate;
		try {
			certificate = new X509CertificateImpl(finalTBS);
		} catch (X509Exception e) {
			throw new CertificateException("Error decoding certificate:" + e);
		}
		return certificate;
	}
	
	
	/**
	 * Generates a Collection of X509Certificates for the given InputStream.
	 * The stream can be a PKCS7 message repository or a BER X509Certificate.
	 * 
	 * @see java.security.cert.CertificateFactorySpi#engineGenerateCertificates(java.io.InputStream)
	 */
	public Collection engineGenerateCertificates(InputStream inStream)
			throws CertificateException {
		byte[] finalTBS = null;
		try {
			// Given true, readEncoded reports its failures as CertificateException.
			finalTBS = readEncoded(inStream,true);
		} catch (Exception e) {
			if (e instanceof CertificateException)
				throw (CertificateException)e;
		}
		
		// A HashSet drops entries that are equal under their equals method and does not keep
		// stream order.
		HashSet cSet = new HashSet();
		boolean pkcs7Message = false;
		try {
			// A parse error, or a message that is not a signed message and so fails the cast,
			// leaves pkcs7Message false and sends the bytes to single-certificate decoding.
			PKCS7SignedMessage signedMessage =(PKCS7SignedMessage)(PKCS7Message.getInstance(finalTBS));
			CertificateSet certificateSet= signedMessage.getCertificates();
			if (certificateSet.size()>0){
				Iterator iter = certificateSet.iterator();
				while (iter.hasNext())
					cSet.add(iter.next());
			}
			// A signed message with no certificates still counts as PKCS#7, so the result is an
			// empty collection rather than a retry as one certificate.
			pkcs7Message = true;
		} catch (Exception e) {
			// not a PKCS7 message: decoded as a single certificate below
		}
		
		if (!pkcs7Message){
			X509CertificateImpl certificate;
			try {
				certificate = new X509CertificateImpl(finalTBS);
				cSet.add(certificate);
			} catch (X509Exception e) {
				throw new CertificateException("Error decoding certificate:" + e);
			}
		}

		
		return(cSet);
	}

	
	
	
	
	/**
	 * 
	 * 
	 * @see java.security.cert.CertificateFactorySpi#engineGenerateCRL(java.io.InputStream)
	 */
	public CRL engineGenerateCRL(InputStream inStream)
	throws CRLException {
		byte[] finalTBS = null;
		try {
			// Given false, readEncoded reports its failures as CRLException.
			finalTBS = readEncoded(inStream,false);
		} catch (Exception e) {
			if (e instanceof CRLException)
				throw (CRLException)e;
		}
		X509CRLImpl impl = null;
		try {
			impl = new X509CRLImpl(finalTBS);
		} catch (X509Exception e) {
			throw new CRLException("Error decoding CRL:" + e);
		} 
		return(impl);
	}
	
	/**
	 * 
	 * 
	 * @see java.security.cert.CertificateFactorySpi#engineGenerateCRLs(java.io.InputStream)
	 */
	public Collection engineGenerateCRLs(InputStream inStream)
			throws CRLException {
		byte[] finalTBS = null;
		try {
			finalTBS = readEncoded(inStream,false);
		} catch (Exception e) {
			if (e instanceof CRLException)
				throw (CRLException)e;
		}
		
		HashSet cSet = new HashSet();
		boolean pkcs7Message = false;
		try {
			PKCS7SignedMessage signedMessage =(PKCS7SignedMessage)(PKCS7Message.getInstance(finalTBS));
			CertificateRevocationSet certificateSet= signedMessage.getCRLs();
			if (certificateSet.size()>0){
				Iterator iter = certificateSet.iterator();
				while (iter.hasNext())
					cSet.add(iter.next());
			}
			// As with certificates, a signed message holding no CRLs yields an empty collection.
			pkcs7Message = true;
		} catch (Exception e) {
			// not a PKCS7 message: decoded as a single element below
		}
		
		if (!pkcs7Message){
			X509CRLImpl crl;
			try {
				crl = new X509CRLImpl(finalTBS);
				cSet.add(crl);
			} catch (X509Exception e) {
				throw new CRLException("Error decoding CRL:" + e);
			}
		}

		
		return(cSet);
		
	}
	
	
	
	/**
	 * Loops because read may return fewer bytes than asked. It returns headerLen on success, or a
	 * smaller count once the stream ends. A read that returns 0 is simply retried.
	 */
	private int readFully(int headerLen, byte[] b, InputStream inStream) throws IOException
	{
		if (headerLen <=0 || b.length < headerLen)
			throw new IllegalArgumentException("Buffer musn't be null and its length must be equals or bigger thar headerLen");
		int pos =0;
		int readed = 0;
		while (readed != -1 && pos != headerLen)
		{
			readed=inStream.read(b,
					pos, headerLen-pos);
			if (readed>0)
				pos += readed;
		}
		return(pos);
	}
	

	/**
	 * Reads the base64 body of a PEM encoded element if b matches
	 * prefixToDectect.
	 * 
	 * @param prefixToDectect
	 * @param b
	 * @param inStream
	 * @return the decoded body, or null if b doesn't match the prefix
	 * @throws IOException
	 */
	private byte[] readPemBody(byte []prefixToDectect, byte []b, InputStream inStream) throws IOException
	{
		byte[] finalTBS = null;
		if (b.length < prefixToDectect.length)
			return(finalTBS);
		
		// Both callers size b to the prefix length, so equality means the stream opened with the
		// marker.
		if (Arrays.equals(b,prefixToDectect))
		{
			StringBuffer buff = new StringBuffer();
			try {
				String line = null;
				// Discards the rest of the marker line. That is "BEGIN CERTIFICATE-----" after
				// readEncoded's five dashes, or just the line ending after the full certificate
				// marker.
				readLine(inStream);
				while ((line = readLine(inStream)) != null) {
					// Stops at the first END line, which readLine has already consumed, so a later
					// PEM block stays unread in the stream.
					if (line.indexOf("-----END") != -1)
						break;
					if (line.indexOf("-----BEGIN") != -1)
						continue;
					buff.append(line);
				}
			} catch (Exception e1) {
				IOException ioe = new IOException(e1.getMessage());
				ioe.initCause(e1);
				throw ioe;
			}
			// Lines are joined without separators, so the decoder gets one continuous base64
			// string.
			finalTBS = Base64.base64Decode(buff.toString().getBytes());
		}
		
		return(finalTBS);
	}
	
	
	
	
	/**
	 * Reads single bytes and widens each to a char, which suits ASCII text such as PEM. Carriage
	 * returns are dropped, so CRLF and LF endings read the same. It returns null only when the
	 * stream ends before any character, so a last line without a newline is still returned.
	 */
	private String readLine(InputStream in) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return (c == -1 && sb.length() == 0) ? null : sb.toString();
	}

	private byte[] readEncoded(InputStream inStream, boolean isCertificate) throws Exception
	{
		// Only five dashes are matched, so any PEM label takes the PEM path, and the label itself
		// is never checked.
		final String startPEM = "-----";
		final byte[] bStartPEM = startPEM.getBytes();
		byte[] b;
		byte[] finalTBS = null;
		int readed = 0;
		try {
			b = new byte[bStartPEM.length];
			readed = readFully(bStartPEM.length, b, inStream);
			if (readed < b.length)
				/* assume BER */
				finalTBS = null;
			else
				finalTBS = readPemBody(bStartPEM, b, inStream);				
			
		} catch (Exception e) {
			// The cause is wrapped in the type the caller expects, so the public methods can
			// rethrow it as it is.
			Exception ce;
			if (isCertificate) 
				ce = new CertificateException(e.getMessage());
			else
				ce = new CRLException(e.getMessage());
			
			ce.initCause(e);
			throw ce;
		}
		if (finalTBS == null) {
			Decoder dec = new Decoder(b, 0, readed);
			try {
				dec.decodeElementHeader();
			} catch (DecodingException e1) {
				Exception ee;
				String excMsg = "IO Error while decoding first element header :"
						+ e1.getMessage();
				if (isCertificate) 
					ee = new CertificateException(excMsg);
				else
					ee = new CRLException(excMsg);
				
				ee.initCause(e1);
				throw ee;
			}
			int pos = dec.getPosition();
			int contentLength = dec.getLastElementContentLength();
			long total = (long) contentLength + pos;
			// These are the same length checks as in engineGenerateCertificate, with the message
			// naming certificate or CRL.
			if (contentLength < 0 || total > Integer.MAX_VALUE) {
				String excMsg = "Invalid element length while decoding "
						+ (isCertificate ? "certificate" : "CRL") + " at pos "
						+ pos;
				if (isCertificate)
					throw new CertificateException(excMsg);
				throw new CRLException(excMsg);
			}
			int length = (int) total;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(b, 0, readed);
			pos = readed;
			int readPost = 0;
			byte[] chunk = new byte[4096];
			// As in engineGenerateCertificate, reads are capped at the missing byte count, and a
			// premature end of stream raises the caller's exception type.
			while (pos < length) {
				try {
					readPost = inStream.read(chunk, 0, Math.min(chunk.length,
							length - pos));
				} catch (IOException e) {
					Exception ee;
					String excMsg = "IO exception ocurred while reading at pos "
							+ pos;
					if (isCertificate) 
						ee = new CertificateException(excMsg);
					else
						ee = new CRLException(excMsg);
					
					ee.initCause(e);
					throw ee;
				}
				if (readPost == -1){
					GeneralSecurityException ee;
					String excMsg = "EOF reached while decoding "+(isCertificate?"certificate":"CRL")+ " certificate at pos "
							+ pos;
					if (isCertificate) 
						ee = new CertificateException(excMsg);
					else
						ee = new CRLException(excMsg);
					throw ee;
				}
				out.write(chunk, 0, readPost);
				pos += readPost;
			}
			finalTBS = out.toByteArray();
		} 

		return(finalTBS);
	}
}
