/*
 * A type named by its fully qualified name, with generics and type selectors as in-place lists and
 * a schema; it is also a key-value pair type.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

/**
 * Node TypeReference of the DFL model.
 */
public interface TypeReference extends BasicTypeExpression, KeyValuePairType
{
  String getFullQualifiedName();

  void setFullQualifiedName(String value);

  EList<TypeExpression> getGenerics();

  EList<Expression> getTypeSelectors();

  Schema getSchema();

  void setSchema(Schema value);
}
