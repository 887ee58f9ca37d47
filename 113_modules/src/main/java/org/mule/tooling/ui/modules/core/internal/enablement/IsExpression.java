/*
 * Enables when the named attribute, once trimmed, begins with the characters "#[". Blank or
 * missing values give false.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

public class IsExpression implements IEnablementHandler {

    private final String attributeName;
    private Pattern pattern;

    public IsExpression(String attributeName) {
        // Because matches() must cover the whole trimmed value, the value has to begin with "#[".
        // By default "." does not match line terminators, so a value with a line break after the
        // prefix fails.
        this.pattern = Pattern.compile("#\\[.*");
        this.attributeName = attributeName;
    }

    @Override
    public boolean getEnabled(PropertyCollectionMap propertyCollections) {
        String attribute = propertyCollections.getProperty(attributeName, "");

        boolean isExpression = StringUtils.isNotBlank(attribute) && pattern.matcher(attribute.trim()).matches();
        return isExpression;
    }

}
