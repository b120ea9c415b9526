package com.ti.backplane.internal.datatypes;

/**
 * Type safe array wrapper
 * 
 * @param V
 *          The value type of elements in the array
 */
public class TypeSafeArray<V> implements ITypeSafeLookup {
  private V[] array;
  private Class<V> type;

  public TypeSafeArray(V[] array, Class<V> type) {
    this.array = array;
    this.type = type;
  }

  public Class<Integer> getKeyType() {
    return Integer.class;
  }

  public Class<V> getValueType() {
    return type;
  }

  /**
   * Only Number keys are used, truncated by intValue, so a key of 2.9 reads index 2; any other key
   * type returns null.
   */
  public V getValue(Object key) {
    if (key instanceof Number)
      return array[((Number) key).intValue()];
    return null;
  }

  /**
   * Non-Number keys are ignored without error, and the value is cast to V without a check.
   */
  public void setValue(Object key, Object value) {
    if (key instanceof Number)
      array[((Number) key).intValue()] = (V) value;
  }
}
