/*
 * Custom type annotation wrapping one path string set at construction; getName reports the runtime
 * class's simple name.
 */
package org.mule.tooling.metadata.annotations;

public class PathAnnotation implements CustomTypeAnnotation {

    private String path;

    public PathAnnotation(String path) {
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
