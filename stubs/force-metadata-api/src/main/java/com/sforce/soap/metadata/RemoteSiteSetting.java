// Stand-in for outside code: the Salesforce Metadata API binding of RemoteSiteSetting.
package com.sforce.soap.metadata;

public class RemoteSiteSetting extends Metadata {
}
