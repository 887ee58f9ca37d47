// Stand-in for outside code: the Salesforce Metadata API binding of BotBlock.
package com.sforce.soap.metadata;

public class BotBlock extends Metadata {
}
