/*
 * Converts a key between model and XML form: writing turns null into the text "null" through
 * string concatenation, and reading turns null into an empty string.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.ui.modules.core.widgets.IValueConverter;

public class CXFKeyPersistenceTransformer implements IValueConverter {

	public CXFKeyPersistenceTransformer() {
	}

	@Override
	public String convertModelToXML(String value) {
		return "" + value;
	}

  @Override
  public String convertXMLToModel(String value)
  {
    if (value != null && value.length() > 0)
    {
      return value;
    }
    return "";
  }
}
