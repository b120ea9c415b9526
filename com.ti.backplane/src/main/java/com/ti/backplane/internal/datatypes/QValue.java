package com.ti.backplane.internal.datatypes;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.dataconversion.DataConverter;

import java.util.HashMap;

/**
 * This class provides support functions for representing a numeric value as a Q value and converting it back to a
 * numeric value.
 */
public class QValue implements Comparable<QValue>, IDataConverterFactory {
  /**
   * Shared by every QValue and created on first use, keyed by destination type.
   */
  private static HashMap<Class<?>, IDataConverter> fromQValueConverters;
  /**
   * Keyed by q, so each scaling factor gets one converter that all instances reuse.
   */
  private static HashMap<Integer, IDataConverter> toQValueConverters;
  private double value;
  private int q;

  /**
   * This class is used to convert numeric types to Q value representation
   */
  private class NumberToQValueConverter implements IDataConverter {

    private int q;

    private NumberToQValueConverter(int q) {
      this.q = q;
    }

    public Object convert(Object source, IStatus[] status) {
      QValue result = new QValue();
      // q must be stored first, because setValue divides by the q already held.
      result.setQ(q);
      // longValue drops any fraction, e.g. 2.9 becomes a raw count of 2; with q = 4, a source of
      // 50 gives 3.125.
      result.setValue(((Number) source).longValue());
      return result;
    }
  }

  /**
   * Convert q values to a Double value and then convert it to any output value.
   */
  private static class QValueToAnyConverter implements IDataConverter {
    private IDataConverter doubleConverter;

    private QValueToAnyConverter(IDataConverter doubleConverter) {
      this.doubleConverter = doubleConverter;
    }

    public Object convert(Object source, IStatus[] status) {
      // Goes through Double, so any destination that has a Double converter also works for QValue.
      return doubleConverter.convert(new Double(((QValue) source).value), status);
    }
  }

  public int compareTo(QValue qValue) {
    // Only the scaled value is compared, not q: raw 32 at q = 4 and raw 4 at q = 1 are both 2.0
    // and compare equal.
    return value < qValue.value ? -1 : value > qValue.value ? 1 : 0;
  }

  @Override
  public boolean equals(Object obj) {
    // A QValue also equals any Number with the same double value, e.g. Integer 2 equals a QValue
    // of 2.0.
    if (obj instanceof QValue) {
      if (value == ((QValue) obj).value)
        return true;
      else
        return false;
    } else if (obj instanceof Number) {
      if (value == ((Number) obj).doubleValue())
        return true;
      else
        return false;
    }
    // Any other type falls back to identity.
    return super.equals(obj);
  }

  public void setQ(int q) {
    this.q = q;
  }

  /**
   * @return the Q value of the value object. The actual value of this object = Q value * 2^(-Q)
   */
  public int getQ() {
    return q;
  }

  /**
   * @return the actual value of this Q value
   */
  double getValue() {
    return value;
  }

  /**
   * Set the value of the Q value object. This method sets the value of not including the Q scaling factor, E.g. if the
   * Q value = 4 and the supplied value is 0x32 then the actual value = 0x32 * 2^-4 = 3.125
   */
  void setValue(long value) {
    // The shift count is taken mod 64, so q = 64 divides by 1. Changing q afterwards does not
    // rescale the stored value.
    this.value = (double) value / (1L << q);
  }

  /**
   * Returns a converter from a Q value to the destination type, or from any number to a Q value using this object's
   * Q scaling factor. Converters are cached once created.
   */
  public IDataConverter getConverter(Class<?> sourceType, Class<?> destinationType) {
    IDataConverter result = null;

    if (sourceType == QValue.class) {
      if (fromQValueConverters != null)
        result = fromQValueConverters.get(destinationType);
      if (result == null) {
        // When this is null, nothing is cached and the lookup is retried on the next call.
        result = DataConverter.factory.getConverter(Double.class, destinationType);
        if (result != null) {
          result = new QValueToAnyConverter(result);
          if (fromQValueConverters == null)
            fromQValueConverters = new HashMap<Class<?>, IDataConverter>();
          fromQValueConverters.put(destinationType, result);
        }
      }
    } else if (destinationType == QValue.class) {
      if (toQValueConverters != null)
        result = toQValueConverters.get(q);
      if (result == null) {
        if (toQValueConverters == null)
          toQValueConverters = new HashMap<Integer, IDataConverter>();
        result = new NumberToQValueConverter(q);
        toQValueConverters.put(new Integer(q), result);
      }
    }

    // Null when neither type is QValue or when no Double converter exists.
    return result;
  }

  /**
   * @return the String representation of the Q value
   */
  @Override
  public String toString() {
    return Double.toString(value);
  }
}
