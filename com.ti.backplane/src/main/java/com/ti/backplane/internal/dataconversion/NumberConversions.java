/*
 * Registers converters among the six boxed number types and to String and Boolean in the shared
 * DataConverter factory. Eight stateless converter instances are shared across all six source
 * types; each reads the source through the Number accessor for its target, so narrowing follows
 * Java's primitive conversion rules and nothing is reported through the status array.
 */
package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;

class NumberConversions {

	private static class NumberToDoubleConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Widening to double is exact for byte, short, int and float; long values above 2^53
			// may round.
			return new Double(((Number)source).doubleValue());
		}
	}

	private static class NumberToFloatConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Double to Float rounds to the nearest float; values beyond float range become
			// infinity.
			return new Float(((Number)source).floatValue());
		}
	}

	private static class NumberToLongConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Narrowing from floating point truncates toward zero: 3.9 gives 3, -3.9 gives -3, and
			// NaN gives 0.
			return new Long(((Number)source).longValue());
		}
	}

	private static class NumberToIntegerConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Narrowing from long keeps the low 32 bits: 3000000000L gives -1294967296.
			return new Integer(((Number)source).intValue());
		}
	}

	private static class NumberToShortConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Keeps the low 16 bits, e.g. 70000 gives 4464 (70000 - 65536).
			return new Short(((Number)source).shortValue());
		}
	}

	private static class NumberToByteConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Keeps the low 8 bits, e.g. 200 gives -56.
			return new Byte(((Number)source).byteValue());
		}
	}

	private static class NumberToBooleanConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Tests the int value, so fractions are cut first: 0.5 gives false, 2.0 gives true.
			return new Boolean(((Number)source).intValue() != 0);
		}
	}

	private static class NumberToStringConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Uses the source type's own toString, so Double 1.0 gives "1.0" and Long 1 gives "1".
			return new String(((Number)source).toString());
		}
	}		
	
	static void addAll(DataConverter.Factory factory) {
		// One instance of each converter serves every source type below, which works because none
		// keeps state.
		NumberToStringConverter numberToString = new NumberToStringConverter();
		NumberToDoubleConverter numberToDouble = new NumberToDoubleConverter();
		NumberToFloatConverter numberToFloat = new NumberToFloatConverter();
		NumberToLongConverter numberToLong = new NumberToLongConverter();
		NumberToIntegerConverter numberToInteger = new NumberToIntegerConverter();
		NumberToShortConverter numberToShort = new NumberToShortConverter();
		NumberToByteConverter numberToByte = new NumberToByteConverter();
		NumberToBooleanConverter numberToBoolean = new NumberToBooleanConverter();
		
		// Each source type also gets an entry to itself, e.g. Double to Double;
		// DataConverter.convert returns the source before lookup in that case, so those entries
		// are reached only through getConverter directly.
		factory.addConverter(Double.class, String.class, numberToString);
		factory.addConverter(Double.class, Double.class, numberToDouble);
		factory.addConverter(Double.class, Float.class, numberToFloat);
		factory.addConverter(Double.class, Long.class, numberToLong);
		factory.addConverter(Double.class, Integer.class, numberToInteger);
		factory.addConverter(Double.class, Short.class, numberToShort);
		factory.addConverter(Double.class, Byte.class, numberToByte);
		factory.addConverter(Double.class, Boolean.class, numberToBoolean);
		
		factory.addConverter(Long.class, String.class, numberToString);
		factory.addConverter(Long.class, Double.class, numberToDouble);
		factory.addConverter(Long.class, Float.class, numberToFloat);
		factory.addConverter(Long.class, Long.class, numberToLong);
		factory.addConverter(Long.class, Integer.class, numberToInteger);
		factory.addConverter(Long.class, Short.class, numberToShort);
		factory.addConverter(Long.class, Byte.class, numberToByte);
		factory.addConverter(Long.class, Boolean.class, numberToBoolean);
		
		factory.addConverter(Float.class, String.class, numberToString);
		factory.addConverter(Float.class, Double.class, numberToDouble);
		factory.addConverter(Float.class, Float.class, numberToFloat);
		factory.addConverter(Float.class, Long.class, numberToLong);
		factory.addConverter(Float.class, Integer.class, numberToInteger);
		factory.addConverter(Float.class, Short.class, numberToShort);
		factory.addConverter(Float.class, Byte.class, numberToByte);
		factory.addConverter(Float.class, Boolean.class, numberToBoolean);
		
		factory.addConverter(Integer.class, String.class, numberToString);
		factory.addConverter(Integer.class, Double.class, numberToDouble);
		factory.addConverter(Integer.class, Float.class, numberToFloat);
		factory.addConverter(Integer.class, Long.class, numberToLong);
		factory.addConverter(Integer.class, Integer.class, numberToInteger);
		factory.addConverter(Integer.class, Short.class, numberToShort);
		factory.addConverter(Integer.class, Byte.class, numberToByte);
		factory.addConverter(Integer.class, Boolean.class, numberToBoolean);
	
		factory.addConverter(Short.class, String.class, numberToString);
		factory.addConverter(Short.class, Double.class, numberToDouble);
		factory.addConverter(Short.class, Float.class, numberToFloat);
		factory.addConverter(Short.class, Long.class, numberToLong);
		factory.addConverter(Short.class, Integer.class, numberToInteger);
		factory.addConverter(Short.class, Short.class, numberToShort);
		factory.addConverter(Short.class, Byte.class, numberToByte);
		factory.addConverter(Short.class, Boolean.class, numberToBoolean);

		// Only these six exact box classes are keys; other Number subclasses such as BigDecimal
		// find no entry here.
		factory.addConverter(Byte.class, String.class, numberToString);
		factory.addConverter(Byte.class, Double.class, numberToDouble);
		factory.addConverter(Byte.class, Float.class, numberToFloat);
		factory.addConverter(Byte.class, Long.class, numberToLong);
		factory.addConverter(Byte.class, Integer.class, numberToInteger);
		factory.addConverter(Byte.class, Short.class, numberToShort);
		factory.addConverter(Byte.class, Byte.class, numberToByte);
		factory.addConverter(Byte.class, Boolean.class, numberToBoolean);
	}
	
}
