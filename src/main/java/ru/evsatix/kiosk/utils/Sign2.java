/*
 * Builds HMAC-SHA256 signatures returned as Base64, plus a key=value string describing a request.
 * prepareData joins the client id, HTTP verb, path, MD5 hex of the body and a timestamp into
 * semicolon-terminated pairs. createSign and createSigningKey each hash a given string with a
 * given key.
 */
package ru.evsatix.kiosk.utils;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Sign2 {

    static public String  createSigningKey(
            final String httpMethod,
            final String body,
            final String apiKey
        ) throws NoSuchAlgorithmException, InvalidKeyException
    {
        // Method and body are joined with no separator, so "POST" and "{}" sign "POST{}". getBytes
        // here uses the platform default charset.
        String signStr = httpMethod + body;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(apiKey.getBytes(), "HmacSHA256"));

        byte[] digest = mac.doFinal(signStr.getBytes());

        return Base64.encodeBase64String(digest);
    }

    static public String createBodyString(final String body) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        // Lower-case hex of the 16-byte MD5 digest, always 32 characters.
        return new String(Hex.encodeHex(md.digest(body.getBytes())));
    }

    static public String prepareData(
            final String httpMethod,
            final String clientId,
            final String url,
            final String body,
            final String dateTime
    ) throws NoSuchAlgorithmException {
        return "CLIENT_ID="+clientId
                +";HTTPVerb="+httpMethod
                +";PATH="+url
                +";BODY="+Sign2.createBodyString(body)
                +";TIMESTAMP="+dateTime+";";
    }

    static public String createSign(
            final String comerciaId,
            final String inputString
    ) throws NoSuchAlgorithmException, InvalidKeyException
    {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(comerciaId.getBytes(), "HmacSHA256"));

        // The key is the comerciaId bytes and the message is inputString, giving a 32-byte digest.
        byte[] digest = mac.doFinal(inputString.getBytes());

        return Base64.encodeBase64String(digest);
    }
}
