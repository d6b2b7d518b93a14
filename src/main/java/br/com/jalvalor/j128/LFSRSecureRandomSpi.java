/*
 * Generates bytes from three 32-bit shift registers. On each step the first register decides
 * whether the second or the third also moves, and each output bit is the XOR of the low bits of
 * the second and third. The registers start from fixed values, are replaced by engineSetSeed, and
 * are seeded lazily from the platform SecureRandom if bytes are requested before any seed.
 */
package br.com.jalvalor.j128;

import java.security.SecureRandomSpi;

import java.security.SecureRandom;

public class LFSRSecureRandomSpi extends SecureRandomSpi {

	private static final long serialVersionUID = 8019620314534874080L;
	private byte [] seed;
	/**
	 * Twelve bytes fill the three 4-byte registers in engineSetSeed.
	 */
	private final int SEED_SIZE = 12;
	private final int POL1 = 0x80000057;		
	private final int POL2 = 0x80000057;		
	private final int POL3 = 0x80000062;		
	private int LFSR1;
	private int LFSR2;			
	private int LFSR3;	
		
	
	
	public LFSRSecureRandomSpi ()
	{
		br.com.jalvalor.license.License.checkSDKJava();
		LFSR1 = 0x00000001;
		LFSR2 = 0x00000005;
		LFSR3 = 0x00000006;
	}
	
	@Override
	public void engineNextBytes(byte[] bytes) {
		if (seed == null){
			// Taken only when no seed was set before; after this, seed stays non-null.
			engineSetSeed(engineGenerateSeed(SEED_SIZE));
		}
		int j = 0;
		int i = 0;
		for (i = 0; i < bytes.length; i++) {
			int subr = 0;
			// A set low bit means XOR with the polynomial, shift right and set bit 27; a clear bit
			// means a plain unsigned shift.
			if ((LFSR1&0x00000001) == 1){
				LFSR1 = ((LFSR1^POL1)>>1)|0x08000000;
				if ((LFSR2&0x00000001) == 1){
					LFSR2 = ((LFSR2^POL2)>>1)|0x08000000;
				} else {
					LFSR2 = (LFSR2>>>1);
				}
			} else {
				LFSR1 = (LFSR1>>>1);
				if ((LFSR3&0x00000001) == 1){
					LFSR3 = ((LFSR3^POL3)>>1)|0x08000000;
				} else {
					LFSR3 = (LFSR3>>>1);
				}
			}
			subr = ((LFSR2^LFSR3)&0x00000001);
			// Seven more steps fill the byte, so the first bit ends up as the most significant.
			for (j = 0; j < 7; j++) {
				subr <<=1;
				if ((LFSR1&0x00000001) == 1){
					LFSR1 = ((LFSR1^POL1)>>1)|0x08000000;
					if ((LFSR2&0x00000001) == 1){
						LFSR2 = ((LFSR2^POL2)>>1)|0x08000000;
					} else {
						LFSR2 = (LFSR2>>>1);
					}
				} else {
					LFSR1 = (LFSR1>>>1);
					if ((LFSR3&0x00000001) == 1){
						LFSR3 = ((LFSR3^POL3)>>1)|0x08000000;
					} else {
						LFSR3 = (LFSR3>>>1);
					}
				}
				subr |= ((LFSR2^LFSR3)&0x00000001);
			}
			bytes[i] = (byte)(subr);				
		}		
	}

	@Override
	public byte[] engineGenerateSeed(int numBytes) {
		// seeds come from the platform SecureRandom, not from the LFSRs
		return new SecureRandom().generateSeed(numBytes);
	}
	
	
	@Override
	public void engineSetSeed(byte[] seeds) {
		this.seed = adjustSeed(seeds);
		LFSR1 = toInt(seed,0,4);
		// A zero register stays zero under >>>1, so zero values fall back to the constructor
		// defaults.
		if (LFSR1 == 0)LFSR1 = 0x00000001;
		LFSR2 = toInt(seed,4,4);
		if (LFSR2 == 0)LFSR2 = 0x00000005;
		LFSR3 = toInt(seed,8,4);
		if (LFSR3 == 0)LFSR3 = 0x00000006;
		
	}
	
	
	/**
	 * turns a buffer into an big-endian integer
	 */
	private int toInt(byte[] buffer, int offset, int size){
		int ret = buffer[offset];
		for (int i = offset + 1; i < offset + size; i++) {
			ret <<= 8;
			ret |= (0x000000ff & buffer[i]);
		}	
		return ret;
	}
	
	
	
	
	/**
	 * adjust the seed so its size matches the expected size
	 */
	private byte[] adjustSeed(byte[] seeds) {
		if (seeds == null || seeds.length == 0){
			return engineGenerateSeed(SEED_SIZE);
		}
		byte [] ret = new byte[SEED_SIZE];
		if (seeds.length >= SEED_SIZE){
			System.arraycopy(seeds, 0, ret, 0, SEED_SIZE);
		} else {
			// For a 5-byte seed, loop is 10 and diff is 2: bytes 0-9 repeat the seed twice, and
			// bytes 10-11 take seeds[0] and seeds[1].
			int loop = (SEED_SIZE / seeds.length) * seeds.length;
			int diff = SEED_SIZE - loop;
			int count = 0;
			for (int i = 0; i < loop; i++) {
				ret[i] = seeds[count];
				count++;
				count%=seeds.length;
			}
			for (int i = 0; i < diff; i++) {
				ret[loop+i] = seeds[i];
			}
		}
			
		return ret;
	}
}
