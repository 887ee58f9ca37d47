/*
 * Splits a slash-separated path into segments, where a backslash before a slash escapes it; tokens
 * returns the same result as an array.
 */
package org.mule.tooling.model.messageflow.path;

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

        // A null path yields an empty list rather than failing.
        if (path == null) {
            return result;
        }
        for (int i = 0; i < path.length(); i++) {
            char character = path.charAt(i);

            if (character == '/') {
                // A slash at index 0 is skipped, so "/a/b" gives "a","b"; later unescaped slashes
                // always close a segment, so "a//b" gives "a","","b".
                if (i > 0) {
                    if (path.charAt(i - 1) != '\\') {
                        result.add(element.toString());
                        element.delete(0, element.length());
                    } else {
                        // Swaps the escaping backslash for the slash itself: "a\/b/c" gives
                        // "a/b","c".
                        element.deleteCharAt(element.length() - 1);
                        element.append(character);
                    }
                }

            } else {
                element.append(character);
            }
        }
        // A trailing slash leaves nothing to add, so there is no empty last segment.
        if (element.length() > 0) {
            result.add(element.toString());
        }
        return result;
    }
}
