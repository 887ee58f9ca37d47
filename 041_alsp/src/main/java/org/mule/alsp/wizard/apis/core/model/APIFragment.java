package org.mule.alsp.wizard.apis.core.model;

import java.util.Objects;

/**
 * Represents a RAML or OpenAPI fragment that can be used to build API
 * Specifications. <br>
 * An OpenAPI fragment has an API Specification {@link APISpecification} and
 * {@link APIFragmentType}.
 */
public class APIFragment {

    private APISpecification apiSpecification;
    private APIFragmentType fragmentType;

    public APIFragment(APISpecification apiSpecification, APIFragmentType fragmentType) {
        this.apiSpecification = apiSpecification;
        this.fragmentType = fragmentType;
    }

    @Override
    public String toString() {
        return "APIFragment [" + this.apiSpecification + ", " + this.fragmentType + "]";
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, so a fragment can serve as a key in
        // InMemoryAPITemplateFactory; hashCode and equals must keep covering the same fields.
        return Objects.hash(apiSpecification, fragmentType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        APIFragment other = (APIFragment) obj;
        // Two fragments match only when both specification and type are equal. Objects.equals
        // treats two null fields as equal.
        if (Objects.equals(this.apiSpecification, other.apiSpecification)
                && Objects.equals(this.fragmentType, other.fragmentType))
            return true;
        else
            return false;
    }

}
