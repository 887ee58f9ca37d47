// Stand-in for outside code: the Salesforce Metadata API binding of GlobalValueSetTranslation.
package com.sforce.soap.metadata;

public class GlobalValueSetTranslation extends Metadata {
}
