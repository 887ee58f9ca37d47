// Stand-in for outside code: the HTTP methods a RAML resource may declare.
package org.tellanor.editor.compatibility.model;

public enum MethodType {
    GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS, TRACE, CONNECT
}
