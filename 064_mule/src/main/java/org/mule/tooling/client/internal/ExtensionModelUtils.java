/*
 * Adds a model property to an extension model that is already built, by swapping its
 * modelProperties field, through reflection, for a new class-keyed map that holds the old
 * properties and the new one.
 */
package org.mule.tooling.client.internal;

import java.lang.reflect.Field;
import java.util.Set;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.ModelProperty;
import org.mule.runtime.api.util.Preconditions;
import org.mule.runtime.extension.api.util.HierarchyClassMap;
import org.springframework.util.ReflectionUtils;

public final class ExtensionModelUtils {

  private ExtensionModelUtils() {}

  public static void addModelProperty(ExtensionModel extensionModel, ModelProperty modelProperty) {
    Set<ModelProperty> modelProperties = extensionModel.getModelProperties();
    HierarchyClassMap appendedModelProperties = new HierarchyClassMap();
    modelProperties.stream().forEach(alreadyPresentModelProperty -> appendedModelProperties
      .put(alreadyPresentModelProperty.getClass(), alreadyPresentModelProperty));
    // The new property is put last, so it replaces an earlier property stored under the same
    // class.
    appendedModelProperties.put(modelProperty.getClass(), modelProperty);

    // findField also searches superclasses of the runtime class.
    Field modelPropertiesField = ReflectionUtils.findField(extensionModel.getClass(), "modelProperties");
    Preconditions.checkState(modelPropertiesField != null, "Couldn't find modelProperties field on class: " + extensionModel.getClass());
    // Needed because the field may be private; setField would fail otherwise.
    modelPropertiesField.setAccessible(true);
    ReflectionUtils.setField(modelPropertiesField, extensionModel, appendedModelProperties);
  }
}
