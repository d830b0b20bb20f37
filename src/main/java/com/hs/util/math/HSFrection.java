/*
 * Represents a fraction with a long numerator and denominator and does arithmetic on it. Zero is
 * stored as 0/0, and IsZero tests only the denominator; Set forces this form whenever either part
 * is 0. Instance Add, Sub and Reduction change this object. The static Add, Sub and Multiplication
 * and the instance Multiplication work on copies and leave their operands unchanged. Comparisons
 * subtract and read the sign of the resulting numerator.
 */
package com.hs.util.math;

import com.hs.main.HSObject;

import org.apache.commons.math3.util.ArithmeticUtils;

/**
 *   用于分数的计算
 */
public class HSFrection extends HSObject implements Cloneable, Comparable<HSFrection>{
	public static HSFrection GetZero()
	{
		// Set turns 0/0 into the zero form and returns 1.
		return new HSFrection(0,0);
	}
	
	public static HSFrection GetOne()
	{
		return new HSFrection(1,1);
	}
	
    //分子
    protected long m_nNumerator;
    //分母
    protected long m_nDenominator;

    protected HSPrimeNumber m_oPN = new HSPrimeNumber();

    public HSFrection()
    {
    	m_nNumerator =0;
    	m_nDenominator =0;
    }
    
    public HSFrection(long n,long m)
    {
    	Set(n, m);
    }
    
    public HSFrection(HSFrection oFrition)
    {
    	this.m_nNumerator = oFrition.m_nNumerator;
    	this.m_nDenominator = oFrition.m_nDenominator;
    }
    
    /**
     * 设置分子分母
     * @param n
     * @param m
     * @return 0正确，1错误
     */
    public int Set(long n, long m)
    {
    	// For example, Set(3, 0) and Set(0, 5) both give 0/0 and return 1.
    	if(n * m == 0)
    	{
        	m_nNumerator =0;
        	m_nDenominator =0;
    		return 1;
    	}
    	
    	m_nNumerator = n;
    	m_nDenominator = m;
    	return 0;
    }
    
    /**
     * 输出字符串形式
     */
    @Override
    public String toString(){
    	if(m_nDenominator  == 0)
    	{
    		return String.format("0");
    	}
    	// The third field is the numerator times 10000 divided by the denominator; for example,
    	// 1/4 prints "1/4 2500.000".
    	return String.format("%d/%d %.3f", m_nNumerator,m_nDenominator, m_nNumerator*10000.0f/m_nDenominator);   	
    }
    
    /**
     * 转换为浮点型数字
     * @return
     */
    public float ToFloat()
    {
    	if (0 == m_nDenominator) {
    		return 0.0f;
    	}
    	return (float)m_nNumerator/m_nDenominator;
    }

    /**
     * 当前分数乘以输入的这个分数
     * R = N1/M1 * N2/M2 = (N1*N2)/(M1*M2)
     *
     * 可以支持链式
     * 
     * @param oR
     * @return
     */
    public HSFrection Multiplication(HSFrection oR)
    {
    	// Works on copies, so neither operand changes. Before multiplying, common factors are
    	// cancelled crosswise, which keeps the products small: 2/3 * 9/4 first cancels 3 to give
    	// 2/1 and 3/4, then cancels 2 to give 1/1 and 3/2, so the result is 3/2.
    	HSFrection oFrition = new HSFrection(oR);
    	HSFrection oThis = new HSFrection(this);
    	
    	if (0 == m_nDenominator) {
    		// A zero operand makes the product zero, so this, or the copy of oR, is returned as
    		// is.
    		return this;
    	}
    	
    	if (0 == oFrition.m_nDenominator) {
    		return oFrition;
    	}
    	
    	//分子分母约分
    	while (true) {
	    	//求最大公约数
	    	long nGCD = ArithmeticUtils.gcd(oThis.m_nDenominator,oFrition.m_nNumerator); 
	    	if (1 == nGCD) {
	    		break;
	    	}
	    	// Each pass divides both values by their gcd, so the loop ends once they share no
	    	// factor.
	    	oThis.m_nDenominator /=nGCD ;
	    	oFrition.m_nNumerator /=nGCD ;
    	} 

    	while (true) {
	    	//求最大公约数
	    	long nGCD = ArithmeticUtils.gcd(oThis.m_nNumerator, oFrition.m_nDenominator);
	    	if (1 == nGCD) {
	    		break;
	    	}
	    	oThis.m_nNumerator /=nGCD ;
	    	oFrition.m_nDenominator /=nGCD ;
    	}
    	
    	// Reduction removes factors still shared within either input when an input was not in
    	// lowest terms.
    	return new HSFrection(oFrition.m_nNumerator*oThis.m_nNumerator, oFrition.m_nDenominator*oThis.m_nDenominator).Reduction();
    }
    
    public long GCD()
    {
    	// ArithmeticUtils.gcd returns a non-negative value, so dividing by it keeps the signs.
    	return ArithmeticUtils.gcd(m_nDenominator,m_nNumerator); 
    }

    /**
     * 约分
     * @return
     */
    public HSFrection Reduction()
    {
    	// The zero form 0/0 is left alone.
    	if (0 == m_nDenominator) {
    		return this;
    	}
    	
    	while (true) {
	    	//求最大公约数
	    	long nGCD = GCD();
	    	// For example, 6/8 has gcd 2 and becomes 3/4. A numerator of 0 with denominator d
	    	// becomes 0/1, since gcd(d, 0) is d.
	    	if (nGCD == 1) {
	    		break;
	    	}
	    	m_nDenominator /=nGCD ;
	    	m_nNumerator /=nGCD ;
    	}
    	return this;
    }
    
    /**
     * 加算
     * @param oL
     * @param oR
     * @return
     */
    public static HSFrection Add(HSFrection oL, HSFrection oR)
    {
    	// Works on a copy of oL, so neither operand changes.
    	HSFrection oRet = new HSFrection(oL);
    	oRet.Add(oR);
    	return oRet;
    }

    /**
     * 减算
     * @param oL
     * @param oR
     * @return
     */
    public static HSFrection Sub(HSFrection oL, HSFrection oR)
    {
    	HSFrection oRet = new HSFrection(oL);
    	oRet.Sub(oR);
    	return oRet;
    }
    
    public static HSFrection Multiplication(HSFrection oLeft, HSFrection oRight)
    {
    	HSFrection oL = new HSFrection(oLeft);
    	return oL.Multiplication(oRight);
    }
    
    /**
     * 分数加法
     * @param oR
     * @return
     */
    public HSFrection Add(HSFrection oR)
    {
    	//加0
    	if (oR.IsZero()) {
    		// Adding zero leaves this unchanged.
    		return new HSFrection(this);
    	}
    	
    	//0加
    	if (this.IsZero()) {
    		// Adding to zero takes on oR's value.
    		m_nDenominator = oR.m_nDenominator;
    		m_nNumerator = oR.m_nNumerator;
    		return new HSFrection(this);
    	}
    	
    	//假定进行分数加法
    	//先通分
    	// 1 3
    	// _ _
    	// 2 4
    	//分母通分为4
    	long s = ArithmeticUtils.lcm(m_nDenominator, oR.m_nDenominator);
    	// Both numerators are scaled to the common denominator s; for 1/2 + 3/4, s is 4 and the
    	// numerator is 1*2 + 3*1 = 5, giving 5/4.
    	m_nNumerator *= s / m_nDenominator;//两个数字分别等比放大
    	m_nNumerator += oR.m_nNumerator * (s/oR.m_nDenominator);
    	m_nDenominator = s;
    	
    	this.Reduction();

    	// This object is changed, and a separate copy of the result is returned.
    	return new HSFrection(this);
    }
    
    public HSFrection Sub(HSFrection oR)
    {
    	HSFrection oN = new HSFrection(oR);
    	// Subtracting adds the negated copy, so this object changes too.
    	oN.m_nNumerator *=-1; 
    	return this.Add(oN);
    }

    public HSFrection Complement()
    {
    	// Gives 1 minus this; for example, 1/3 gives 2/3.
    	return HSFrection.Sub(HSFrection.GetOne(), this);
    }
    
    /**
     * 为正数
     * @return
     */
    public boolean IsPositive()
    {
    	// Both zero forms, 0/0 and 0/1, count as not positive.
    	return m_nNumerator > 0;
    }
    
    /**
     * 当前值是否大于指定数值
     * @param oR
     * @return
     */
    public boolean IsBigger(HSFrection oR){
    	// Works on a copy and is true only when the difference has a positive numerator.
    	HSFrection oRet = HSFrection.Sub(this, oR);
    	return oRet.IsPositive();
    }
    
    public boolean IsZero()
    {
    	return m_nDenominator ==0;
    }
    
    @Override
    public int compareTo(HSFrection oC) {
    	HSFrection oR = new HSFrection(this);
    	oR.Sub(oC);
		if (0 == oR.m_nNumerator) {
			return 0;
		}else{
			// Dividing the numerator by its absolute value gives -1 or 1.
			return (int)(oR.m_nNumerator/Math.abs(oR.m_nNumerator));
		}
	}
}
