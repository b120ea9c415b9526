/*
 * Registers converters from maps, collections and boxed arrays into collection, array, string and
 * ArrayList forms with the shared DataConverter factory. Each converter casts its source to the
 * registered type and ignores the status array, since none of them reports a failure.
 */
package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

class ArrayConversions {

	private static class MapToCollectionConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			// Returns the map's values() view rather than a copy, so later changes to the map show
			// through it.
			return ((Map<?,?>)source).values();
		}
	}

	private static class MapToArrayConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return ((Map<?,?>)source).values().toArray();
		}
	}

	private static class CollectionToArrayConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			return ((Collection<?>)source).toArray();
		}
	}

	private static class CollectionToStringConverter implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			Collection<?> c = (Collection<?>)source;
			// Arrays.toString yields the bracketed, comma-and-space form, e.g. a list of 1 and 2
			// gives "[1, 2]".
			return Arrays.toString(c.toArray());
		}
	}

	private static class ObjectArrayToArrayList<T> implements IDataConverter {
		public Object convert(Object source, IStatus[] status) {
			Object[] input = (Object[])source;
			ArrayList<T> result = new ArrayList<T>(input.length);
			// The cast to T is erased and checks nothing; elements are copied in order, so
			// {"a","b"} gives an ArrayList [a, b].
			for (int i=0; i<input.length; i++) result.add((T)input[i]);
			return result;
		}
	}
	
	/**
	 * Factory lookup matches exact classes, so these entries apply only when the caller passes
	 * Map.class or Collection.class as the source type, not HashMap or ArrayList.
	 */
	static void addAll(DataConverter.Factory factory) {
		factory.addConverter(Map.class, Collection.class, new MapToCollectionConverter());
		factory.addConverter(Map.class, Object[].class, new MapToArrayConverter());
		factory.addConverter(Collection.class, Object[].class, new CollectionToArrayConverter());
		factory.addConverter(Collection.class, String.class, new CollectionToStringConverter());
		factory.addConverter(String[].class, ArrayList.class, new ObjectArrayToArrayList<String>());
		factory.addConverter(Long[].class, ArrayList.class, new ObjectArrayToArrayList<Long>());
		factory.addConverter(Double[].class, ArrayList.class, new ObjectArrayToArrayList<Double>());
		factory.addConverter(Boolean[].class, ArrayList.class, new ObjectArrayToArrayList<Boolean>());
	}
}
