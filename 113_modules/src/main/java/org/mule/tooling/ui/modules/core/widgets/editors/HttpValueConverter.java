package org.mule.tooling.ui.modules.core.widgets.editors;

import org.mule.tooling.ui.modules.core.widgets.IValueConverter;

public final class HttpValueConverter implements IValueConverter {

    // The model value 10000 is written to XML as an empty value, and read back the same way
    @Override
    public String convertModelToXML(String stringValue) {
        // A null model value is written as empty, which reads back as "10000".
        if (stringValue == null) {
            return "";
        }
        if (stringValue.equals("10000")) {
            return "";
        }
        return stringValue;
    }

    @Override
    public String convertXMLToModel(String value) {
        // Both null and empty XML values read as "10000", so either one round-trips.
        if (value == null) {
            return "10000";
        }
        if (value.length() == 0) {
            return "10000";
        }
        return value;
    }
}
