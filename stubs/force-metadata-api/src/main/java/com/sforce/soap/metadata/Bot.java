// Stand-in for outside code: the Salesforce Metadata API binding of Bot.
package com.sforce.soap.metadata;

public class Bot extends Metadata {
}
