// Stand-in for outside code: the Salesforce Metadata API binding of UiFormatSpecificationSet.
package com.sforce.soap.metadata;

public class UiFormatSpecificationSet extends Metadata {
}
