/*
 * Immutable type reference that can only be made through its builder, since the constructor is
 * private. The builder starts with a default module, no key and collection false, so
 * builder().build() yields an unset ref, which the event and output enrichers use as their
 * starting values.
 */
package org.mule.tooling.client.metadata.enricher;

/**
 * A reference to a metadata type, identified by module and key.
 *
 * <p>A {@code null} key represents an "unset" reference and {@link #isNull()} returns {@code true}.
 */
public class MetadataTypeRef {

    private String  module;
    private String  key;
    private boolean collection;

    private MetadataTypeRef(String module, String key, boolean collection) {
        this.module     = module;
        this.key        = key;
        this.collection = collection;
    }

    public String getModule()         { return module; }
    public String getKey()            { return key; }
    public boolean isCollection()     { return collection; }

    /**
     * Only the key matters: module and collection flag are ignored, so a collection ref without a
     * key is still unset.
     */
    public boolean isNull() { return key == null; }

    public static MetadataTypeRefBuilder builder() {
        return new MetadataTypeRefBuilder();
    }

    public static final class MetadataTypeRefBuilder {

        /**
         * This default module is kept unless withModule is called before build.
         */
        private String  module     = "#Custom Type#";
        private String  key;
        private boolean collection;

        public MetadataTypeRefBuilder withModule(String module) {
            this.module = module;
            return this;
        }

        public MetadataTypeRefBuilder withKey(String key) {
            this.key = key;
            return this;
        }

        public MetadataTypeRefBuilder withCollection(boolean isCollection) {
            this.collection = isCollection;
            return this;
        }

        /**
         * Same effect as withCollection(true); there is no shorthand for clearing the flag.
         */
        public MetadataTypeRefBuilder asCollection() {
            this.collection = true;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current fields, so one builder can
         * produce several refs and later setter calls don't alter refs already built.
         */
        public MetadataTypeRef build() {
            return new MetadataTypeRef(module, key, collection);
        }
    }
}
