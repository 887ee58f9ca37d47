// Stand-in for outside code: the Salesforce Metadata API binding of BotBlockVersion.
package com.sforce.soap.metadata;

public class BotBlockVersion extends Metadata {
}
