/*
 * create asks the host's CacheStorageFactory for a storage keyed by the tooling application id and
 * wraps it in CacheStorageMap; the cache folder URL and the cache type map are not passed on.
 * CacheStorageMap deserializes the stored byte arrays on each read and serializes each written
 * value into a byte array before storing it. Map methods it does not override, such as size,
 * keySet and values, go through entrySet, which lists the storage's keys anew on each call.
 */
package org.mule.tooling.client.bootstrap.internal.wrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.mule.tooling.client.api.cache.CacheStorage;
import org.mule.tooling.client.api.cache.CacheStorageFactory;
import org.mule.tooling.client.api.cache.CacheStorageSerializer;
import org.mule.tooling.client.internal.cache.CacheStorageMapWrapperFactory;
import org.mule.tooling.client.internal.metadata.MetadataCacheStorageMapWrapperFactory;

/**
 * Gives the tooling client a map over the storage that the host's factory creates for each tooling artifact. Values
 * come from the client's class loader, so they are kept in the storage as bytes written by the serializer and read back
 * by it.
 */
public class DefaultCacheStorageMapWrapperFactory implements CacheStorageMapWrapperFactory, MetadataCacheStorageMapWrapperFactory {

  private final CacheStorageFactory cacheStorageFactory;
  private final CacheStorageSerializer cacheStorageSerializer;

  public DefaultCacheStorageMapWrapperFactory(CacheStorageFactory cacheStorageFactory,
                                              CacheStorageSerializer cacheStorageSerializer) {
    Objects.requireNonNull(cacheStorageFactory, "cacheStorageFactory cannot be null");
    Objects.requireNonNull(cacheStorageSerializer, "cacheStorageSerializer cannot be null");
    this.cacheStorageFactory = cacheStorageFactory;
    this.cacheStorageSerializer = cacheStorageSerializer;
  }

  @Override
  public Map<String, Object> create(String toolingApplicationId, URL applicationCacheFolder,
                                    Map<String, String> cacheTypeToPersistenceTypeMap) {
    // Each call asks the factory for a storage; whether two calls with the same id share data is
    // up to the factory.
    return new CacheStorageMap(cacheStorageFactory.createStorage(toolingApplicationId));
  }

  private class CacheStorageMap extends AbstractMap<String, Object> {

    private final CacheStorage storage;

    private CacheStorageMap(CacheStorage storage) {
      this.storage = storage;
    }

    @Override
    public Object get(Object key) {
      // A missing key gives null, so get cannot tell a missing key from a stored value that
      // deserializes to null. Stored values are taken to be the byte arrays that put wrote.
      return storage.get((String) key).map(value -> read((byte[]) value)).orElse(null);
    }

    @Override
    public boolean containsKey(Object key) {
      // Checks presence only, without deserializing the stored bytes.
      return storage.get((String) key).isPresent();
    }

    @Override
    public Object put(String key, Object value) {
      // The old value is read, and so deserialized, before it is overwritten, so that it can be
      // returned as the Map contract asks.
      Object previous = get(key);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The serializer writes into memory first; the storage receives the finished byte array.
      cacheStorageSerializer.serialize(bytes, value);
      storage.put(key, bytes.toByteArray());
      return previous;
    }

    @Override
    public Object remove(Object key) {
      Object previous = get(key);
      storage.remove((String) key);
      return previous;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
      return new AbstractSet<Entry<String, Object>>() {

        @Override
        public Iterator<Entry<String, Object>> iterator() {
          // The key list is taken when the iterator is made; each value is deserialized only when
          // next reaches its key.
          Iterator<String> keys = storage.getAllKeys().iterator();
          return new Iterator<Entry<String, Object>>() {

            private String current;

            @Override
            public boolean hasNext() {
              return keys.hasNext();
            }

            @Override
            public Entry<String, Object> next() {
              current = keys.next();
              // Entries are immutable, so setValue throws UnsupportedOperationException and writes
              // must go through put.
              return new SimpleImmutableEntry<>(current, CacheStorageMap.this.get(current));
            }

            @Override
            public void remove() {
              // Removes from the storage the key last returned by next.
              storage.remove(current);
            }
          };
        }

        @Override
        public int size() {
          // Counts the keys held in the storage at the moment of the call.
          return storage.getAllKeys().size();
        }
      };
    }

    private Object read(byte[] value) {
      return cacheStorageSerializer.deserialize(new ByteArrayInputStream(value));
    }
  }
}
