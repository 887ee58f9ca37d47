package org.mule.tooling.ui.palette.core;

import com.google.gson.annotations.Expose;

import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.model.module.NodeDefinition;

/**
 * A palette element: the id, name and palette category of a node definition. Profiles store these
 * (only the exposed fields) to list the elements a preset hides; the palette view builds them from
 * the definitions themselves. Two of them are equal when they stand for the same id in the same
 * category.
 */
public class SimpleNodeDefinition extends NodeDefinitionPaletteEntry {

  @Expose
  private String categoryId;

  public SimpleNodeDefinition(String categoryId, String id, String name) {
    super(id, name);
    this.categoryId = categoryId;
  }

  public SimpleNodeDefinition(NodeDefinition nodeDefinition, Supplier<Image> icon) {
    super(nodeDefinition, icon, false, nodeDefinition.getBundleSymbolicName());
    this.categoryId = nodeDefinition.getPaletteCategoryId();
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getName() {
    return getDisplayName();
  }

  public void setName(String name) {
    setDisplayName(name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(categoryId, getId());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    SimpleNodeDefinition other = (SimpleNodeDefinition) obj;
    return Objects.equals(categoryId, other.categoryId) && Objects.equals(getId(), other.getId());
  }
}
