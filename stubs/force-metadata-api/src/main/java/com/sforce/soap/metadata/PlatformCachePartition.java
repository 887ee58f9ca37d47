// Stand-in for outside code: the Salesforce Metadata API binding of PlatformCachePartition.
package com.sforce.soap.metadata;

public class PlatformCachePartition extends Metadata {
}
