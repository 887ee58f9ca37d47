// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetExternalDataSourceAccess.
package com.sforce.soap.metadata;

public class PermissionSetExternalDataSourceAccess extends Metadata {
}
