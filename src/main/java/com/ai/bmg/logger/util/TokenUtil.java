/*
 * Builds a JWT whose audience is the name, signed with HMAC256 using pwd as the key.
 */
package com.ai.bmg.logger.util;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

public class TokenUtil {
	
	public static String getToken(String name, String pwd){
		return JWT.create().withAudience(name).sign(Algorithm.HMAC256(pwd));
	}
	

}
