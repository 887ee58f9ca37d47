package org.mule.alsp.wizard.apis.core.template;

/**
 * A "pseudo" APITemplate which is empty.
 */
public final class EmptyAPITemplate extends APITemplate {

    public EmptyAPITemplate() {
        // The empty string passes the null check. Writing it creates an empty file or clears an
        // existing one.
        super("");
    }
}
