/*
 * Holds an immutable pair of BigInteger coordinates. Points are equal when both values match, and
 * the hash XORs the two coordinate hashes so equal points hash alike.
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
    
    
    public boolean equals(BigPoint bp)
    {
        return x.equals( bp.x) && y.equals( bp.y);
    }

    public boolean equals(Object bp)
    {
        return equals( (BigPoint)bp);
    }

    public int hashCode()
    {
        return x.hashCode() ^ y.hashCode();
    }
    
}
