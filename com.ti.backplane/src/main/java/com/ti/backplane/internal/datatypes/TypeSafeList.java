package com.ti.backplane.internal.datatypes;

import java.util.List;

/**
 * Type safe list wrapper
 * 
 * @param V
 *          The value type of elements in the list
 */
public class TypeSafeList<V> implements ITypeSafeLookup {
  private List<V> list;
  private Class<V> type;

  public TypeSafeList(List<V> list, Class<V> type) {
    this.list = list;
    this.type = type;
  }

  /**
   * Keys are list indexes, so lookups convert the key to Integer before calling getValue or
   * setValue.
   */
  public Class<Integer> getKeyType() {
    return Integer.class;
  }

  public Class<V> getValueType() {
    return type;
  }

  /**
   * A Number key is truncated by intValue, so 1.5 reads element 1; any other key type returns
   * null.
   */
  public V getValue(Object key) {
    return key instanceof Number ? list.get(((Number) key).intValue()) : null;
  }

  /**
   * List.set replaces an existing element and never grows the list; non-Number keys are ignored.
   */
  public void setValue(Object key, Object value) {
    if (key instanceof Number)
      list.set(((Number) key).intValue(), (V) value);
  }
}
