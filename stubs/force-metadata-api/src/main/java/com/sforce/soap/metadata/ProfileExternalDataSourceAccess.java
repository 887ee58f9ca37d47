// Stand-in for outside code: the Salesforce Metadata API binding of ProfileExternalDataSourceAccess.
package com.sforce.soap.metadata;

public class ProfileExternalDataSourceAccess extends Metadata {
}
