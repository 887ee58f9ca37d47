// Stand-in for outside code: the Salesforce Metadata API binding of BotVersion.
package com.sforce.soap.metadata;

public class BotVersion extends Metadata {
}
