// Stand-in for outside code: the Salesforce Metadata API binding of SiteDotCom.
package com.sforce.soap.metadata;

public class SiteDotCom extends Metadata {
}
