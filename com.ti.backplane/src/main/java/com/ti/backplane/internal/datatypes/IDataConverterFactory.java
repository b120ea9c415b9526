package com.ti.backplane.internal.datatypes;

/**
 * Factory that supplies data converters between a source and a destination type.
 */
public interface IDataConverterFactory {

  /**
   * Return a data converter if available of null if no data converter is found for the specified input and output types
   * 
   * @param sourceType
   *          is the type of object that the converter will accept
   * @param desitinationType
   *          is the type of object that the converter will return
   * 
   * @return a converter or null if none available
   */
  public IDataConverter getConverter(Class<?> sourceType, Class<?> desitinationType);
}
