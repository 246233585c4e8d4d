package ru.evsatix.kiosk.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Sign and Sign2 under Android's class loader: HMAC-SHA256 in Base64 and MD5 in hex (known values). */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void signsWithCommonsCodec() throws Exception {
        String fox = "The quick brown fox jumps over the lazy dog";
        String hmac = "97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=";
        assertEquals(hmac, Sign.createSign("key", fox));
        assertEquals(hmac, Sign2.createSign("key", fox));
        assertEquals(hmac, Sign.createSigningKey("The quick brown fox", " jumps over the lazy dog", "key"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Sign2.createBodyString(""));
        assertEquals("CLIENT_ID=c;HTTPVerb=GET;PATH=/p;QUERY=d41d8cd98f00b204e9800998ecf8427e;"
                + "BODY=d41d8cd98f00b204e9800998ecf8427e;TIMESTAMP=t;", Sign.prepareData("GET", "c", "/p", "", "", "t"));
    }
}
