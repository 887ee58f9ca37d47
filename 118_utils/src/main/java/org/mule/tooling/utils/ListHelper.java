/*
 * Static helpers for lists: an index lookup that returns a Guava Optional, and left folds with or
 * without a starting value.
 */
package org.mule.tooling.utils;

import com.google.common.base.Optional;

import java.util.Iterator;
import java.util.List;

public class ListHelper {

  public interface ReduceFunction<T> {
    T apply(T acc, T element);
  }

  public static <T> Optional<T>  get(List<T> list, int index){
    // An index equal to the size, such as 3 on a three-element list, gives absent.
    if(list.size()>index)
      return Optional.of(list.get(index));
    else
      return Optional.absent();
  }

  public static <T> T reduce(Iterable<T> elements, ReduceFunction<T> fn){
    Iterator<T> iterator = elements.iterator();

    // Empty input returns null; otherwise the first element seeds the fold.
    T acc = null;
    if (iterator.hasNext()) {
      acc = iterator.next();
    }

    while (iterator.hasNext()) {
      acc=fn.apply(acc, iterator.next());
    }
    return acc;
  }

  public static <T> T reduce(Iterable<T> elements, T zero, ReduceFunction<T> fn){
    // Empty input returns zero unchanged.
    T acc = zero;
    Iterator<T> iterator = elements.iterator();
    while(iterator.hasNext()) {
      acc=fn.apply(acc, iterator.next());
    }
    return acc;
  }

}
