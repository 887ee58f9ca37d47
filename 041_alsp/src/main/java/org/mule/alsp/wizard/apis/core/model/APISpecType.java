package org.mule.alsp.wizard.apis.core.model;

/**
 * The language of an API specification.
 */
public enum APISpecType {
  RAML,
  OPENAPI
}
