// Stand-in for outside code: the runtime debugger's client (only what the studio and the runtime stand-in call).
package com.garletia.mule.debugger.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A value as the debugger shows it: its name, class, text, the fields inside it, its Java modifiers, its path in
 * the event, whether it can be changed and the DataWeave expression that reaches it.
 */
public class ObjectFieldDefinition implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String name;
  private String className;
  private String value;
  private List<ObjectFieldDefinition> innerElements;
  private final int modifiers;
  private final FieldPath path;
  private final boolean editable;
  private final String dwAccessor;

  public ObjectFieldDefinition(String name, String className, String value, List<ObjectFieldDefinition> innerElements,
                               int modifiers, FieldPath path, String dwAccessor) {
    this(name, className, value, innerElements, modifiers, path, path != null, dwAccessor);
  }

  public ObjectFieldDefinition(String name, String className, String value, List<ObjectFieldDefinition> innerElements,
                               int modifiers, FieldPath path, boolean editable, String dwAccessor) {
    this.name = name;
    this.className = className;
    this.value = value;
    this.innerElements = innerElements == null ? null : new ArrayList<>(innerElements);
    this.modifiers = modifiers;
    this.path = path;
    this.editable = editable;
    this.dwAccessor = dwAccessor;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public List<ObjectFieldDefinition> getInnerElements() {
    return innerElements;
  }

  protected void setInnerElements(List<ObjectFieldDefinition> innerElements) {
    this.innerElements = innerElements;
  }

  public int getModifiers() {
    return modifiers;
  }

  public FieldPath getPath() {
    return path;
  }

  public String getDwAccessor() {
    return dwAccessor;
  }

  /**
   * A value can be updated when it was made editable and the runtime can reach it by its path.
   */
  public boolean canEdit() {
    return editable && path != null;
  }

  @Override
  public String toString() {
    return name + " = " + value;
  }
}
