/*
 * Holds a palette category's id, display name, icon descriptor, weight, expand-by-default flag and
 * parent category id, and orders categories by weight. getImage turns the icon into an image only
 * once per id and keeps it in one registry shared by all instances, created on first use.
 */
package org.mule.tooling.model.module;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class CategoryDefinition implements Comparable<CategoryDefinition> {

  private static ImageRegistry imageRegistry;

  /**
   * The registry is built on the first call, and every later call returns that same registry, so
   * images cached by one category are visible to all.
   */
  private static ImageRegistry getImageRegistry() {
    if (imageRegistry == null) {
      imageRegistry = new ImageRegistry();
    }
    return imageRegistry;
  }

  private String id;
  private String name;
  private ImageDescriptor icon;
  private int paletteWeight;
  private boolean expandByDefault;

  private String parentCategory;

  public String getParentCategory() {
    return parentCategory;
  }

  public void setParentCategory(String parentCategory) {
    this.parentCategory = parentCategory;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ImageDescriptor getIcon() {
    return icon;
  }

  public void setIcon(ImageDescriptor icon) {
    this.icon = icon;
  }

  public int getPaletteWeight() {
    return paletteWeight;
  }

  public void setPaletteWeight(int paletteWeight) {
    this.paletteWeight = paletteWeight;
  }

  public boolean isExpandByDefault() {
    return expandByDefault;
  }

  public void setExpandByDefault(boolean expandByDefault) {
    this.expandByDefault = expandByDefault;
  }

  /**
   * Looks up the cached image by id and, on a miss, creates one from the icon and stores it under
   * that id. A second category with the same id therefore gets the first one's image. A miss with
   * a null icon throws.
   */
  public Image getImage() {
    Image image = getImageRegistry().get(getId());

    if (image == null) {
      image = getIcon().createImage();
      if (image != null) {
        getImageRegistry().put(getId(), image);
      }
    }

    return image;
  }

  @Override
  public int compareTo(CategoryDefinition o) {
    // Ascending by palette weight, so weight 10 sorts before weight 20; equal weights compare as 0
    // and are not split by id or name.
    return Integer.valueOf(paletteWeight).compareTo(o.getPaletteWeight());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getId() + ")";
  }
}
