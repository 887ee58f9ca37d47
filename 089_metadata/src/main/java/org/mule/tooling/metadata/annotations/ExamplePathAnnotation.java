/*
 * Custom type annotation holding a single path string fixed at construction; getName reports the
 * runtime class's simple name.
 */
package org.mule.tooling.metadata.annotations;

public class ExamplePathAnnotation implements CustomTypeAnnotation {

    private String path;

    public ExamplePathAnnotation(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
