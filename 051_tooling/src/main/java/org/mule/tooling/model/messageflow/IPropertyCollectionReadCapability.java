/*
 * Read access to a named property collection, generic over the collection type PC and the property
 * type P so that nested collections come back in the same type. notErased is simply the negation
 * of isErased.
 */
package org.mule.tooling.model.messageflow;

import java.util.List;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public interface IPropertyCollectionReadCapability<PC, P> {

    String getName();

    List<P> getProperties();

    P getProperty(String key);

    List<PC> getPropertyCollections();

    PC getPropertyCollection(String name);

    IElementWrapper getElement();

    PropertyCollectionMap toPropertyCollectionMap();

    boolean isErased();

    default boolean notErased() {
        return !isErased();
    }

}
