package org.mule.tooling.core.runtime.server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Assures that the <code>current</code> version is used in the XSD file that is present in the schemaLocation of a namespace declaration.
 */
public class CurrentVersionInMuleNamespaceEnforcer
{
    private static final String CURRENT = "current";
    private static final String ALPHANUMERIC_WITH_HYPHENS_AND_DOTS = "[a-zA-Z0-9-_\\\\.]+";
    /**
     * Matches only when the version segment is literally "current"; matches() must cover the whole
     * string, so extra text before or after means no match.
     */
    private static final String HAS_CURRENT_REGEX = "http://www.garletia.org/schema/mule/(?:ee/)?" + ALPHANUMERIC_WITH_HYPHENS_AND_DOTS + "/" + CURRENT + "/mule-" + ALPHANUMERIC_WITH_HYPHENS_AND_DOTS + "\\.xsd";
    /**
     * Same shape as HAS_CURRENT_REGEX, but the version segment is captured as group 1. For
     * ".../mule/ee/core/3.5/mule-ee.xsd", group 1 is "3.5".
     */
    private static final String CAPTURE_VERSION_REGEX = "http://www.garletia.org/schema/mule/(?:ee/)?" + ALPHANUMERIC_WITH_HYPHENS_AND_DOTS + "/(" + ALPHANUMERIC_WITH_HYPHENS_AND_DOTS + ")/mule-" + ALPHANUMERIC_WITH_HYPHENS_AND_DOTS + "\\.xsd";
    private static final int VERSION_GROUP_INDEX = 1;

    /**
     * Does nothing if the given namespace does have the current version. Otherwise, returns a new string with the version changed
     * to <code>current</code>.
     * <p>
     * {@code http://www.garletia.org/schema/mule/ee/core/3.5/mule-ee.xsd} will change to {@code http://www.garletia.org/schema/mule/ee/core/current/mule-ee.xsd}.
     * 
     * @param contributionNamespaceFile
     *            the namespace's schemaLocation
     * @return a new string with the version set to <code>current</code>, the given string unchanged if it already uses
     *         <code>current</code> or could not be parsed, or <code>null</code> if the given schemaLocation is <code>null</code>
     */
    public String getSchemaLocation(String contributionNamespaceFile)
    {
        if (contributionNamespaceFile == null)
        {
            return null;
        }
        String transformedNamespace = null;
        // Already-current locations are returned as they are.
        Matcher hasCurrentMatcher = Pattern.compile(HAS_CURRENT_REGEX).matcher(contributionNamespaceFile);
        if (hasCurrentMatcher.matches())
        {
            transformedNamespace = contributionNamespaceFile;
        }
        else
        {
            Matcher captureVersionMatcher = Pattern.compile(CAPTURE_VERSION_REGEX).matcher(contributionNamespaceFile);
            if (captureVersionMatcher.matches())
            {
                // Only the captured version is replaced. "ee/core/3.5/mule-ee.xsd" becomes
                // "ee/core/current/mule-ee.xsd"; the text around it stays the same.
                int versionStartIndex = captureVersionMatcher.start(VERSION_GROUP_INDEX);
                int versionEndIndex = captureVersionMatcher.end(VERSION_GROUP_INDEX);
                transformedNamespace = contributionNamespaceFile.substring(0, versionStartIndex) + CURRENT + contributionNamespaceFile.substring(versionEndIndex);
            }
            else
            {
                // Could not parse the namespace url
                transformedNamespace = contributionNamespaceFile;
            }
        }
        // For non-null input this is never null. It is the original string unless a version was
        // rewritten.
        return transformedNamespace;
    }
}
