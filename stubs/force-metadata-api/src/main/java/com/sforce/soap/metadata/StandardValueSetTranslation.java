// Stand-in for outside code: the Salesforce Metadata API binding of StandardValueSetTranslation.
package com.sforce.soap.metadata;

public class StandardValueSetTranslation extends Metadata {
}
