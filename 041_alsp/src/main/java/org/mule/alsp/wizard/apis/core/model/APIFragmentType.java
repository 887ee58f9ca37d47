/*
 * Defines a closed set of named fragment kinds, which an APIFragment pairs with an
 * APISpecification to identify a fragment. The constructor is private, so the ten constants below
 * are the only instances. Equality and hashing rest on the display name alone, which lets
 * APIFragment serve as a HashMap key in the template factory. asLabelProvider shows that same name
 * in JFace viewers.
 */
package org.mule.alsp.wizard.apis.core.model;

import java.util.Objects;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Contains all possible API Fragment types.
 * 
 * <br>
 * Note that not all APIFragmentTypes are available for each
 * {@link APISpecification}. For instance, the type
 * {@link APIFragmentType#LIBRARY} is valid for RAML but not for OpenAPI.
 */
public class APIFragmentType {

    public static final APIFragmentType ANNOTATION_TYPE_DECLARATION = new APIFragmentType("Annotation Type");
    public static final APIFragmentType DATA_TYPE = new APIFragmentType("Data Type");
    public static final APIFragmentType DOCUMENTATION_ITEM = new APIFragmentType("User Documentation");
    public static final APIFragmentType EXTENSION = new APIFragmentType("Extension");
    public static final APIFragmentType LIBRARY = new APIFragmentType("Library");
    public static final APIFragmentType NAMED_EXAMPLE = new APIFragmentType("Example");
    public static final APIFragmentType OVERLAY = new APIFragmentType("Overlay");
    public static final APIFragmentType RESOURCE_TYPE = new APIFragmentType("Resource Type");
    public static final APIFragmentType SECURITY_SCHEME = new APIFragmentType("Security Scheme");
    public static final APIFragmentType TRAIT = new APIFragmentType("Trait");

    /**
     * Display text shown by asLabelProvider, and the only field that equals and hashCode use.
     */
    private String name;

    private APIFragmentType(String name) {
        this.name = name;
    }

    public static ILabelProvider asLabelProvider() {
        // Every element given to the viewer must be an APIFragmentType, because it is cast without
        // a check; any other type throws ClassCastException.
        return LabelProvider.createTextProvider(o -> ((APIFragmentType) o).name);
    }

    @Override
    public String toString() {
        return "APIFragmentType [" + this.name + "]";
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        APIFragmentType other = (APIFragmentType) obj;
        return Objects.equals(this.name, other.name);
    }

}
