/*
 * Wraps a Container model together with the builder that created it, so calls can be chained and
 * then returned to that parent with end(). editNested hands out builders for the container's
 * lanes, chosen by index or by type. usingProperties and using write the container's properties.
 * end() runs the parent's container-updated listeners with this model before returning the parent.
 */
package org.mule.tooling.ui.modules.core.dsl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

/**
 * Builds mule containers.
 */
public class ContainerBuilder<T extends MessageFlowEntityBuilder> implements IPropertyCollectionAware{

    private Container model;
    private T configBuilder;

    public ContainerBuilder(T configBuilder, Container model) {
        this.model = model;
        this.configBuilder = configBuilder;
    }

    public T getConfigBuilder() {
        return configBuilder;
    }

    /**
     * Edits the nested container at the given index
     * @param index the nested container index.
     */
    public NestedContainerBuilder<T> editNested(int index){
        // Every lane is cast to NestedContainer, and an index outside the lane list makes List.get
        // throw.
        return new NestedContainerBuilder<>(this, (NestedContainer) model.getLanes().get(index));
    }

    /**
     * Returns a builder for the first lane whose type equals the argument, or null when no lane
     * matches.
     */
    public NestedContainerBuilder<T> editNested(String type) {
        for (CompartmentLane compartmentLane : model.getLanes()) {
            NestedContainer nestedContainer = (NestedContainer) compartmentLane;
            if (nestedContainer.getType().equals(type)) {
                return new NestedContainerBuilder<>(this, nestedContainer);
            }
        }
        return null;
    }

    public T end() {
        // Listeners see the finished model before control returns to the parent builder.
        configBuilder.onContainerEnd(model);
        return configBuilder;
    }

    public Container getModel() {
        return model;
    }

    public PropertyCollectionMapBuilder<ContainerBuilder<T>> usingProperties() {
        PropertyCollection propertyCollection = getModel().getPropertiesForEdit(getModel().getElement());
        return new PropertyCollectionMapBuilder<>(new PropertyCollectionMap(propertyCollection), this, null);
    }

    public ContainerBuilder<T> using(Map<String, Object> properties) {
        final PropertyCollectionMapBuilder<ContainerBuilder<T>> propertiesBuilder = usingProperties();
        addProperties(properties, propertiesBuilder);

        return this;
    }

    @Override
    public void setProperties(PropertyCollection properties) {
        // Sub-property elements are populated from the collection before it replaces the model's
        // properties.
        AbstractPipelineBuilder.populateSubPropertiesElements(properties, getModel());
        getModel().setProperties(properties);
    }

    /**
     * Recurses into Map values, wrapping each in a subProperties and endSubProperties pair so the
     * nesting is kept. For example, {a=1, b={c=2}} gives property a=1, then subProperties b, then
     * property c=2, then endSubProperties. Entries follow the map's iteration order.
     */
    protected void addProperties(Map<String, Object> properties, PropertyCollectionMapBuilder<ContainerBuilder<T>> propertiesBuilder) {
        final Set<Map.Entry<String, Object>> entrySet = properties.entrySet();

        for (Map.Entry<String, Object> entry : entrySet) {
            if (entry.getValue() instanceof Map) {
                propertiesBuilder.subProperties(entry.getKey());
                addProperties((Map<String, Object>) entry.getValue(), propertiesBuilder);
                propertiesBuilder.endSubProperties();
            } else {
                propertiesBuilder.property(entry.getKey(), entry.getValue());
            }
        }
    }
}
