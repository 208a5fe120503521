/*
 * RSA encryption plus key loading. Public keys come from Base64 X.509-encoded text or from an
 * X.509 certificate stream; private keys come from Base64 PKCS#8 text or from a raw PKCS#8 byte
 * stream. encrypt and decrypt then run RSA/ECB/PKCS1Padding through BasicCipher, with ciphertext
 * as Base64 and plaintext as UTF-8. The loaders log some failures and return null, so callers must
 * check for null before using a key.
 */
package com.ai.ipu.basic.cipher;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.basic.util.IpuUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSA extends BasicCipher {
	private final static String ENCRYPT_PADDING_TYPE = "RSA/ECB/PKCS1Padding";
	private final static String ENCRYPT_TYPE = "RSA";
	/**
	 * Holds the same charset value as BasicCipher.encode, declared again privately here.
	 */
	private final static String encode = "UTF-8";

	private final static transient ILogger LOGGER = IpuLoggerFactory.createLogger(RSA.class);

	/**
	 * The argument is a whole Base64 X.509 SubjectPublicKeyInfo encoding, not a bare modulus. A
	 * missing algorithm, an invalid spec or null input is logged and gives null instead of an
	 * exception.
	 */
	private static RSAPublicKey loadPublicKey(String modulus) throws Exception {
		try {
			byte[] plainBytes = Base64.decodeByte(modulus);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(plainBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPT_TYPE);
			return (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {
			IpuUtility.error("无此算法", e);
		} catch (InvalidKeySpecException e) {
			IpuUtility.error("公钥非法", e);
		} catch (NullPointerException e) {
			IpuUtility.error("公钥数据为空", e);
		}
		return null;
	}
	
	/**
	 * Same contract as the text public-key loader, but this method expects Base64 PKCS#8
	 * private-key bytes.
	 */
	private static RSAPrivateKey loadPrivateKey(String modulus) throws Exception {
		try {
			byte[] plainBytes = Base64.decodeByte(modulus);
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(plainBytes);
			KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPT_TYPE);
			return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e) {
			IpuUtility.error("无此算法", e);
		} catch (InvalidKeySpecException e) {
			IpuUtility.error("私钥非法", e);
		} catch (NullPointerException e) {
			IpuUtility.error("私钥数据为空", e);
		}
		return null;
	}

	// 获得公钥
	public static RSAPublicKey loadPublicKey(InputStream in) throws Exception {
		// Reads one X.509 certificate and returns its public key. The cast throws
		// ClassCastException if the certificate holds a non-RSA key. The stream is closed on every
		// path.
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate cert = cf.generateCertificate(in);
			RSAPublicKey pubKey = (RSAPublicKey) cert.getPublicKey();
			return pubKey;
		} catch (NullPointerException e) {
			IpuUtility.error("公钥输入流为空", e);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return null;
	}

	// 获得密钥
	public static RSAPrivateKey loadPrivateKey(InputStream in) throws Exception {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			byte[] tmp = new byte[1024];
			int count = 0;
			// The stream bytes are used as they are, so they must be DER-encoded PKCS#8 rather
			// than Base64 or PEM text; otherwise generatePrivate throws InvalidKeySpecException,
			// which is not caught here.
			while ((count = in.read(tmp)) != -1) {
				output.write(tmp, 0, count);
			}
			KeyFactory factory = KeyFactory.getInstance(ENCRYPT_TYPE);
			PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(output.toByteArray());
			return (RSAPrivateKey) factory.generatePrivate(pkcs8EncodedKeySpec);
		} catch (NullPointerException e) {
			IpuUtility.error("私钥输入流为空", e);
		} finally {
			if (in != null) {
				in.close();
			}
			if (output != null) {
				output.close();
			}
		}
		return null;
	}

	// 加密和解密

	public static String encrypt(RSAPublicKey pk, String str) throws Exception {
		// PKCS#1 v1.5 padding limits the plaintext to the modulus size in bytes minus 11, for
		// example 117 bytes for a 1024-bit key. Longer UTF-8 input makes doFinal throw.
		return Base64.encode(doFinalEncrypt(pk, str.getBytes(encode), ENCRYPT_PADDING_TYPE));
	}

	public static String decrypt(RSAPrivateKey prk, String str) throws Exception {
		// Expects the Base64 output of encrypt and a private key that matches the public key used
		// there.
		return new String(doFinalDecrypt(prk, Base64.decodeByte(str), ENCRYPT_PADDING_TYPE), encode);
	}

	private static void generateKeyPair() {
		try {
			// 生成密钥对及获取密钥对

			// 创建RSA密钥对的密钥对生成器，ras创建
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA"); // 定义加密方式为RSA
			/**
			 * size 算法的密钥大小 random 随机比特流生成器
			 */
			keyPairGen.initialize(1024, new SecureRandom()); // 设定密钥的长度为1024bit
			// Generates a 1024-bit key pair from a fresh SecureRandom. Only the exponents and the
			// modulus are logged, as Base64 of BigInteger.toByteArray, which is two's-complement
			// and may carry an extra leading zero byte.
			KeyPair KeyPair = keyPairGen.generateKeyPair(); // 生成密钥对

			RSAPrivateKey privateKey = (RSAPrivateKey) KeyPair.getPrivate(); // 获取密钥当中的私钥
			RSAPublicKey publicKey = (RSAPublicKey) KeyPair.getPublic(); // 获取密钥当中的公钥
			BigInteger privateExponent = privateKey.getPrivateExponent(); // 根据密钥实例获取私钥指数
			BigInteger exponent = publicKey.getPublicExponent(); // 根据密钥实例获取公钥指数
			BigInteger modulus = publicKey.getModulus(); // 根据密钥实例获取系数
			LOGGER.debug("Private Exponent:\n" + Base64.encode(privateExponent.toByteArray()));
			LOGGER.debug("Public Exponent:\n" + Base64.encode(exponent.toByteArray()));
			LOGGER.debug("Modulus Exponent:\n" + Base64.encode(modulus.toByteArray()));
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error("NoSuchAlgorithmException:", e);
		}
	}
}
