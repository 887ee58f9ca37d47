// Stand-in for outside code: the Salesforce Metadata API binding of NetworkEmailTmplAllowlist.
package com.sforce.soap.metadata;

public class NetworkEmailTmplAllowlist extends Metadata {
}
