/*
 * Turns one extension's coordinate expressions into concrete default values for a single file
 * name. Each getter returns empty for a blank expression. It returns the expression unchanged when
 * it holds no "$" followed by a digit. Otherwise it substitutes capture groups from matching the
 * extension's regex against the file name. For example, regex "(.*)-(\\d+)\\.jar", file
 * "foo-12.jar" and version expression "$2" give "12".
 */
package org.mule.tooling.ui.m2.dependency;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class DefaultFileCoordinatesProvider {

    /**
     * Matches any value that contains "$" followed by a digit somewhere, and decides whether
     * substitution is attempted.
     */
    private static final String CONTAINS_GROUP_REFERENCES_REGEX = ".*\\$[0-9].*";
    private final DefaultFileCoordinatesExtension extension;
    private final String fileName;

    public DefaultFileCoordinatesProvider(DefaultFileCoordinatesExtension defaultFileCoordinatesExtension, String fileName) {
        this.extension = defaultFileCoordinatesExtension;
        this.fileName = fileName;
    }

    public Optional<String> getDefaultGroupId() {
        return getReplacingValuesIfNecessary(fileName, extension.getGroupIdExpression());

    }

    public Optional<String> getDefaultArtifactId() {
        return getReplacingValuesIfNecessary(fileName, extension.getArtifactIdExpression());
    }



    public Optional<String> getDefaultVersion() {
        return getReplacingValuesIfNecessary(fileName, extension.getVersionExpression());
    }

    public Optional<String> getDefaultClassifier() {
        return getReplacingValuesIfNecessary(fileName, extension.getClassifierExpression());
    }

    /**
     * Blank or whitespace-only expressions yield Optional.empty() rather than an empty string.
     */
    private Optional<String> getReplacingValuesIfNecessary(String fileName, String expressionValue) {
        Optional<String> result = Optional.empty();
        if (StringUtils.isNotBlank(expressionValue)) {
            if (containsReferences(expressionValue)) {
                result = Optional.of(performRegexReplacements(fileName, expressionValue));
            } else {
                result = Optional.of(expressionValue);
            }
        }

        return result;
    }

    private boolean containsReferences(String value) {
        return value.matches(CONTAINS_GROUP_REFERENCES_REGEX);
    }

    /**
     * Group references are replaced in ascending order, starting from $0, which is the whole file
     * name. If the regex does not match the name, the expression is returned with its references
     * left as written.
     */
    private String performRegexReplacements(String fileName, String valueToReplace) {
        String result = valueToReplace;
        final Matcher matcher = Pattern.compile(extension.getFileNameRegex()).matcher(fileName);
        if (matcher.matches()) {
            final int groupCount = matcher.groupCount();
            for (int i = 0; i <= groupCount; i++) {
                String groupValue = getGroupValue(matcher, i);
                String groupReplacementExpression = "$" + i;

                if (result.contains(groupReplacementExpression)) {
                    // The backslash makes replaceAll treat "$" literally. quoteReplacement stops
                    // any "$" or "\" inside the captured text from being read as a replacement
                    // reference.
                    result = result.replaceAll("\\" + groupReplacementExpression, Matcher.quoteReplacement(groupValue));
                }
            }
        }
        return result;
    }

    /**
     * A group that did not take part in the match returns null from group(). That value, and any
     * blank capture, is substituted as "".
     */
    private String getGroupValue(Matcher matcher, int groupNumber) {
        String groupValue = matcher.group(groupNumber);
        return StringUtils.isNotBlank(groupValue) ? groupValue : "";
    }

}
