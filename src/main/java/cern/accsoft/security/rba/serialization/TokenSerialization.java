package cern.accsoft.security.rba.serialization;

import cern.accsoft.commons.util.Assert;
import cern.accsoft.security.rba.TokenFormat;
import cern.accsoft.security.rba.spi.Constants;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Provides utility methods for serializing/deserializing the RbaToken<br>
 */
public class TokenSerialization {
	public static final int SIGNATURE_SIZE = 64;
	public static final int SIGNATURE_LENGTH_SIZE = 4;
	public static final int TOKEN_LENGTH_SIZE = 4;
	public static final String COMBINED_TOKEN_PREFIX = TokenFormat.COMBINED.name(); 

	public static final String SERIAL_ID = "SerialId";
	public static final String AUTHENTICATION_TIME = "AuthenticationTime";
	public static final String EXPIRATION_TIME = "ExpirationTime";
	public static final String APPLICATION_NAME = "ApplicationName";
	public static final String APPLICATION_CRITICAL = "ApplicationCritical";
	public static final String APPLICATION_TIMEOUT = "ApplicationTimeout";
	public static final String LOCATION_NAME = "LocationName";
	public static final String LOCATION_ADDRESS = "LocationAddress";
	public static final String LOCATION_AUTH_REQ = "LocationAuthReq";
	public static final String USERNAME = "UserName";
	public static final String ROLES = "Roles";
	
	public static final String EXTRA_FIELDS = "ExtraFields";
	public static final String TOKEN_TYPE = "TokenType";
    public static final String ROLES_HINT = "RolesHint";
    public static final String ROLES_EXPIRATION = "RolesExpiration";
    public static final String RENEW_TILL = "RenewTill";
    
	/**
	 * Checks whether the token has the combined format, which is: "COMBINED", the int32 (little-endian) size of the
	 * old token, the old token, and the TEXT token.
	 * 
	 * @param encoded
	 *            the encoded RbaToken byte array
	 * @return true if the byte[] represents a RbaToken with Combined ASCII format
	 * @throws IllegalArgumentException
	 *             if the encoded byte array is null or too short to be considered as a valid RbaToken
	 */
	public static boolean isCombinedFormat(byte[] encoded) {
		assertTokenBytes(encoded);

		// take the first characters and transform to string
		byte[] combinedPrefix = new byte[COMBINED_TOKEN_PREFIX.length()];
		System.arraycopy(encoded, 0, combinedPrefix, 0, combinedPrefix.length);

		String prefixStr = "";
		try {
			prefixStr = toString(combinedPrefix);
		} catch (RuntimeException exc) {
			// can be thrown when dealing with binary content ==> just ignore the exception
		}
		
		return COMBINED_TOKEN_PREFIX.equals(prefixStr.toUpperCase());
	}
	
	/**
	 * Transforms a general byte array into a String.
	 * 
	 * @param encoded
	 *            the byte array to be transformed
	 * @return textual representation of the RbaToken; or null if the byte array is null or its length is 0
	 */
	public static String toString(byte[] encoded) {
		if ((encoded == null) || (encoded.length == 0)) {
			return null;
		}

		try {
			return new String(encoded, "UTF-8");
		} catch (UnsupportedEncodingException exc) {
			throw new RuntimeException("Could not convert bytes into String using charset: UTF-8", exc);
		}
	}

	/**
	 * Transform a 4-byte array into a int
	 * 
	 * @param encoded
	 *            - the array to be transformed
	 * @return an int value
	 */
	public static int toInt(byte[] encoded) {
		Assert.notNull(encoded, "Encoded byte array is null");
		Assert.isTrue(encoded.length == 4, "encoded byte array length = " + encoded.length
				+ ", but must be = " + 4);

		ByteBuffer bBuf = ByteBuffer.wrap(encoded);
		bBuf.order(ByteOrder.LITTLE_ENDIAN);
		return bBuf.getInt();
	}
	
	/**
	 * Extracts the signature from the binary encoded token.<br>
	 * Assumes following layout (binary):
	 * <br>
	 * |body|signature|signature_length|
	 * 
	 * @param encodedToken
	 *            the binary encoded token
	 * @return the extracted signature of the binary encoded token
	 */
	public static byte[] extractSignature(byte[] encodedToken) {
		int signatureSize = extractSignatureSize(encodedToken);
		byte[] signature = new byte[signatureSize];

		System.arraycopy(encodedToken, encodedToken.length - SIGNATURE_LENGTH_SIZE - signature.length, signature, 0, signature.length);
		return signature;
	}
	
	/**
	 * Extracts the signature size from the binary encoded token.<br>
	 * Assumes following layout (binary):
	 * <br>
	 * |body|signature|signature_length|
	 * 
	 * @param encodedToken
	 *            the binary encoded token
	 * @return the extracted signature size
	 */
	public static int extractSignatureSize(byte[] encodedToken) {
		byte[] signatureSizeBytes = new byte[TokenSerialization.SIGNATURE_LENGTH_SIZE];
		System.arraycopy(encodedToken, encodedToken.length - signatureSizeBytes.length, signatureSizeBytes, 0, signatureSizeBytes.length);
		
		int signatureSize = TokenSerialization.toInt(signatureSizeBytes);
		Assert.isTrue(signatureSize == SIGNATURE_SIZE, "Extracted signatureSize[" + signatureSize + "] "
				+ "!= SIGNATURE_SIZE[" + SIGNATURE_SIZE + "]");
		
		return signatureSize;
	}
	
	/**
	 * Extracts the body from the binary encoded token.<br>
	 * Assumes following layout (binary):
	 * <br>
	 * |body|signature|signature_length|
	 * <br>
	 * 
	 * @param encodedToken
	 *            the binary token encoded
	 * @return body of the binary encoded token
	 */
	public static byte[] extractBody(byte[] encodedToken) {
		int signatureSize = extractSignatureSize(encodedToken);
		byte[] body = new byte[encodedToken.length - SIGNATURE_LENGTH_SIZE - signatureSize];

		System.arraycopy(encodedToken, 0, body, 0, body.length);
		return body;
	}

	/**
	 * Transform a string into a byte array
	 * 
	 * @param input
	 *            - the string to be transformed
	 * @return a byte[] representation of the input
	 */
	public static byte[] getBytes(String input) {
		if (input == null) {
			return new byte[0];
		} else {
			try {
				return input.getBytes("UTF-8");
			} catch (UnsupportedEncodingException exc) {
				// shouldn't happen because UTF8 is supported default by the JVM
				throw new RuntimeException(exc);
			}
		}
	}

	/**
	 * Transform an int value into a byte[]
	 * 
	 * @param input
	 *            - the int to be transformed
	 * @return a byte[] containing the input
	 */
	public static byte[] getBytes(int input) {
		ByteBuffer bBuf = ByteBuffer.allocate(4);
		bBuf.order(ByteOrder.LITTLE_ENDIAN);
		bBuf.putInt(input);
		return bBuf.array();
	}
	
	/**
	 * Sign the data and return the signature 
	 * 
	 * @param privateKey
	 *            key used to sign the data
	 * @param body
	 *            data to be signed
	 * @return the signature
	 */
	public static byte[] sign(PrivateKey privateKey, byte[] body) {
		try {
			Signature sign = Signature.getInstance(Constants.SIGNATURE_ALGORITHM);
			sign.initSign(privateKey);
			sign.update(body);

			return sign.sign();

		} catch (GeneralSecurityException gse) {
			throw new RuntimeException(
					"Security exception while signing the token: " + gse.getMessage(), gse);
		}
	}
	
	/**
	 * Validate the signature of the data with the keys given as parameters
	 * 
	 * @param body
	 *            data to be authenticated
	 * @param signature
	 *            the signature of the given data
	 * @param keys
	 *            keys used to verify the signature
	 * @return true if the signature verifies; false otherwise
	 */
	public static boolean verifySignature(byte[] body, byte[] signature, PublicKey[] keys) {
		try {
			Signature s = Signature.getInstance(Constants.SIGNATURE_ALGORITHM);

			boolean valid = false;
			for (int i = 0; i < keys.length; i++) {
				s.initVerify(keys[i]);
				s.update(body);
				if (s.verify(signature)) {
					valid = true;
					break;
				}
			}
			return valid;

		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Checks whether the token byte array is valid or not.
	 */
	private static void assertTokenBytes(byte[] encoded) {
		Assert.isTrue(encoded != null, "Encoded token byte array is null.");
		Assert.isTrue(encoded.length > SIGNATURE_SIZE + SIGNATURE_LENGTH_SIZE,
				"Encoded token is too short: " + encoded.length + " bytes, must be > " + (SIGNATURE_SIZE + SIGNATURE_LENGTH_SIZE));
	}
	
}
