/*
 * Directive describing output through a type expression, a MIME type string, a data format string
 * and options.
 */
package org.mule.tooling.dfl.dFL;

public interface OutputDirective extends Directive
{
  TypeExpression getType();

  void setType(TypeExpression value);

  String getMimeType();

  void setMimeType(String value);

  String getDataFormat();

  void setDataFormat(String value);

  Options getOptions();

  void setOptions(Options value);
}
