/*
 * A plain bean for one element of the test bundle's extension point: a name attribute not marked
 * optional, an optional size and optional nested part children, with a getter and setter per
 * field.
 */
package org.mule.tooling.it.contributions;

import java.util.List;

import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

/** The type of the test bundle's extension point, read by the studio's extension-point reader. */
@ExtensionPoint(extensionPointId = "org.mule.tooling.it.contributions.things", elementName = "thing")
public class Thing {

  @ExtensionAttribute
  private String name;

  /**
   * An int, so while nothing sets it the field keeps its default of 0.
   */
  @ExtensionAttribute(optional = true)
  private int size;

  /**
   * The children use Thing as their element type, so a part can hold parts of its own, nested to
   * any depth.
   */
  @ExtensionChildElement(childElementsName = "part", elementType = Thing.class, optional = true)
  private List<Thing> parts;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public List<Thing> getParts() {
    return parts;
  }

  public void setParts(List<Thing> parts) {
    this.parts = parts;
  }
}
