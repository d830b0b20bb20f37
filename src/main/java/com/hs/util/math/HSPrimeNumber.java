/*
 * Fills an array with the first primes in order by trial division of odd candidates. The return
 * value reports whether the array was filled normally.
 */
package com.hs.util.math;

import com.hs.main.HSObject;

import org.apache.commons.math3.primes.Primes;

/**
 * 用于素数的相关算法
 */
public class HSPrimeNumber extends HSObject{
	/**
	 * 从第一个素数开始到指定数量的素数生成
	 * @return
	 */
	public int GeneratePrimes(int[] gPrimes)
	{
		// -1 disables the upper bound on candidate values.
		return GeneratePrimes(gPrimes, -1);
	}
	/**
	 * 从第一个素数开始到指定数量的素数生成
	 * @param gPrimes
	 * @param nValidPrimeCount 大于1时，检查的数值超过它即返回1
	 * @return
	 */
	public int GeneratePrimes(int[] gPrimes,int nValidPrimeCount)
	{
		int nPrimeCount = gPrimes.length;
		
		//无效的值
		if (0 ==nPrimeCount) {
			return 1;
		}
		
		// Lengths 0, 1 and 2 return 1, although lengths 1 and 2 are still filled with 2 and 3.
		if (1 == nPrimeCount) {
			gPrimes[0] = 2;
			return 1;
		}
		
		//前两个素数是固定的
		if (2 ==nPrimeCount ) {
			gPrimes[0] = 2;
			gPrimes[1] = 3;
			return 1;
		}
		
		//前两个素数是固定的
		gPrimes[0] = 2;
		gPrimes[1] = 3;
		
		int nPos = 2;
		int nCheck =5;
    	while (nPos < nPrimeCount) {
    		int bRet = 1;
    		int nDivisor = (int)Math.sqrt((double)nCheck);
    		// Starting at index 1 skips 2, since every candidate is odd. Only primes up to the
    		// square root are tried; for 25 that means 3 and 5.
    		for (int i = 1; gPrimes[i]<=nDivisor; i++) {
				if (0 ==(nCheck%gPrimes[i])) {
					bRet = 0;
					break;
				}
			}
    		
    		if (1 ==bRet) {
    			gPrimes[nPos] = nCheck;
    			nPos++;
    		}
    		
    		//检查有效数值
    		if (nValidPrimeCount >1 && nCheck > nValidPrimeCount) {
    			return 1;
    		}
    		nCheck +=2;	
		}
    	
    	Primes.isPrime(1);
		return 0;
	}
}
