// Stand-in for outside code: the validation of one RAML document read through a resource loader.
package org.tellanor.editor.compatibility.validation;

import java.util.List;

public interface ValidatorWrapper {

    /**
     * The errors of the document and its includes; empty when it is valid.
     */
    List<ValidationResultWrapper> validate();
}
