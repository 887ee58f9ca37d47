/*
 * Message texts that the pom marker rules assemble, some as MessageFormat templates.
 */
package org.mule.tooling.core.m2.internal.markers;

final class MavenMarkerMessages {
    static final String POM_PROBLEM_CONSEQUENCES_MESSAGE = "The project dependencies, execution and other actions will be unavailable until corrected.";
    /**
     * In MessageFormat, the doubled quote prints as one apostrophe and {0} takes the project name.
     */
    static final String INVALID_CONTENT_MESSAGE_TEMPLATE = "Project {0}''s pom.xml file has invalid content.";
    static final String INVALID_VERSION_MESSAGE_TEMPLATE = "Project {0}''s version does not comply with semantic versioning specifications (major.minor.patch).";
    static final String MISSING_POM_MESSAGE = "Missing Mule project descriptor file pom.xml.";
    static final String MORE_DETAILS_MESSAGE = "(hover for more details or open this problem's Properties)";
}
