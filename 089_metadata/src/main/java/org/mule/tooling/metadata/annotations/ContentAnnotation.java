package org.mule.tooling.metadata.annotations;

/**
 * Attaches to a type the text it was written from (its schema, example or script), returned as given.
 */
public class ContentAnnotation implements CustomTypeAnnotation {

    private String content;

    public ContentAnnotation(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
}
