/*
 * Registers converters from String to Boolean, each boxed number type and ArrayList in the shared
 * DataConverter factory. Integer-type parsers honour "0x", "0b" and "0o" prefixes through getRadix
 * and stripRadixPrefix; every parser reports failure by putting an ErrorStatus in status[0] and
 * returning null.
 */
package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;

import java.util.ArrayList;

class StringConversions {

	static class StringToBooleanConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			String s = (String)source;
			// Matching is exact and case-sensitive, so "True" or " true" is rejected.
			if (s.equals("true")) return Boolean.TRUE;
			if (s.equals("false")) return Boolean.FALSE;
			status[0] = new ErrorStatus("true or false values expected.");
			return null;
		}
	}

	static class StringToDoubleConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			try {
				return Double.parseDouble((String)source);
			} catch (NumberFormatException e) {
				status[0] = new ErrorStatus(e.getMessage());
			}
			return null;
		}
	}

	static class StringToFloatConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			try {
				return Float.parseFloat((String)source);
			} catch (NumberFormatException e) {
				status[0] = new ErrorStatus(e.getMessage());
			}
			return null;
		}
	}

	static class StringToLongConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			try {
				// e.g. "0x1F" is parsed as "1F" in radix 16, giving 31; "12.7" has its fraction
				// dropped and gives 12.
				return Long.parseLong(stripRadixPrefix((String)source), getRadix((String)source));
			} catch (NumberFormatException e) {
				status[0] = new ErrorStatus(e.getMessage());
			}
			return null;
		}
	}

	static class StringToIntegerConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			try {
				return Integer.parseInt(stripRadixPrefix((String)source), getRadix((String)source));
			} catch (NumberFormatException e) {
				// Unlike the other parsers, this one reports its own message naming the input
				// rather than the exception's.
				status[0] = new ErrorStatus("Cannot convert '" + source + "' to an integer.");
			}
			return null;
		}
	}

	static class StringToShortConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			try {
				return Short.parseShort(stripRadixPrefix((String)source), getRadix((String)source));
			} catch (NumberFormatException e) {
				status[0] = new ErrorStatus(e.getMessage());
			}
			return null;
		}
	}

	static class StringToByteConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			try {
				return Byte.parseByte(stripRadixPrefix((String)source), getRadix((String)source));
			} catch (NumberFormatException e) {
				status[0] = new ErrorStatus(e.getMessage());
			}
			return null;
		}
	}
	
	static class StringToArrayListConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			String s = (String)source;
			if (!s.startsWith("[")) {
				status[0] = new ErrorStatus("Collections values start with \"[.");
				return null;
			}
			if (!s.endsWith("]")) {
				status[0] = new ErrorStatus("Collections values end with \"].");
				return null;
			}
			s = s.substring(1, s.length() - 1);
			// One '.' anywhere makes every element a Double, e.g. "[1, 2.5]" gives [1.0, 2.5];
			// otherwise elements are Longs and may use radix prefixes, e.g. "[0x10, 3]" gives [16,
			// 3].
			boolean allLong = !s.contains(".");
			ArrayList<Number> l = new ArrayList<Number>();
			// A blank interior such as "[]" or "[ ]" yields an empty list instead of splitting
			// into one empty element that would fail to parse.
			String[] values = s.trim().isEmpty() ? new String[0] : s.split(",");
			try {
				for (String v : values) {
					v = v.trim();
					Number n = null;
					if (allLong) {
						n = Long.parseLong(stripRadixPrefix(v), getRadix(v));
					} else {
						n = Double.parseDouble(v);
					}
					l.add(n);
				}
			} catch (NumberFormatException e) {
				// One bad element discards the whole list.
				status[0] = new ErrorStatus(e.getMessage());
				return null;
			}
			return l;
		}
	}
	
	static void addAll(DataConverter.Factory factory) {
		factory.addConverter(String.class, Boolean.class, new StringToBooleanConverter());
		factory.addConverter(String.class, Double.class, new StringToDoubleConverter());
		factory.addConverter(String.class, Float.class, new StringToFloatConverter());
		factory.addConverter(String.class, Long.class, new StringToLongConverter());
		factory.addConverter(String.class, Integer.class, new StringToIntegerConverter());
		factory.addConverter(String.class, Short.class, new StringToShortConverter());
		factory.addConverter(String.class, Byte.class, new StringToByteConverter());
		factory.addConverter(String.class, ArrayList.class, new StringToArrayListConverter());
	}

	/**
	 * Returns 2, 16 or 8 for a leading '0' followed by 'b', 'x' or 'o' in either case and at least
	 * one more character, e.g. "0B11" gives 2; anything else, including "0x" alone, gives 10.
	 */
	private static int getRadix(String source) {
		int radix = 10;
		if (source.startsWith("0")) {
			if (source.length() > 2) {
				char digit = source.charAt(1);
				if (Character.isLetter(digit)) {
					digit = Character.toLowerCase(digit);
					switch (digit) {
					case 'b':
						radix = 2; break;
					case 'x':
						radix = 16; break;
					case 'o':	
						radix = 8; break;
					}
				}
			}
		}
		return radix;
	}
	
	private static String stripRadixPrefix(String source) {
		// Drops two characters when the text is longer than two, starts with '0' and has a letter
		// second, e.g. "0x1F" becomes "1F"; otherwise text from the first '.' on is cut, e.g.
		// "7.9" becomes "7".
		if (source.length() > 1 && source.startsWith("0") && source.length() > 2 && Character.isLetter(source.charAt(1))) {
			source = source.substring(2);
		} else {
			int dot = source.indexOf('.');
			if (dot >= 0) source = source.substring(0, dot);
		}
		return source;
	}
}
