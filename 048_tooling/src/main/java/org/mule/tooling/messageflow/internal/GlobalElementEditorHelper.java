/*
 * Runs list queries over global message flow entities. It can find the single other element that
 * shares a global element's definition and take its name, read the "name" property from a property
 * list, and drop unknown globals whose description flag is set.
 */
package org.mule.tooling.messageflow.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.messageflow.util.GlobalElementUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;

public class GlobalElementEditorHelper {

    /**
     * Collects every other GlobalElement whose definition is the same object as the given
     * element's; the comparison is by reference, not equals. A name comes back only when exactly
     * one candidate remains. For example, the given element plus two others of the same definition
     * leaves two candidates, so the result is empty.
     */
    public Optional<String> getNameReplacement(GlobalElement globalElement, List<IMessageFlowEntity> globalElements) {
        List<GlobalElement> filtered = new ArrayList<>();
        for (IMessageFlowEntity entity : globalElements) {
            // The element itself is skipped by identity, so an equal but distinct instance would
            // still count as a candidate.
            if (entity == globalElement) {
                continue;
            }
            if (entity instanceof GlobalElement) {
                GlobalElement global = (GlobalElement) entity;
                if (global.getDefinition() != globalElement.getDefinition()) {
                    continue;
                }
                filtered.add(global);
            }
        }
        if (filtered.size() == 1) {
            GlobalElement element = filtered.get(0);
            // When a property collection exists, the name comes only from its "name" property,
            // with no fallback to getName.
            String name = element.getProperties() != null ? extractName(element.getProperties().getProperties()) : element.getName();
            return Optional.of(name);
        }
        return Optional.empty();
    }


    public String extractName(List<? extends IReadOnlyProperty> properties) {
        IReadOnlyProperty property = GlobalElementUtils.findProperty(properties, "name");
        return property != null ? property.getValue() : null;
    }


    public List<IMessageFlowEntity> getFilteredGlobal(List<IMessageFlowEntity> globalEntries) {
        List<IMessageFlowEntity> newGlobalEntries = new ArrayList<>();
        for (IMessageFlowEntity ge : globalEntries) {
            IMessageFlowEntity value = ge;
            if (value instanceof GlobalUnknown) {
                GlobalUnknown gu = (GlobalUnknown) value;
                // getDescription returns a boolean here, and a true value keeps the entry out of
                // the returned list.
                if (gu.getDescription()) {
                    continue;
                }
            }
            newGlobalEntries.add(ge);
        }
        return newGlobalEntries;
    }
}
