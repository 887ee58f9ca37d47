// Stand-in for outside code: the Salesforce Metadata API binding of ConversationVendorInfo.
package com.sforce.soap.metadata;

public class ConversationVendorInfo extends Metadata {
}
