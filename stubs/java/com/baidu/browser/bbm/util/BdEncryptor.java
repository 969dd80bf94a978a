// Stand-in for the host browser's radar-item decoder: URL-decodes, then Base64-decodes (standard alphabet) to
// UTF-8 text. The server side encodes an item as URLEncoder.encode(Base64(utf-8 JSON), "UTF-8").
package com.baidu.browser.bbm.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BdEncryptor {

    /** The decoded text, or null on failure. */
    public static String decrypBase64WithURLDecode(String aData) {
        try {
            String base64 = URLDecoder.decode(aData, "UTF-8");
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
