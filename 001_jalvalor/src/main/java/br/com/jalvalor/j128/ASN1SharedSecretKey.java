/*
 * Holds a pair of ASN.1 integers, x and y, as one sequence whose content is x followed by y.
 * Encoding, decoding, sizing and printing all use that same order, so the content size is the sum
 * of both encoded sizes. Both values are null until set or decoded, so encoding, sizing or
 * printing an unset key fails with a NullPointerException.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1Integer;
import br.com.jalvalor.asn1.ASN1Sequence;
import br.com.jalvalor.asn1.Decoder;
import br.com.jalvalor.asn1.DecodingException;
import br.com.jalvalor.asn1.Encoder;
import br.com.jalvalor.asn1.EncodingException;

import java.math.BigInteger;

public class ASN1SharedSecretKey extends ASN1Sequence
{
	private ASN1Integer x;
	private ASN1Integer y;

	public void toString(String prefix, StringBuffer buffer)
	{
		buffer.append("\n" + prefix + "[SharedSecretKey" + "\n");
		buffer.append(prefix + "\t" + "x:");
		x.toString(prefix + "\t\t", buffer);
		buffer.append("\n" + prefix + "\t" + "y:");
		y.toString(prefix + "\t\t", buffer);
		buffer.append("\n" + prefix + "]");
	}

	public void recalculateContentSize(Encoder enc)
	{
		// Each integer's size is recomputed first so that the sum below uses current values.
		x._recalculateSize(enc);
		y._recalculateSize(enc);
		
		set_ContentSize(x.get_Size() + y.get_Size());
	}

	public void encodeContent(Encoder enc)
			throws EncodingException 
	{
		x._encode(enc);
		y._encode(enc);
	}

	public void decodeContent(Decoder dec, int contentSize)
			throws DecodingException
	{
		x = new ASN1Integer();
		x._decode(dec);
		
		y = new ASN1Integer();
		y._decode(dec);
	}
	
	public void setX(BigInteger newX)
	{
		x = new ASN1Integer(newX);
	}

	public void setY(BigInteger newY)
	{
		y = new ASN1Integer(newY);
	}
	
	public ASN1Integer getX()
	{
		return x;
	}

	public ASN1Integer getY()
	{
		return y;
	}
}
