// Stand-in for outside code: the Salesforce Metadata API binding of QuoteSettings.
package com.sforce.soap.metadata;

public class QuoteSettings extends Metadata {
}
