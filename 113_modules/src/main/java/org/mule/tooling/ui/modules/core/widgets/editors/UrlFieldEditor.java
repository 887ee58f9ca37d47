package org.mule.tooling.ui.modules.core.widgets.editors;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.widgets.Composite;

public class UrlFieldEditor extends org.eclipse.jface.preference.StringFieldEditor {

  private static final String ERROR_MSG = "You must type a valid ";
  private static final Object URL_PREFIX = "http://";

  public UrlFieldEditor(String name, String labelText, Composite parent) {
    super(name, labelText, parent);
  }

  @Override
  protected boolean doCheckState() {
    String urlLabel = getLabelText();
    String urlValue = getStringValue();
    if (urlValue.isEmpty()) {
      setErrorMessage("The " + urlLabel + " URL cannot be empty");
      return false;
    }
    // URL_PREFIX is declared as Object, but equals still compares the String contents, so a value
    // holding only the scheme is rejected here before parsing is tried.
    if (urlValue.equals(URL_PREFIX)) {
      setErrorMessage(ERROR_MSG + urlLabel);
      return false;
    }
    try {
      new URL(urlValue);
      return true;
    } catch (MalformedURLException e) {
      setErrorMessage(ERROR_MSG + urlLabel);
      return false;
    }
  }
}
