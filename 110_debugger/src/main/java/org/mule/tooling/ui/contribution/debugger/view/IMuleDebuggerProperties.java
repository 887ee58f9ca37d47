/*
 * Exposes one ObjectFieldDefinitionComposite for each scope of message properties: invocation,
 * session, inbound, outbound and record.
 */
package org.mule.tooling.ui.contribution.debugger.view;

import org.mule.tooling.ui.contribution.debugger.view.impl.ObjectFieldDefinitionComposite;

public interface IMuleDebuggerProperties {
    ObjectFieldDefinitionComposite getInvocationProperties();

    ObjectFieldDefinitionComposite getSessionProperties();

    ObjectFieldDefinitionComposite getInboundProperties();

    ObjectFieldDefinitionComposite getOutboundProperties();

    ObjectFieldDefinitionComposite getRecordProperties();
}
