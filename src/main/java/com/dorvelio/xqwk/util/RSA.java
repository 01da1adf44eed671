/*
 * Wraps JCA RSA operations around Base64 key text. getPublicKey parses an X.509-encoded public key
 * and getPrivateKey parses a PKCS#8 private key. Both turn algorithm, key-spec and null-pointer
 * failures into plain Exceptions with fixed messages. encryptByPublicKey encrypts with PKCS#1 v1.5
 * padding and returns Base64 text. signWithPrivateKey returns a SHA256withRSA signature, also as
 * Base64.
 */
package com.dorvelio.xqwk.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
	
	public static String encryptByPublicKey(String original, String publicKey) throws Exception
	{
		RSAPublicKey pubKey = getPublicKey(publicKey);
		 Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");  
		    cipher.init(Cipher.ENCRYPT_MODE, pubKey);  
		    // getBytes uses the platform default charset. With PKCS#1 padding the plaintext may be
		    // at most the key size in bytes minus 11, or doFinal throws.
		    byte[] signature = cipher.doFinal(original.getBytes());  
		    return new String(Base64.encode(signature), "UTF-8"); 
	}
	
	public static RSAPublicKey getPublicKey(String publicKey) throws Exception {
		try {
			// Base64.decode reports malformed text by returning null, not by throwing.
			byte[] buffer = Base64.decode(publicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法");
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空");
		}
	}

	/**
	 * 得到私钥
	 * @param PrivateKey BASE64编码的PKCS8私钥
	 * @return RSAPrivateKey 私钥对象
	 */
	public static RSAPrivateKey getPrivateKey(String PrivateKey)throws Exception{
		try{
			byte[] keyBytes = Base64.decode(PrivateKey);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
		}catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法");
		} catch (InvalidKeySpecException e) {
			throw new Exception("私钥非法");
		} catch (NullPointerException e) {
			throw new Exception("私钥数据为空");
		}
	}
	
	/**
	 * Does not throw for key-loading or signing errors. Instead it returns a fixed prefix plus the
	 * exception text, so callers must tell such results apart from a real Base64 signature.
	 */
	public static String signWithPrivateKey(String message, String privateKeyStr){
		RSAPrivateKey priKey;
		String resultString;
		try {
			priKey = getPrivateKey(privateKeyStr);
		} catch (Exception e1) {
			return "加载失败："+e1.toString();
		}
		try{
	    Signature instance;
	    instance = Signature.getInstance("SHA256WithRSA");
		    instance.initSign(priKey);
		    instance.update(message.getBytes("UTF-8"));
	    byte[] signed=instance.sign(); 
	    resultString = new String(Base64.encode(signed),"UTF-8");
		}catch(Exception e){
			resultString = "签名失败："+e.toString();
		}
		return resultString;
	    
	}
}
