/*
 * Registers converters from Boolean to String and to each boxed numeric type in the shared
 * DataConverter factory, mapping true to 1 and false to 0 in the target type. None of them can
 * fail, so the status array is never written.
 */
package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;

class BooleanConversions {

	private static class BooleanToDoubleConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// true gives 1.0 and false 0.0; the same 1/0 mapping is repeated below for each
			// narrower type, with explicit casts for short and byte.
			return new Double(((Boolean)source).booleanValue() ? 1.0 : 0.0);
		}
	}

	private static class BooleanToFloatConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return new Float(((Boolean)source).booleanValue() ? 1.0f : 0.0f);
		}
	}

	private static class BooleanToLongConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return new Long(((Boolean)source).booleanValue() ? 1 : 0);
		}
	}

	private static class BooleanToIntegerConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return new Integer(((Boolean)source).booleanValue() ? 1 : 0);
		}
	}

	private static class BooleanToShortConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return new Short((short)(((Boolean)source).booleanValue() ? 1 : 0));
		}
	}

	private static class BooleanToByteConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return new Byte((byte)(((Boolean)source).booleanValue() ? 1 : 0));
		}
	}

	private static class BooleanToStringConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Produces exactly "true" or "false", the only two strings StringToBooleanConverter
			// accepts, so a Boolean survives a round trip through String.
			return new String(((Boolean)source).booleanValue() ? "true" : "false");
		}
	}

	/**
	 * No Boolean to Boolean entry is needed because DataConverter.convert returns the source
	 * unchanged when source and destination types are equal.
	 */
	static void addAll(DataConverter.Factory factory) {
		factory.addConverter(Boolean.class, String.class, new BooleanToStringConverter());
		factory.addConverter(Boolean.class, Double.class, new BooleanToDoubleConverter());
		factory.addConverter(Boolean.class, Float.class, new BooleanToFloatConverter());
		factory.addConverter(Boolean.class, Long.class, new BooleanToLongConverter());
		factory.addConverter(Boolean.class, Integer.class, new BooleanToIntegerConverter());
		factory.addConverter(Boolean.class, Short.class, new BooleanToShortConverter());
		factory.addConverter(Boolean.class, Byte.class, new BooleanToByteConverter());
	}
}
