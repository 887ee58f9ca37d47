package org.mule.extension.salesforce.internal.service.transport.transformer;

/**
 * Describes an entity in charge of transforming a given element into another object.
 * 
 * @param <E> The type of the element to be transformed.
 * @param <R> The type of the result object.
 */
public interface Transformer<E, R> {

  /**
   * Transforms a given element into another object.
   * 
   * @param element The element to be transformed.
   * @return The result of the transformation.
   */
  R transform(E element);
}
