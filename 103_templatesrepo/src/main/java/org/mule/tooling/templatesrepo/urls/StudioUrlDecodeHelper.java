/*
 * Decodes percent-encoded URL text through one shared instance: a plus becomes a space, each %XX
 * pair becomes one byte, any other character is written as its low byte, and the collected bytes
 * are read back as UTF-8.
 */
package org.mule.tooling.templatesrepo.urls;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class StudioUrlDecodeHelper {

    private static final StudioUrlDecodeHelper INSTANCE = new StudioUrlDecodeHelper();

    public static StudioUrlDecodeHelper getInstance() {
        return INSTANCE;
    }

    public String urlDecode(String encodedUrl) {
        int len = encodedUrl.length();
        ByteArrayOutputStream os = new ByteArrayOutputStream(len);
        try {
            for (int i = 0; i < len;) {
                switch (encodedUrl.charAt(i)) {
                    case '+':
                        // Plus sign means space.
                        os.write(' ');
                        i++;
                        break;
                    case '%':
                        // Escape sequence; a truncated one at the end of the string is skipped
                        if (len >= i + 3) {
                            // The two hex digits give one byte, e.g. "%41" gives 65; a non-hex
                            // pair throws NumberFormatException, which is not caught here.
                            int value = Integer.parseInt(encodedUrl.substring(i + 1, i + 3), 16);
                            os.write(value);
                        }
                        // Advances by three even when the escape was too short, so a trailing "%4"
                        // ends the loop with no output for it.
                        i += 3;
                        break;
                    default:
                        os.write(encodedUrl.charAt(i++));
                        break;
                }
            }
            // Bytes are combined only here, so a multi-byte UTF-8 character spread over several
            // %XX escapes comes out as one character.
            return new String(os.toByteArray(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            // Return null if there is a problem while decoding
            return null;
        }
    }
}
