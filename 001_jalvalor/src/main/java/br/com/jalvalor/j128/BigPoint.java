/*
 * Holds an immutable pair of big integer coordinates; two points are equal when both x and y are
 * equal.
 */
package br.com.jalvalor.j128;

import java.math.BigInteger;

class BigPoint
{
	public final BigInteger x;
	public final BigInteger y;
	
	public BigPoint(BigInteger x, BigInteger y)
	{
		this.x = x;
		this.y = y;
	}

	public boolean equals(BigPoint point)
	{
		if(x.equals(point.x) && y.equals(point.y))
			return true;
		return false;
	}

	public boolean equals(Object obj)
	{
		return equals((BigPoint)obj);
	}
	
	public int hashCode()
	{
		return x.hashCode() % y.hashCode();
	}
}
