// Stand-in for outside code: the Salesforce Metadata API binding of BrandingSet.
package com.sforce.soap.metadata;

public class BrandingSet extends Metadata {
}
