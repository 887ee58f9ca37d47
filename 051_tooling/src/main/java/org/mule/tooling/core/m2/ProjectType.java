package org.mule.tooling.maven;

public enum ProjectType {
    EXAMPLE("Example"), TEMPLATE("Template"), EMPTY_SELECTION("---- Select project Type ----");

    /**
     * Matches constant names ignoring case, e.g. "example" gives EXAMPLE. An unknown name throws
     * IllegalArgumentException.
     */
    public static ProjectType getProjectType(String projectType) {
        return ProjectType.valueOf(projectType.toUpperCase());
    }

    private final String display;

    private ProjectType(String display) {
        this.display = display;
    }

    /**
     * Lower-cased display text, e.g. "template".
     */
    public String projectType() {
        return display.toLowerCase();
    }

    @Override
    public String toString() {
        return display;
    }
}
