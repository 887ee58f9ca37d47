// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingTypeObjectListSettings.
package com.sforce.soap.metadata;

public class ForecastingTypeObjectListSettings extends Metadata {
}
