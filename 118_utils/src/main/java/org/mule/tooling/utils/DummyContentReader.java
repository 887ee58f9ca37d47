/*
 * An IContentReader that returns a fixed string; the private constructor makes withContent the
 * only way to build one.
 */
package org.mule.tooling.utils;

public class DummyContentReader implements IContentReader {

    private final String content;

    public static DummyContentReader withContent(String content) {
        return new DummyContentReader(content);
    }

    private DummyContentReader(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }
}
