package org.mule.tooling.dfl.dFL;

/**
 * Node MetadataInjectionExpression of the DFL model.
 */
public interface MetadataInjectionExpression extends MetadataInjection
{
  MetadataInjection getMetadata();

  void setMetadata(MetadataInjection value);
}
