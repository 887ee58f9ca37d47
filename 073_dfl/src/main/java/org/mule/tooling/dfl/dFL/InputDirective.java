/*
 * Directive naming an input and giving it a type expression, a MIME type string and options.
 */
package org.mule.tooling.dfl.dFL;

public interface InputDirective extends Directive
{
  String getName();

  void setName(String value);

  TypeExpression getType();

  void setType(TypeExpression value);

  String getMimeType();

  void setMimeType(String value);

  Options getOptions();

  void setOptions(Options value);
}
