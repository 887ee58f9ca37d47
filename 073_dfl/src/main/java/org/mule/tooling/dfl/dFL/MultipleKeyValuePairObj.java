package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Element list is edited in place; SingleKeyValuePairObj holds only one element.
 */
public interface MultipleKeyValuePairObj extends Expression
{
  EList<ObjectElement> getElements();
}
