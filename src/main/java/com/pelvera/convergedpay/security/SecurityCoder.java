/*
 * Registers the Bouncy Castle JCE provider in a static block that runs when the class first loads.
 */
package com.pelvera.convergedpay.security;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 编码类接口
 *
 */


public abstract class SecurityCoder {//安全编码
	

	private static Byte ADDFLAG = 0;
	
	static{
		if (ADDFLAG==0) {
			Security.addProvider(new BouncyCastleProvider());	
			ADDFLAG = 1;
		}
	}
	

}
