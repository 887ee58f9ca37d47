// Stand-in for outside code: the Salesforce Metadata API binding of ProfileTabVisibility.
package com.sforce.soap.metadata;

public class ProfileTabVisibility extends Metadata {
}
