/*
 * Splits a path string on each '/' not preceded by a backslash, keeping an escaped slash as a
 * plain '/' inside the token; tokens returns the same list as an array.
 */
package org.mule.tooling.messageflow.util;

import java.util.ArrayList;
import java.util.List;

public class MulePathTokenizer {
    public String[] tokens(String path) {
        List<String> result = tokenList(path);
        return result.toArray(new String[result.size()]);
    }

    public List<String> tokenList(String path) {
        List<String> result = new ArrayList<String>();
        StringBuilder element = new StringBuilder();
        if (path == null) return result;
        for (int i = 0; i < path.length(); i++) {
            char character = path.charAt(i);
            if (character == '/') {
                // A '/' at index 0 is skipped, so a leading separator adds no empty token, while a
                // later '//' yields an empty string.
                if (i > 0) {
                    if (path.charAt(i - 1) != '\\') {
                        result.add(element.toString());
                        element.delete(0, element.length());
                    } else {
                        // Escaped slash: drop the backslash and keep the '/'.
                        element.deleteCharAt(element.length() - 1);
                        element.append(character);
                    }
                }
            } else
                element.append(character);
        }
        // A trailing '/' leaves the builder empty, so no empty last token is added.
        if (element.length() > 0)
            result.add(element.toString());
        return result;
    }
}
