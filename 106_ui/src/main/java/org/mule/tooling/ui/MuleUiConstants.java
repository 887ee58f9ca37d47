/*
 * Holds shared UI constants: pom.xml error messages built from one common call to action, a label
 * width, a deprecation suffix and CSS class names for disabled and drop-area pages.
 */
package org.mule.tooling.ui;

public class MuleUiConstants {
    public static final String INVALID_PROJECT_MODEL_FILE_CALL_TO_ACTION = "Please correct the issues before proceeding.";
    /**
     * Joining constant strings keeps this a compile-time constant that ends with "...invalid
     * pom.xml file. Please correct the issues before proceeding."
     */
    public static final String INVALID_PROJECT_MODEL_FILE_MESSAGE =
								    "The current project has an invalid pom.xml file. " + INVALID_PROJECT_MODEL_FILE_CALL_TO_ACTION;

    public static final String INVALID_MULTIPLE_PROJECTS_MODEL_FILE_MESSAGE =
										"The following projects have an invalid pom.xml file. " + INVALID_PROJECT_MODEL_FILE_CALL_TO_ACTION;

    public static final int LABEL_WIDTH = 100;
    /**
     * The leading space lets the suffix be appended directly after a name.
     */
    public static final String DEPRECATED_LABEL = " (Deprecated)";

    public static final String DISABLED_PAGE_CSS_CLASS = "disabled-page";
    public static final String DISABLED_PAGE_LABEL_CSS_CLASS = "disabled-page-label";
    public static final String DROP_AREA_PAGE_CSS_CLASS = "drop-area-page";
    public static final String DROP_AREA_PAGE_LABEL_CSS_CLASS = "drop-area-page-label";
}
