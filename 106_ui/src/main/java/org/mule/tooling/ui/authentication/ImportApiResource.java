package org.mule.tooling.ui.authentication;

/**
 * An API resource chosen in the platform (Exchange) when an API definition is imported into a new
 * project; the API definition steps are told of it along with the selected file. Nothing in the
 * studio chooses one yet, so the steps receive none.
 */
public class ImportApiResource {
}
