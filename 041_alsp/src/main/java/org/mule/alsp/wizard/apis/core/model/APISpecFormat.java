/*
 * Holds the three supported serialization formats, each pairing a name with the file extension
 * that completeFilenameWithExtension appends. Instances are compared by both fields, so they can
 * take part in APISpecification map keys.
 */
package org.mule.alsp.wizard.apis.core.model;

import java.util.Objects;

/**
 * Contains all supported API Specification formats.
 */
public class APISpecFormat {

    public static final APISpecFormat RAML = new APISpecFormat("raml", "raml");
    public static final APISpecFormat YAML = new APISpecFormat("yaml", "yaml");
    public static final APISpecFormat JSON = new APISpecFormat("json", "json");

    private String name;
    private String extension;

    private APISpecFormat(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    /**
     * Appends a dot and the extension without inspecting the input: YAML turns "api" into
     * "api.yaml" and "api.yaml" into "api.yaml.yaml", and an empty name yields ".yaml". A null
     * name throws NullPointerException with the given message.
     */
    public String completeFilenameWithExtension(String fileName) {
        Objects.requireNonNull(fileName, "A filename must be specified");
        return fileName + "." + this.extension;
    }

    @Override
    public String toString() {
        return "APISpecFormat [" + this.name + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(extension, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        APISpecFormat other = (APISpecFormat) obj;
        if (Objects.equals(this.extension, other.extension) && Objects.equals(this.name, other.name))
            return true;
        else
            return false;
    }

}
