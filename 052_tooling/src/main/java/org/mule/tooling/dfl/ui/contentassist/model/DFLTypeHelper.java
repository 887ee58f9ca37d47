/*
 * Finds the first field of an object type whose name matches by local part alone, ignoring
 * namespaces.
 */
package org.mule.tooling.dfl.ui.contentassist.model;

import java.util.Optional;

import javax.xml.namespace.QName;

public class DFLTypeHelper {

  public static Optional<IDFLField> findField(IDFLObjectType object, QName name) {
    return object.getFields().stream().filter(input -> input.getName().getLocalPart().equals(name.getLocalPart())).findFirst();
  }
}
