package org.mule.alsp.wizard.apis.core.model;

import java.util.Objects;

/**
 * Represents a RAML or OpenAPI specification. <br>
 * An API specification is characterized by a combination of APISpecType,
 * APISpecVersion and APISpecFormat which in turn, define the semantics of the
 * API Specification.
 */
public class APISpecification {

    /**
     * These three fields together form the key in InMemoryAPITemplateFactory. For example, OpenAPI
     * 3.0 YAML and OpenAPI 3.0 JSON must stay distinct keys.
     */
    private APISpecType type;
    private APISpecVersion version;
    private APISpecFormat format;

    public APISpecification(APISpecType type, APISpecVersion version, APISpecFormat format) {
        this.type = type;
        this.version = version;
        this.format = format;
    }

    public String completeFilenameWithExtension(String filename) {
        // The extension comes only from the format: "api" with APISpecFormat.RAML gives
        // "api.raml". A null format throws NullPointerException here.
        return this.format.completeFilenameWithExtension(filename);
    }

    @Override
    public String toString() {
        return "APISpecification [" + this.type + ", " + this.version + ", " + this.format + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(format, type, version);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        APISpecification other = (APISpecification) obj;
        if (Objects.equals(this.format, other.format) && Objects.equals(this.type, other.type)
                && Objects.equals(this.version, other.version))
            return true;
        else
            return false;
    }

}
