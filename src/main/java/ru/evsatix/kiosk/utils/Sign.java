/*
 * Builds request-signing values: prepareData joins request parts into one string, hashing query
 * and body with MD5 in hex, and createSigningKey and createSign return Base64 HMAC-SHA256 tags.
 * Methods are static and create a fresh Mac or MessageDigest per call, sharing no state.
 */
package ru.evsatix.kiosk.utils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Sign {

    /**
     * Timestamp bytes are the HMAC key and httpVerb + clientSecret the message, e.g. "POST" with
     * secret "k" signs "POSTk".
     */
    public static String createSigningKey(String httpVerb, String clientSecret, String timestamp) throws NoSuchAlgorithmException, InvalidKeyException {

        String sign = httpVerb + clientSecret;

        Mac encryption = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(timestamp.getBytes(), "HmacSHA256");
        encryption.init(secret_key);

        return Base64.encodeBase64String(encryption.doFinal(sign.getBytes()));
    }

    public static String createBodyString(String body) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return new String(Hex.encodeHex(md.digest(body.getBytes())));
    }

    /**
     * Same as createBodyString: 32 lowercase hex digits of MD5 over default-charset bytes.
     */
    public static String createQueryString(String query) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        return new String(Hex.encodeHex(md.digest(query.getBytes())));
    }

    public static String prepareData(String httpVerb, String clientId, String path, String query, String body, String timestamp) throws NoSuchAlgorithmException {

        String md5Body = createBodyString(body);
        String md5Query = createQueryString(query);

        StringBuilder data = new StringBuilder();
        // Fields follow this fixed order with a trailing ';' and unescaped values; changing order
        // or separators changes the signed bytes.
        data.append("CLIENT_ID=").append(clientId)
                .append(";").append("HTTPVerb=").append(httpVerb)
                .append(";").append("PATH=").append(path)
                .append(";").append("QUERY=").append(md5Query)
                .append(";").append("BODY=").append(md5Body)
                .append(";").append("TIMESTAMP=").append(timestamp)
                .append(";");

        return data.toString();
    }

    /**
     * Here the key argument, not a timestamp, keys the HMAC; the 32-byte tag comes out as 44
     * Base64 characters.
     */
    public static String createSign(String key, String data) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac encryption = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");

        encryption.init(secret_key);

        return Base64.encodeBase64String(encryption.doFinal(data.getBytes()));
    }

}
