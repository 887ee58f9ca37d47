// Stand-in for outside code: the Salesforce Metadata API binding of DataCategory.
package com.sforce.soap.metadata;

public class DataCategory extends Metadata {
}
