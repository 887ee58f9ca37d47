// Stand-in for outside code: the Salesforce Metadata API binding of WaveTemplateBundle.
package com.sforce.soap.metadata;

public class WaveTemplateBundle extends Metadata {
}
