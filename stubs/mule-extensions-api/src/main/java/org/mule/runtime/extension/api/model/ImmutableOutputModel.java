// Stand-in for outside code: org.mule.runtime.extension.api.model.ImmutableOutputModel, with the members its callers use.
package org.mule.runtime.extension.api.model;

import java.util.LinkedHashSet;
import java.util.Set;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.meta.model.OutputModel;
import org.mule.runtime.extension.api.util.HierarchyClassMap;

/** An output's model as the values it was made with. */
public class ImmutableOutputModel implements OutputModel {

  private final String description;
  private final MetadataType type;
  private final boolean dynamicType;
  private final HierarchyClassMap<ModelProperty> modelProperties = new HierarchyClassMap<>();

  public ImmutableOutputModel(String description,
                              MetadataType type,
                              boolean dynamicType,
                              Set<ModelProperty> modelProperties) {
    this.description = description;
    this.type = type;
    this.dynamicType = dynamicType;
    modelProperties.forEach(property -> this.modelProperties.put(property.getClass(), property));
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public MetadataType getType() {
    return type;
  }

  @Override
  public boolean hasDynamicType() {
    return dynamicType;
  }

  @Override
  public Set<ModelProperty> getModelProperties() {
    return new LinkedHashSet<>(modelProperties.values());
  }
}
