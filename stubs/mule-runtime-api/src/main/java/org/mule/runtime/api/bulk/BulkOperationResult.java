// Stand-in for outside code: org.mule.runtime.api.bulk.BulkOperationResult.
package org.mule.runtime.api.bulk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Outcome of a bulk operation: one item per record, successful when every item is. */
public final class BulkOperationResult<T> {

  private final boolean successful;
  private final List<BulkItem<T>> items;

  private BulkOperationResult(boolean successful, List<BulkItem<T>> items) {
    this.successful = successful;
    this.items = Collections.unmodifiableList(items);
  }

  public static <T> BulkOperationResultBuilder<T> builder() {
    return new BulkOperationResultBuilder<>();
  }

  public boolean isSuccessful() {
    return successful;
  }

  public List<BulkItem<T>> getItems() {
    return items;
  }

  public static final class BulkOperationResultBuilder<T> {

    private final List<BulkItem<T>> items = new ArrayList<>();

    public BulkOperationResultBuilder<T> addItem(BulkItem<T> item) {
      items.add(item);
      return this;
    }

    public BulkOperationResultBuilder<T> addItem(BulkItem.BulkItemBuilder<T> item) {
      return addItem(item.build());
    }

    public BulkOperationResult<T> build() {
      boolean successful = items.stream().allMatch(BulkItem::isSuccessful);
      return new BulkOperationResult<>(successful, items);
    }
  }
}
