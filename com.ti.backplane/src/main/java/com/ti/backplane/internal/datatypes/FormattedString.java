package com.ti.backplane.internal.datatypes;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;
import com.ti.backplane.internal.dataconversion.DataConverter;

import java.util.Formatter;
import java.util.HashMap;
import java.util.IllegalFormatException;

/**
 * This class provides support functions for representing a numeric value as a formated string and converting it back to a
 * numeric value.
 */
public class FormattedString implements Comparable<FormattedString>, IDataConverterFactory {
  /**
   * Caches shared by all instances: from-string converters keyed by destination type, to-string
   * converters keyed by format.
   */
  private static HashMap<Class<?>, IDataConverter> fromStringconverters;
  private static HashMap<String, IDataConverter> toStringConverters;
  private String value;
  private String fmt;

  /**
   * This class is used to convert numeric types to a formatted string representation
   */
  private class NumberToFormattedStringConverter implements IDataConverter {

    private String fmt;

    private NumberToFormattedStringConverter(String fmt) {
      this.fmt = fmt;
    }

    public Object convert(Object source, IStatus[] status) {
      try {
        return tryConvert(source, status);
      } catch (IllegalFormatException e) {

        // Try converting the source value to a Long or Double and try again

        if (source instanceof Number) {
          // Retries as long, then as double: "%d" on Double 2.7 gives "2", and "%f" on Integer 3
          // gives "3.000000".
          Long l = ((Number) source).longValue();
          try {
            return tryConvert(l, status);
          } catch (IllegalFormatException e2) {
            Double d = ((Number) source).doubleValue();
            try {
              return tryConvert(d, status);
            } catch (IllegalFormatException e3) {
              // do nothing
            }
          }
        }
        // Every attempt failed, including for a non-Number source: the status is set but the plain
        // toString text is still returned.
        status[0] = new ErrorStatus(
          "Formatting exception. Formatting " + fmt + " does not apply to " + source.getClass());
        return source.toString();
      }
    }

    Object tryConvert(Object source, IStatus[] status) {
      Formatter formatter = new Formatter();
      try {
        formatter.format(fmt, source);
        // The result keeps the format, so it can be formatted the same way again.
        return new FormattedString(formatter.toString(), fmt);
      } finally {
        formatter.close();
      }
    }
  }

  /**
   * Convert a formatted string to any other data type using the converter for its String value
   */
  private static class FormattedStringToAnyConverter implements IDataConverter {
    private IDataConverter stringConverter;

    private FormattedStringToAnyConverter(IDataConverter stringConverter) {
      this.stringConverter = stringConverter;
    }

    public Object convert(Object source, IStatus[] status) {
      // Converts by the text, e.g. a FormattedString "0x1F" to Integer uses the String converter
      // on "0x1F".
      return stringConverter.convert(((FormattedString) source).value, status);
    }
  }

  /**
   * {@inheritDoc}
   */
  public int compareTo(FormattedString other) {
    return value.compareTo(other.value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    // Only the text is compared, the format is ignored, which matches hashCode.
    if (obj instanceof FormattedString)
      return value.equals(((FormattedString) obj).value);
    else if (obj instanceof String)
      return value.equals(obj);
    return super.equals(obj);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return value.hashCode();
  }

  /**
   * Returns a converter from a formatted string to the destination type, or from any number to a formatted string
   * using this object's format. Converters are cached once created.
   */
  public IDataConverter getConverter(Class<?> sourceType, Class<?> destinationType) {
    IDataConverter result = null;

    // Wraps the factory's String converter; nothing is cached and null is returned when no such
    // converter exists.
    if (sourceType == FormattedString.class) {
      if (fromStringconverters != null)
        result = fromStringconverters.get(destinationType);
      if (result == null) {
        result = DataConverter.factory.getConverter(String.class, destinationType);
        if (result != null) {
          result = new FormattedStringToAnyConverter(result);
          if (fromStringconverters == null)
            fromStringconverters = new HashMap<Class<?>, IDataConverter>();
          fromStringconverters.put(destinationType, result);
        }
      }
    } else if (destinationType == FormattedString.class) {
      if (toStringConverters != null)
        result = toStringConverters.get(fmt);
      if (result == null) {
        if (toStringConverters == null)
          toStringConverters = new HashMap<String, IDataConverter>();
        result = new NumberToFormattedStringConverter(fmt);
        toStringConverters.put(fmt, result);
      }
    }

    return result;
  }

  /**
   * Create a formatted string. This method does NOT check for consistency between the value and the format.
   */
  public FormattedString(String value, String fmt) {
    this.value = value;
    this.fmt = fmt;
  }

  /**
   * @return the formatted value of the string
   */
  @Override
  public String toString() {
    return value;
  }
}
