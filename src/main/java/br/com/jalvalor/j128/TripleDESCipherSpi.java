/*
 * Implements a triple-DES block cipher on 8-byte blocks, plugged into BlockCipherSpi through
 * encryptBlock, decryptBlock, init and getAlgParams. init turns the 24-byte key into three sets of
 * 16 round subkeys, plus the same sets in reverse order for decryption. Each block passes three
 * times through process, which runs the permutation and the 16 Feistel rounds. Those rounds draw
 * on feistel, substitute and the bit-level permute helper. Both schedules are instance state that
 * init must fill before any block is processed; until then they hold all-zero subkeys.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.security.AlgorithmParameters;

import javax.crypto.spec.IvParameterSpec;

public class TripleDESCipherSpi extends BlockCipherSpi {

	
	/**
	 * Round subkeys by key part and round. generateSchedule replaces each inner array with the
	 * output of permute, which is 48 bytes long; only the first 6 bytes carry subkey bits.
	 */
	private byte[][][] encryptSchedule =
		new byte[3][16][6];
	/**
	 * The same subkeys with rounds in reverse order, so index 0 holds round 15's key. These keep
	 * their own 6-byte arrays because buildDecryptSchedule copies into them rather than swapping
	 * references.
	 */
	private byte[][][] decryptSchedule =
			new byte[3][16][6];
		
	/**
	 * The license check runs before the block size (8 bytes) and key length (three 8-byte parts,
	 * 24 bytes) are set.
	 */
	public TripleDESCipherSpi() {
		License.checkSDKJava();
		blockSize = 8;
		//3 subkeys, each 64bits
		keySize =24;
	}
	/**
	 * Encrypt a 64bit block.
	 */
	@Override
	public byte[] encryptBlock(byte[] data) {
		// Encrypt-decrypt-encrypt: encrypt with part 0, decrypt with part 1, then encrypt with
		// part 2.
		return process(process(process(data, encryptSchedule[0]), decryptSchedule[1]), encryptSchedule[2]);
	}
	/**
	 * Decrypt a 64bit block
	 */
	@Override
	public byte[] decryptBlock(byte[] data) {
		// Exact inverse of encryptBlock: the three parts are undone in reverse order, so part 2 is
		// decrypted first and part 0 last.
		return process(process(process(data, decryptSchedule[2]), encryptSchedule[1]), decryptSchedule[0]);
	}
	
	/**
	 * Runs one full single-key pass over an 8-byte block, and whether it encrypts or decrypts
	 * depends only on the order of the schedule passed in. The input must have at least 8 bytes;
	 * ipTable reads bits 1 to 64.
	 */
	private byte[] process(byte[] data, byte[][] schedule) {
		byte[] processedData;
		byte[] newData;
		byte[] Ri;
		byte[] Li;
		
		// permute returns an array as long as the table (64), but only bytes 0 to 7 are filled,
		// and those are the ones split below.
		processedData = permute(data, ipTable);
		
		Li = new byte[4];
		Ri = new byte[4];
		
		for(int i=0; i<4;++i) {
			Li[i] = processedData[i];
			Ri[i] = processedData[i+4];
		}
		
		// Each round computes newR = f(R, k) XOR L and moves the old R into L. R must be copied
		// into L before newData overwrites R.
		for(int r=0;r<16;++r) {
			newData = feistel(Ri, schedule[r]);
			
			for(int b=0;b<4;++b) {
				newData[b] ^= Li[b];
			}
			
			System.arraycopy(Ri, 0, Li, 0, 4);
			System.arraycopy(newData, 0, Ri, 0, 4);
		}
		
		// Writing R before L undoes the swap made by the last round, which is what lets the
		// reversed schedule decrypt.
		for(int i=0;i<4;++i) {
			processedData[i] = Ri[i];
			processedData[i+4] = Li[i];
		}
		
		return permute(processedData, fpTable);
	}
	/**
	 * Builds the encryption and decryption key schedules from the key.
	 */
	@Override
	public void init() {
		License.checkSDKJava();
		generateSchedule();
		buildDecryptSchedule();
	}
	/**
	 * Derives the 16 round subkeys for each of the three 8-byte key parts.
	 */
	private void generateSchedule() {
		byte[] keyPart,dp,retBytes;
		int left,right;
		for(int p=0;p<3;++p) {
			keyPart =new byte[8];
			// The offset wraps on the key length. With 24 bytes the parts start at 0, 8 and 16.
			// With 16 bytes they start at 0, 8 and then 16 % 16 = 0, so part 2 reuses part 0. With
			// 8 bytes all three parts are the same. A length that is not a multiple of 8 makes
			// arraycopy run past the end and throw.
			System.arraycopy(getKey(), (p*8) % getKey().length, keyPart, 0, 8);
			dp = permute(keyPart,pc1Table);
			
			int cd = 0;
			
			// Packs the 56 bits left by pc1Table into two 28-bit halves: left takes bytes 0 to 2
			// and the high nibble of byte 3, and right takes the low nibble of byte 3 and bytes 4
			// to 6.
			left  = (dp[0] & 0xFF);
			left = (left << 8) | (dp[1] & 0xFF);
			left = (left << 8) | (dp[2] & 0xFF);
			left = (left << 4) | ((dp[3] & 0xFF) >> 4);
			
			right = (dp[3] & 0x0F);
			right = (right << 4) | ((dp[4] & 0xFF) >> 4);
			right = (right << 4) | (dp[4] & 0x0F);
			right = (right << 4) | ((dp[5] & 0xFF) >> 4);
			right = (right << 4) | (dp[5] & 0x0F);
			right = (right << 4) | ((dp[6] & 0xFF) >> 4);
			right = (right << 4) | (dp[6] & 0x0F);
			
			// The shifts are cumulative: each round rotates the halves left from the previous
			// round. shiftTable sums to 4×1 + 12×2 = 28, a full turn of each half.
			for(int i=0;i<16;++i) {
				left  = rotate(left,shiftTable[i]);
				right = rotate(right,shiftTable[i]);
				// Unpacks the rotated halves back into the 7-byte layout that pc2Table reads. The
				// top bits that the (byte) casts keep beyond 28 are zero, because rotate keeps
				// values within 28 bits.
				dp[0] = (byte)((left>>20));
				dp[1] = (byte)((left>>12));
				dp[2] = (byte)((left>>4));
				dp[3] = (byte)((left&0x0F)<<4);
				
				dp[3] = (byte)((left&0x0F)<<4);
				// right >> 24 is right's top 4 bits, which go into the low nibble of byte 3 beside
				// left's last nibble.
				dp[3] |= (byte)(right>>24);
				dp[4] = (byte)((right>>16));
				dp[5] = (byte)((right>>8));
				dp[6] = (byte)(right);
				
				// pc2Table's 48 entries select 48 of the 56 bits, so the subkey occupies the first
				// 6 bytes.
				retBytes = permute(dp,pc2Table);
				encryptSchedule[p][i] = retBytes;
			}
		}
	}
	
	private byte[] feistel(byte[] rp, byte[] schedule) {
		byte[] ret;
		byte[] temp2;
		
		temp2 = new byte[6];
		// Widens the 4-byte half to 48 bits, filling the first 6 bytes, so it can be XORed with
		// the 6-byte subkey.
		ret = permute(rp, expansionTable);
		
		for(int b=0;b<6;++b) {
			ret[b] ^= schedule[b];
		}
		
		// 48 bits shrink to 32 through the S-boxes, and pTable then rearranges those 4 bytes.
		ret = substitute(ret);
		ret = permute(ret, pTable);
		
		return ret;	
	}
	
	/**
	 * Must run after generateSchedule, since it reads encryptSchedule. Round i of each part gets
	 * round 15 - i, and only the 6 meaningful bytes are copied.
	 */
	private void buildDecryptSchedule() {
		for(int i=0;i<16;++i) {
			System.arraycopy(encryptSchedule[0][15-i], 0, decryptSchedule[0][i], 0, 6);
			System.arraycopy(encryptSchedule[1][15-i], 0, decryptSchedule[1][i], 0, 6);
			System.arraycopy(encryptSchedule[2][15-i], 0, decryptSchedule[2][i], 0, 6);
		}
	}
	
	private byte[] substitute(byte[] data1) {
		int b1;
		int b2;
		int b3;
		int b4;
		int b5;
		int b6;
		int b7;
		int b8;
		int v1;
		int v2;
		int v3;
		int v4;
		int v5;
		int v6;
		int v7;
		int v8;
		byte[] ret;
		
		// Cuts the 48 input bits into eight 6-bit groups, most significant first. For example,
		// with data1[0] = 0xFF and data1[1] = 0x00, b1 = 0xFF >> 2 = 63 and b2 = (0x03 << 4) | 0 =
		// 48.
		b1 = (data1[0] & 0xFF) >> 2;
		b2 = (data1[0] & 0x03) << 4 
			| (data1[1] & 0xFF) >> 4;
		 
		b3 = (data1[1] & 0x0F) << 2 
			| (data1[2] & 0xFF) >> 6;
		 
		b4 =  data1[2] & 0x3F;
		
		b5 = (data1[3] & 0xFF) >> 2;
		b6 = (data1[3] & 0x03) << 4 
			| (data1[4] & 0xFF) >> 4;
		 
		b7 = (data1[4] & 0x0F) << 2 
			| (data1[5] & 0xFF) >> 6;
		 
		b8 =  data1[5] & 0x3F;
		
		v1 = sBox1[b1];
		v2 = sBox2[b2];
		v3 = sBox3[b3];
		v4 = sBox4[b4];
		v5 = sBox5[b5];
		v6 = sBox6[b6];
		v7 = sBox7[b7];
		v8 = sBox8[b8];
		
		// Every S-box value fits in 4 bits, so the outputs pack two per byte: v1 in the high
		// nibble and v2 in the low one, and so on.
		ret = new byte[4];
		ret[0] = (byte)v1;
		ret[0] <<= 4;
		ret[0] |= (byte)v2;
		
		ret[1] = (byte)v3;
		ret[1] <<= 4;
		ret[1] |= (byte)v4;
		
		ret[2] = (byte)v5;
		ret[2] <<= 4;
		ret[2] |= (byte)v6;
		
		ret[3] = (byte)v7;
		ret[3] <<= 4;
		ret[3] |= (byte)v8;
		
		return ret;
	}
	
	/**
	 * Builds the output bit by bit. Output bit n takes input bit table[n-1], where bits are
	 * numbered from 1 at the most significant bit of byte 0. The result array has table.length
	 * bytes, of which only the first table.length / 8 are filled.
	 */
	private static byte[] permute(byte[] data, int table[]) {
		byte[] bits;
		int stage;
		int byteIndex;
		int bitIndex;
		int srcBit;
		
		bits = new byte[table.length];
		
		for(byte b : bits) {
			b = 0;
		}
		
		for(int s=0; s<table.length/8; ++s) {
			for(int i=0; i<8; ++i) {
				srcBit = table[s*8+i];
				// For example, srcBit 58 gives byteIndex 7 and bitIndex 2, hence stage 2 and a
				// shift of 6: the second-highest bit of byte 7. srcBit 8 gives bitIndex 0, which
				// becomes stage 8 with no shift: the lowest bit of byte 0.
				byteIndex = (srcBit-1)/8;
				bitIndex = srcBit%8;
				stage = bitIndex==0?8:bitIndex;
				
				// Now that I know which source bit we're working with (stage)
				// I need to shift to the left first 
				bits[s] <<= 1;
				// The mask drops the sign extension that >> brings in for negative bytes.
				bits[s] |= (data[byteIndex]>>(8-stage)) & 0x01;
			}
		}
		
		return bits;
	}
	
	/**
	 * Rotates a 28-bit value left; a shift of 1 gets its own branch and any other value is treated
	 * as 2. For example, 0x8000001 rotated by 1 gives (0x10000002 & 0x0FFFFFFE) | 1 = 0x0000003.
	 */
	private static int rotate(int val, int shift) {
		if(shift == 1) {
			return ((val<<1)&0x0FFFFFFE)|((val>>27)&0x01);
		} else {
			return ((val<<2)&0x0FFFFFFC)|((val>>26)&0x03);
		}
	}
	
	/**
	 * Entries are 1-based bit positions for permute: 64 entries, filling 8 output bytes.
	 */
	private int[] ipTable = {58,50,42,34,26,18,10,2,60,52,44,
			36,28,20,12,4,62,54,46,38,30,22,14,6,64,56,48,40,
			32,24,16,8,57,49,41,33,25,17,9,1,59,51,43,35,27,
			19,11,3,61,53,45,37,29,21,13,5,63,55,47,39,31,23,15,7};
	
	/**
	 * 56 entries, so the permuted key fills 7 bytes.
	 */
	private int[] pc1Table = {57,49,41,33,25,17,9,1,58,50,42,34,26,
			18,10,2,59,51,43,35,27,19,11,3,60,52,44,36,63,55,47,
			39,31,23,15,7,62,54,46,38,30,22,14,6,61,53,45,37,29,
			21,13,5,28,20,12,4};
	
	/**
	 * The rotation amount for each of the 16 rounds, as read by generateSchedule.
	 */
	private int[] shiftTable = {1,1,2,2,2,2,2,2,1,2,2,2,
			2,2,2,1};
	
	private int[] pc2Table = {14,17,11,24,1,5,3,28,15,6,21,10,
			23,19,12,4,26,8,16,7,27,20,13,2,41,52,31,37,47,55,
			30,40,51,45,33,48,44,49,39,56,34,53,46,42,50,36,29,32};
	
	private int[] expansionTable = {32,1,2,3,4,5,4,5,6,7,8,9,8,
			9,10,11,12,13,12,13,14,15,16,17,16,17,18,19,20,21,20,
			21,22,23,24,25,24,25,26,27,28,29,28,29,30,31,32,1};
	
	private int[] pTable = {16,7,20,21,29,12,28,17,1,15,23,26,5,
			18,31,10,2,8,24,14,32,27,3,9,19,13,30,6,22,11,4,25};
	
	private int[] fpTable = {40,8,48,16,56,24,64,32,39,7,47,15,55,
			23,63,31,38,6,46,14,54,22,62,30,37,5,45,13,53,
			21,61,29,36,4,44,12,52,20,60,28,35,3,43,11,51,19,
			59,27,34,2,42,10,50,18,58,26,33,1,41,9,49,17,57,25};
	
	/**
	 * Each S-box has 64 entries indexed directly by a 6-bit group from substitute. Entries that no
	 * statement assigns keep Java's default of zero. The instance initializer blocks run at
	 * construction, before any method can read the tables.
	 */
	private int[] sBox1 = new int[64];{
		sBox1[0]=14;sBox1[2]=4;
			sBox1[3]=15;sBox1[4]=13;sBox1[5]=7;sBox1[6]=1;
			sBox1[7]=4;sBox1[8]=2;sBox1[9]=14;sBox1[10]=15;
			sBox1[11]=2;sBox1[12]=11;sBox1[13]=13;sBox1[14]=8;
			sBox1[15]=1;sBox1[16]=3;sBox1[17]=10;sBox1[18]=10;
			sBox1[19]=6;sBox1[20]=6;sBox1[21]=12;sBox1[22]=12;
			sBox1[23]=11;sBox1[24]=5;sBox1[25]=9;sBox1[26]=9;
			sBox1[27]=5;sBox1[29]=3;sBox1[30]=7;sBox1[31]=8;
			sBox1[32]=4;sBox1[33]=15;sBox1[34]=1;sBox1[35]=12;
			sBox1[36]=14;sBox1[37]=8;sBox1[38]=8;sBox1[39]=2;
			sBox1[40]=13;sBox1[41]=4;sBox1[42]=6;sBox1[43]=9;
			sBox1[44]=2;sBox1[45]=1;sBox1[46]=11;sBox1[47]=7;
			sBox1[48]=15;sBox1[49]=5;sBox1[50]=12;sBox1[51]=11;
			sBox1[52]=9;sBox1[53]=3;sBox1[54]=7;sBox1[55]=14;
			sBox1[56]=3;sBox1[57]=10;sBox1[58]=10;sBox1[60]=5;
			sBox1[61]=6;sBox1[63]=13;
	}
	
	private int[] sBox2 = new int[64];{
			sBox2[0]=15;sBox2[1]=3;sBox2[2]=1;sBox2[3]=13;sBox2[4]=8;
			sBox2[5]=4;sBox2[6]=14;sBox2[7]=7;sBox2[8]=6;
			sBox2[9]=15;sBox2[10]=11;sBox2[11]=2;sBox2[12]=3;
			sBox2[13]=8;sBox2[14]=4;sBox2[15]=14;sBox2[16]=9;
			sBox2[17]=12;sBox2[18]=7;sBox2[20]=2;sBox2[21]=1;
			sBox2[22]=13;sBox2[23]=10;sBox2[24]=12;sBox2[25]=6;
			sBox2[27]=9;sBox2[28]=5;sBox2[29]=11;sBox2[30]=10;
			sBox2[31]=5;sBox2[33]=13;sBox2[34]=14;sBox2[35]=8;
			sBox2[36]=7;sBox2[37]=10;sBox2[38]=11;sBox2[39]=1;
			sBox2[40]=10;sBox2[41]=3;sBox2[42]=4;sBox2[43]=15;
			sBox2[44]=13;sBox2[45]=4;sBox2[46]=1;sBox2[47]=2;
			sBox2[48]=5;sBox2[49]=11;sBox2[50]=8;sBox2[51]=6;
			sBox2[52]=12;sBox2[53]=7;sBox2[54]=6;sBox2[55]=12;
			sBox2[56]=9;sBox2[58]=3;sBox2[59]=5;sBox2[60]=2;
			sBox2[61]=14;sBox2[62]=15;sBox2[63]=9;
	}
	
	private int[] sBox3 = new int[64];{
			sBox3[0]=10;sBox3[1]=13;sBox3[3]=7;sBox3[4]=9;
			sBox3[6]=14;sBox3[7]=9;sBox3[8]=6;sBox3[9]=3;
			sBox3[10]=3;sBox3[11]=4;sBox3[12]=15;sBox3[13]=6;
			sBox3[14]=5;sBox3[15]=10;sBox3[16]=1;
			sBox3[17]=2;sBox3[18]=13;sBox3[19]=8;sBox3[20]=12;
			sBox3[21]=5;sBox3[22]=7;sBox3[23]=14;sBox3[24]=11;
			sBox3[25]=12;sBox3[26]=4;sBox3[27]=11;sBox3[28]=2;
			sBox3[29]=15;sBox3[30]=8;sBox3[31]=1;sBox3[32]=13;
			sBox3[33]=1;sBox3[34]=6;sBox3[35]=10;sBox3[36]=4;
			sBox3[37]=13;sBox3[38]=9;sBox3[40]=8;sBox3[41]=6;
			sBox3[42]=15;sBox3[43]=9;sBox3[44]=3;sBox3[45]=8;
			sBox3[47]=7;sBox3[48]=11;sBox3[49]=4;sBox3[50]=1;
			sBox3[51]=15;sBox3[52]=2;sBox3[53]=14;sBox3[54]=12;
			sBox3[55]=3;sBox3[56]=5;sBox3[57]=11;sBox3[58]=10;
			sBox3[59]=5;sBox3[60]=14;sBox3[61]=2;sBox3[62]=7;
			sBox3[63]=12;
	}
	
	private int[] sBox4 = new int[64];{
			sBox4[0]=7;sBox4[1]=13;sBox4[2]=13;sBox4[3]=8;sBox4[4]=14;
			sBox4[5]=11;sBox4[6]=3;sBox4[7]=5;
			sBox4[9]=6;sBox4[10]=6;sBox4[11]=15;sBox4[12]=9;
			sBox4[14]=10;sBox4[15]=3;sBox4[16]=1;
			sBox4[17]=4;sBox4[18]=2;sBox4[19]=7;
			sBox4[20]=8;sBox4[21]=2;sBox4[22]=5;sBox4[23]=12;
			sBox4[24]=11;sBox4[25]=1;sBox4[26]=12;sBox4[27]=10;
			sBox4[28]=4;sBox4[29]=14;sBox4[30]=15;sBox4[31]=9;
			sBox4[32]=10;sBox4[33]=3;sBox4[34]=6;sBox4[35]=15;
			sBox4[36]=9;sBox4[39]=6;sBox4[40]=12;sBox4[41]=10;
			sBox4[42]=11;sBox4[43]=1;sBox4[44]=7;sBox4[45]=13;
			sBox4[46]=13;sBox4[47]=8;sBox4[48]=15;sBox4[49]=9;
			sBox4[50]=1;sBox4[51]=4;sBox4[52]=3;sBox4[53]=5;
			sBox4[54]=14;sBox4[55]=11;sBox4[56]=5;sBox4[57]=12;
			sBox4[58]=2;sBox4[59]=7;sBox4[60]=8;sBox4[61]=2;
			sBox4[62]=4;sBox4[63]=14;
	}
	
	private int[] sBox5 = new int[64];{
			sBox5[0]=2;sBox5[1]=14;sBox5[2]=12;sBox5[3]=11;sBox5[4]=4;
			sBox5[5]=2;sBox5[6]=1;sBox5[7]=12;
			sBox5[8]=7;sBox5[9]=4;sBox5[10]=10;
			sBox5[11]=7;sBox5[12]=11;sBox5[13]=13;
			sBox5[14]=6;sBox5[15]=1;sBox5[16]=8;
			sBox5[17]=5;sBox5[18]=5;sBox5[20]=3;
			sBox5[21]=15;sBox5[22]=15;sBox5[23]=10;
			sBox5[24]=13;sBox5[25]=3;sBox5[27]=9;
			sBox5[28]=14;sBox5[29]=8;sBox5[30]=9;
			sBox5[31]=6;sBox5[32]=4;sBox5[33]=11;
			sBox5[34]=2;sBox5[35]=8;sBox5[36]=1;
			sBox5[37]=12;sBox5[38]=11;sBox5[39]=7;
			sBox5[40]=10;sBox5[41]=1;sBox5[42]=13;
			sBox5[43]=14;sBox5[44]=7;sBox5[45]=2;
			sBox5[46]=8;sBox5[47]=13;sBox5[48]=15;
			sBox5[49]=6;sBox5[50]=9;sBox5[51]=15;
			sBox5[52]=12;sBox5[54]=5;sBox5[55]=9;
			sBox5[56]=6;sBox5[57]=10;sBox5[58]=3;
			sBox5[59]=4;sBox5[61]=5;sBox5[62]=14;
			sBox5[63]=3;
	}
	
	private int[] sBox6 = new int[64];{
			sBox6[0]=12;sBox6[1]=10;sBox6[2]=1;
			sBox6[3]=15;sBox6[4]=10;sBox6[5]=4;
			sBox6[6]=15;sBox6[7]=2;sBox6[8]=9;
			sBox6[9]=7;sBox6[10]=2;sBox6[11]=12;
			sBox6[12]=6;sBox6[13]=9;sBox6[14]=8;
			sBox6[15]=5;sBox6[17]=6;sBox6[18]=13;
			sBox6[19]=1;sBox6[20]=3;sBox6[21]=13;
			sBox6[22]=4;sBox6[23]=14;sBox6[24]=14;
			sBox6[26]=7;sBox6[27]=11;sBox6[28]=5;
			sBox6[29]=3;sBox6[30]=11;sBox6[31]=8;
			sBox6[32]=9;sBox6[33]=4;sBox6[34]=14;
			sBox6[35]=3;sBox6[36]=15;sBox6[37]=2;
			sBox6[38]=5;sBox6[39]=12;sBox6[40]=2;
			sBox6[41]=9;sBox6[42]=8;sBox6[43]=5;
			sBox6[44]=12;sBox6[45]=15;sBox6[46]=3;
			sBox6[47]=10;sBox6[48]=7;sBox6[49]=11;
			sBox6[51]=14;sBox6[52]=4;sBox6[53]=1;
			sBox6[54]=10;sBox6[55]=7;sBox6[56]=1;
			sBox6[57]=6;sBox6[58]=13;sBox6[60]=11;
			sBox6[61]=8;sBox6[62]=6;sBox6[63]=13;
	}
	
	private int[] sBox7 = new int[64];{
			sBox7[0]=4;sBox7[1]=13;sBox7[2]=11;sBox7[4]=2;
			sBox7[5]=11;sBox7[6]=14;sBox7[7]=7;
			sBox7[8]=15;sBox7[9]=4;sBox7[11]=9;
			sBox7[12]=8;sBox7[13]=1;sBox7[14]=13;
			sBox7[15]=10;sBox7[16]=3;sBox7[17]=14;
			sBox7[18]=12;sBox7[19]=3;sBox7[20]=9;
			sBox7[21]=5;sBox7[22]=7;sBox7[23]=12;
			sBox7[24]=5;sBox7[25]=2;sBox7[26]=10;
			sBox7[27]=15;sBox7[28]=6;sBox7[29]=8;
			sBox7[30]=1;sBox7[31]=6;sBox7[32]=1;
			sBox7[33]=6;sBox7[34]=4;sBox7[35]=11;
			sBox7[36]=11;sBox7[37]=13;sBox7[38]=13;
			sBox7[39]=8;sBox7[40]=12;sBox7[41]=1;
			sBox7[42]=3;sBox7[43]=4;sBox7[44]=7;
			sBox7[45]=10;sBox7[46]=14;sBox7[47]=7;
			sBox7[48]=10;sBox7[49]=9;sBox7[50]=15;
			sBox7[51]=5;sBox7[52]=6;sBox7[54]=8;
			sBox7[55]=15;sBox7[57]=14;sBox7[58]=5;
			sBox7[59]=2;sBox7[60]=9;sBox7[61]=3;
			sBox7[62]=2;sBox7[63]=12;
	}
	
	private int[] sBox8 = new int[64];{
			sBox8[0]=13;sBox8[1]=1;sBox8[2]=2;
			sBox8[3]=15;sBox8[4]=8;sBox8[5]=13;
			sBox8[6]=4;sBox8[7]=8;sBox8[8]=6;
			sBox8[9]=10;sBox8[10]=15;sBox8[11]=3;
			sBox8[12]=11;sBox8[13]=7;sBox8[14]=1;
			sBox8[15]=4;sBox8[16]=10;sBox8[17]=12;
			sBox8[18]=9;sBox8[19]=5;sBox8[20]=3;
			sBox8[21]=6;sBox8[22]=14;sBox8[23]=11;
			sBox8[24]=5;sBox8[27]=14;sBox8[28]=12;
			sBox8[29]=9;sBox8[30]=7;sBox8[31]=2;
			sBox8[32]=7;sBox8[33]=2;sBox8[34]=11;
			sBox8[35]=1;sBox8[36]=4;sBox8[37]=14;
			sBox8[38]=1;sBox8[39]=7;sBox8[40]=9;
			sBox8[41]=4;sBox8[42]=12;sBox8[43]=10;
			sBox8[44]=14;sBox8[45]=8;sBox8[46]=2;
			sBox8[47]=13;sBox8[49]=15;sBox8[50]=6;
			sBox8[51]=12;sBox8[52]=10;sBox8[53]=9;
			sBox8[54]=13;sBox8[56]=15;sBox8[57]=3;
			sBox8[58]=3;sBox8[59]=5;sBox8[60]=5;
			sBox8[61]=6;sBox8[62]=8;sBox8[63]=11;
	}
	@Override
	protected AlgorithmParameters getAlgParams() {
		// ECB uses no IV, so no parameters are returned.
		if (mode == ECB_MODE)
			return null;
		AlgorithmParameters iv;
		try {
            // The parameters object comes from the named provider through CryptoFactory. Any
            // failure, here or in init below, is rethrown unchecked with the original as its
            // cause.
            iv = CryptoFactory.getFactory().createAlgorithmParameters(
                    "DESede", "J128");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        try {
			// Stores the cipher's current IV from engineGetIV in the parameters object.
			iv.init(new IvParameterSpec(engineGetIV()));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		} 
        return iv;
	}
}
