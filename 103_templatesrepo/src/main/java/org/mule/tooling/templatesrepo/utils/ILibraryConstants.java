/*
 * Shared string constants: perspective ids for templates, examples, APIs, WSDLs and connectors,
 * query-argument prefixes that include the trailing equals sign, and the paths of the bundled
 * no-connection HTML page and its stylesheet folder.
 */
package org.mule.tooling.templatesrepo.utils;

public class ILibraryConstants {

    public static final String TEMPLATE_PERSPECTIVE_ID = "template";
    public static final String EXAMPLE_PERSPECTIVE_ID = "example";
    public static final String API_PERSPECTIVE_ID = "api";
    public static final String WSDL_PERSPECTIVE_ID = "wsdl";
    public static final String CONNECTOR_PERSPECTIVE_ID = "connector";
    public static final String TYPES_ARGUMENT_ID = "types=";
    public static final String SEARCH_ARGUMENT_ID = "searchTerm=";

    public static final String HTML_ROOT_DIRECTORY = "html";
    public static final String NO_CONNECTION_DIR_NAME = "NoConnection";
    /**
     * Resolves to html/NoConnection.html, while the stylesheet folder below resolves to
     * html/NoConnection.
     */
    public static final String NO_CONNECTION_FILE_PATH = HTML_ROOT_DIRECTORY + "/" + NO_CONNECTION_DIR_NAME + ".html";
    public static final String NO_CONNECTION_STYLE_SHEET_DIR = HTML_ROOT_DIRECTORY + "/" + NO_CONNECTION_DIR_NAME;

}
