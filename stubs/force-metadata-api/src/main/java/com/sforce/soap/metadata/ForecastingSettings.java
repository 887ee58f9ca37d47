// Stand-in for outside code: the Salesforce Metadata API binding of ForecastingSettings.
package com.sforce.soap.metadata;

public class ForecastingSettings extends Metadata {
}
