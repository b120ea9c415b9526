package com.ti.backplane.internal.datatypes;

/**
 * ITypeSafeLookup is the common key/value lookup interface of TypeSafeArray and TypeSafeList
 */
public interface ITypeSafeLookup {

  public Class<?> getKeyType();

  public Class<?> getValueType();

  /**
   * Key and value types are reported by getKeyType and getValueType.
   */
  public Object getValue(Object key);

  public void setValue(Object key, Object value);
}
