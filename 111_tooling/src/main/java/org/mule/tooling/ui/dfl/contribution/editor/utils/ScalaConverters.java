/*
 * Converts a Scala Option to a java.util.Optional; a defined Option that holds null becomes an
 * empty Optional because ofNullable is used.
 */
package org.mule.tooling.ui.dfl.contribution.editor.utils;

import java.util.Optional;

import scala.Option;

public class ScalaConverters {

    public static <T> Optional<T> asJava(Option<T> mayBeValue) {
        if (mayBeValue.isDefined()) {
            return Optional.ofNullable(mayBeValue.get());
        } else {
            return Optional.empty();
        }
    }

}
