// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingObjectListUnselectedSettings.
package com.sforce.soap.metadata;

public class ForecastingObjectListUnselectedSettings extends Metadata {
}
