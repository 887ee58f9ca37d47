package org.mule.tooling.core.xml.validation;

import org.eclipse.wst.xml.core.internal.validation.XMLValidator;

/**
 * The base of the studio's XML validators (WST's XML validator).
 */
@SuppressWarnings("restriction")
public class MuleXMLValidator extends XMLValidator {

  protected MuleXMLValidator() {
    super();
  }
}
