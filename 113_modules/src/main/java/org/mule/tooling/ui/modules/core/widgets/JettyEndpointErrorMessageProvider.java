/*
 * Checks that a Jetty endpoint's address and ref attributes are not both set. Both non-empty gives
 * an error, neither gives MESSAGE_OK, and exactly one gives null.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.IMessageProvider;

public class JettyEndpointErrorMessageProvider implements IMessageProvider {

    @Override
    public Message getMessage(PropertyCollectionMap ms) {

        String address = ms.getProperty("address", "");
        String ref = ms.getProperty("ref", "");
        boolean addressFlag = false, endpointRefFlag = false;
        // Collects one entry per non-empty attribute, so the list size counts how many of the two
        // are set.
        List<Boolean> trueFlags = new ArrayList<Boolean>();
        if (address != null && address.length() > 0) {
            addressFlag = true;
            trueFlags.add(addressFlag);
        }

        if (ref != null && ref.length() > 0) {
            endpointRefFlag = true;
            trueFlags.add(endpointRefFlag);
        }

        // Sizes: 2 returns the error, 0 returns MESSAGE_OK, and 1 falls through to the null at the
        // end.
        if (trueFlags.size() > 0) {
            if (trueFlags.size() > 1) {
                return MessageBuilder
                        .newErrorMessage(
                                "Attribute sets [address], [endpoint reference] are mutually exclusive.")
                        .build();
            }
        } else {
            return ValidationConstants.MESSAGE_OK;
        }
        return null;
    }

}
