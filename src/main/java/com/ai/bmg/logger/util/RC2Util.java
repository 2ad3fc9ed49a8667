package com.ai.bmg.logger.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the password stored in spring.redis.password: Base64 of RC2/ECB/PKCS5Padding under the
 * key below (the README shows the openssl command that makes such a value).
 */
public class RC2Util {

	private static final String KEY = "BmgLoggerRc2Key!";

	public static String decryption(String encrypted){
		try{
			Cipher cipher = Cipher.getInstance("RC2/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "RC2"));
			// trim drops surrounding whitespace or a trailing newline, as a value copied from
			// command output often has one.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
		}catch(Exception e){
			// Bad Base64, wrong padding and null input all come out as this one unchecked
			// exception, with the cause kept.
			throw new RuntimeException("RC2Util.decryption--{}密码解密失败", e);
		}
	}

}
