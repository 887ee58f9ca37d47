/*
 * Builds an error message that names what a JDBC endpoint still lacks, based on its property map.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.meta.IMessageProvider;

public class JDBCEndpointErrorMessageProvider implements IMessageProvider {

    @Override
    public Message getMessage(PropertyCollectionMap ms) {

        String message = "Please configure a connector and a query";
        // The checks run in order, and every path returns an error. With connector-ref="db" and no
        // queryKey, the message asks for a query. With both ref and queryKey set it still asks for
        // a query, because the ref check comes first.
        if (ms.getProperty("ref", "").length() > 0) {
            message = "Please configure a query";
        } else if (ms.getProperty("connector-ref", "").length() > 0) {
            message = "Please configure a query";
        } else if (ms.getProperty("queryKey", "").length() > 0) {
            message = "Please configure a connector";
        }

        return MessageBuilder.newErrorMessage(message).build();
    }
}
