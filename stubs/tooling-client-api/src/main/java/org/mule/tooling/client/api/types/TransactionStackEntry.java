// Stand-in for outside code: org.mule.tooling.client.api.types.TransactionStackEntry, with the members its callers use.
package org.mule.tooling.client.api.types;

public class TransactionStackEntry {
}
