// Stand-in for outside code: the Salesforce Metadata API binding of MobileApplicationDetail.
package com.sforce.soap.metadata;

public class MobileApplicationDetail extends Metadata {
}
