package org.mule.tooling.dfl.ui.graphical.util;

/**
 * English word forms for the names generated from mapped fields: a field "Order_Items" gives the lambda variable
 * "orderItem".
 */
public class Inflector {

    public static final Inflector INSTANCE = new Inflector();

    /**
     * Joins the words of a name (split at spaces, '_' and '-') in lower camel case: "Order_Items" gives "orderItems".
     */
    public String lowerCamelCase(String name) {
        StringBuilder result = new StringBuilder();
        for (String word : name.split("[\\s_\\-]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (result.length() == 0) {
                result.append(Character.toLowerCase(word.charAt(0))).append(word.substring(1));
            } else {
                result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return result.toString();
    }

    /**
     * The singular of an English plural: "categories" gives "category", "boxes" "box", "items" "item"; a word that
     * is not a plural is returned as is.
     */
    public String singularize(String word) {
        String lower = word.toLowerCase();
        if (lower.endsWith("ies") && word.length() > 3) {
            return word.substring(0, word.length() - 3) + (Character.isUpperCase(word.charAt(word.length() - 1)) ? "Y" : "y");
        }
        if (lower.matches(".*(ss|x|z|ch|sh)es") ) {
            return word.substring(0, word.length() - 2);
        }
        if (lower.endsWith("s") && !lower.endsWith("ss") && !lower.endsWith("us") && !lower.endsWith("is") && word.length() > 1) {
            return word.substring(0, word.length() - 1);
        }
        return word;
    }
}
