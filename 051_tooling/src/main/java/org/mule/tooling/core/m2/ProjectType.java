package org.mule.tooling.core.m2;

public enum ProjectType {
    MULE_APP("Mule-Application"), EXAMPLE("Example"), TEMPLATE("Template"), EMPTY_SELECTION("---- Select project Type ----"),
    /** An Exchange asset type that is none of the others. */
    UNRECOGNIZED("Unrecognized");

    /**
     * Matches constant names ignoring case, e.g. "example" gives EXAMPLE. An unknown name throws
     * IllegalArgumentException.
     */
    public static ProjectType getProjectType(String projectType) {
        return ProjectType.valueOf(projectType.toUpperCase());
    }

    /**
     * The type whose lower-cased display text equals the value (ignoring case), e.g. "mule-application".
     */
    public static java.util.Optional<ProjectType> getProjectTypeFromValue(String value) {
        return java.util.Arrays.stream(values()).filter(type -> type.projectType().equalsIgnoreCase(value.trim())).findFirst();
    }

    /**
     * The type of the given constant name or display text (ignoring case), else UNRECOGNIZED.
     */
    public static ProjectType from(String type) {
        return java.util.Arrays.stream(values())
            .filter(value -> value.name().equalsIgnoreCase(type) || value.display.equalsIgnoreCase(type)).findFirst()
            .orElse(UNRECOGNIZED);
    }

    public boolean isUnrecognized() {
        return this == UNRECOGNIZED;
    }

    /**
     * The choices of a project type's selector: none selected, then the types a project may take.
     */
    public static java.util.List<ProjectType> getAllowedProjectTypes() {
        return java.util.Arrays.asList(EMPTY_SELECTION, MULE_APP, EXAMPLE, TEMPLATE);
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
