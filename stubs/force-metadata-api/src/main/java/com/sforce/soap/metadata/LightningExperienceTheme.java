// Stand-in for outside code: the Salesforce Metadata API binding of LightningExperienceTheme.
package com.sforce.soap.metadata;

public class LightningExperienceTheme extends Metadata {
}
