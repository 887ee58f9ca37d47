// Stand-in for outside code: org.mule.tooling.client.api.tryit.MessageHistory, with the members its callers use.
package org.mule.tooling.client.api.tryit;

public class MessageHistory {
}
