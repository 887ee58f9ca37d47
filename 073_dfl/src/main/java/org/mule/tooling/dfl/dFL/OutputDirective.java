package org.mule.tooling.dfl.dFL;

/**
 * Unlike InputDirective, carries no name, only a mime type and options.
 */
public interface OutputDirective extends Directive
{
  String getMimeType();

  void setMimeType(String value);

  Options getOptions();

  void setOptions(Options value);
}
