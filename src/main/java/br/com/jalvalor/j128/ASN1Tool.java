/*
 * Provides static helpers that wrap an encoded key in, or unwrap it from, a SubjectPublicKeyInfo
 * or a PKCS#8 PrivateKeyInfo. The builders place the algorithm OID and parameters in an
 * AlgorithmIdentifier and return the encoded structure. The decoders compare the embedded OID with
 * the expected one and return false on a mismatch. On a match they fill the params and key objects
 * the caller passed in, so those objects act as output arguments.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Any;
import br.com.jalvalor.asn1.ASN1Null;
import br.com.jalvalor.asn1.ASN1Object;
import br.com.jalvalor.asn1.CommomBitString;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.EncodingException;
import br.com.jalvalor.pkcs.pkcs8.asn1.PrivateKey;
import br.com.jalvalor.pkcs.pkcs8.asn1.PrivateKeyInfo;
import br.com.jalvalor.pkix.x509.exp.asn1.AlgorithmIdentifier;
import br.com.jalvalor.pkix.x509.exp.asn1.SubjectPublicKeyInfo;

public class ASN1Tool {
    
    
    /**
     * PUBLIC KEY
     */
    public static byte[] buildPublicKeyInfo( String algOid, ASN1Object algParams, ASN1Object key) throws EncodingException
    {
        // Absent parameters are encoded as ASN.1 NULL rather than left out, so the
        // AlgorithmIdentifier always carries a parameters field.
        if( algParams == null) algParams = new ASN1Null();

        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();

        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.setAlgorithm( algOid);
        ai.setParameters( new ASN1Any( algParams) );
        spki.setAlgorithm( ai);

        // The key object's complete encoding becomes the content of the BIT STRING.
        CommomBitString bs = new CommomBitString( key.getBytes());
        spki.setSubjectPublicKey( bs);

        return spki.getBytes();
    }
    
    public static boolean decodeSubjectPublicKeyInfo( byte[] data, String oid, ASN1Object params, ASN1Object key) throws DecodingException {
        
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.decode( data);
        
        // The decoded OID is compared by its string form; on a mismatch params and key are left
        // untouched.
        if( ! spki.getAlgorithm().getAlgorithm().toString().equals( oid) )
            return false;
        
        if( params != null)
            spki.getAlgorithm().getParameters().copyContent( params);
        key.decode( spki.getSubjectPublicKey().getContent() );
            
        return true;
    }

    
    
    /**
     * PRIVATE KEY
     */
    public static byte[] buildPrivateKeyInfo( String algorithm, ASN1Object algParams , ASN1Object key) throws EncodingException
    {
        // A null algParams becomes ASN.1 NULL here, as in the public key builder.
        if( algParams == null) algParams = new ASN1Null();
        
        PrivateKeyInfo pki = new PrivateKeyInfo();
        // Version 0 is the PrivateKeyInfo version value defined by PKCS#8.
        pki.setVersion( 0L);
        
        AlgorithmIdentifier ai = new AlgorithmIdentifier();
        ai.setAlgorithm( algorithm);
        ai.setParameters( new ASN1Any( algParams));
        pki.setPrivateKeyAlgorithm( ai);

        pki.setPrivateKey( new PrivateKey( key));
        
        return pki.getBytes();
    }
    
    public static boolean decodePrivateKeyInfo( byte[] data, String oid, ASN1Object params, ASN1Object key) throws DecodingException {
        
        PrivateKeyInfo pki = new PrivateKeyInfo();
        pki.decode( data);
        
        if( ! pki.getPrivateKeyAlgorithm().getAlgorithm().toString().equals( oid) )
            return false;
        
        if( params != null)
            pki.getPrivateKeyAlgorithm().getParameters().copyContent( params);
        
        // The key is decoded from the raw bytes held in the privateKey field, not from the outer
        // structure.
        key.decode( pki.getPrivateKey().getByteArray());
            
        return true;
    }
    
}
