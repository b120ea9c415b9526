/*
 * Converts a value between two classes with an IDataConverter found by asking the source, then the
 * destination, when either is a converter factory, and last the shared factory built from the
 * Boolean, Number, String and Array sets. Each instance caches the converter for the last class
 * pair, so repeated calls with that pair skip the lookup.
 */
package com.ti.backplane.internal.dataconversion;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.datatypes.IDataConverter;
import com.ti.backplane.internal.datatypes.IDataConverterFactory;

import java.util.HashMap;

public class DataConverter {	
	static class Factory implements IDataConverterFactory {

		/**
		 * Two-level map from source class, then destination class, to converter; created by the
		 * first addConverter call, and a later registration for the same pair replaces the earlier
		 * one.
		 */
		private HashMap<Class<?>,HashMap<Class<?>,IDataConverter>> converters;
		
		private Factory() {	
			BooleanConversions.addAll(this);
			NumberConversions.addAll(this);
			StringConversions.addAll(this);
			ArrayConversions.addAll(this);
		}
		
		public IDataConverter getConverter(Class<?> sourceType, Class<?> destinationType) {
			if (converters == null) return null;
			HashMap<Class<?>,IDataConverter> sourceConverterList = converters.get(sourceType);
			return (sourceConverterList == null) ? null : sourceConverterList.get(destinationType);
		}
		
		public void addConverter(Class<?> sourceType, Class<?> destinationType, IDataConverter converter) {
			if (converters == null) converters = new HashMap<Class<?>, HashMap<Class<?>,IDataConverter>>();
			HashMap<Class<?>,IDataConverter> sourceConverterList = converters.get(sourceType);
			if (sourceConverterList == null) {
				sourceConverterList = new HashMap<Class<?>,IDataConverter>();
				converters.put(sourceType, sourceConverterList);
			}
			sourceConverterList.put(destinationType, converter);
		}		
	}
	
	public static IDataConverterFactory factory = new Factory();
	
	private IDataConverter dataConverter;
	private Class<?> sourceType;
	private Class<?> destinationType;

	public Object convert(Class<?> sourceType, Class<?> destinationType, Object source, Object destination, IStatus[] status) {
		// Identical types and a null source return the input as-is, leaving status untouched.
		if (sourceType == destinationType ||  source == null) return source;			
		
		// The cache is keyed only on the class pair, so a converter found through one call's
		// source or destination factory is reused for later calls with the same classes, whatever
		// objects they pass.
		if (this.sourceType != sourceType || this.destinationType != destinationType) {
			this.sourceType = sourceType;
			this.destinationType = destinationType;
			dataConverter = null;
			// check source first
			if (source instanceof IDataConverterFactory)
				dataConverter = ((IDataConverterFactory)source).getConverter(sourceType,destinationType);
			// if not found, check destination
			if (dataConverter == null 
				&& destination != null 
				&& destination instanceof IDataConverterFactory)
				dataConverter = ((IDataConverterFactory)destination).getConverter(sourceType,destinationType);
			// if not found, fall back to the shared factory
			if (dataConverter == null) {
				dataConverter = factory.getConverter(sourceType, destinationType);
			}
		}

		// With no converter, a String destination falls back to toString; any other destination
		// gets an error in status[0], so status needs at least one slot.
		if (dataConverter == null) {
			if (destinationType.equals(String.class) && source!=null){
				return source.toString();
			} else {
				status[0] = AbstractStatus.createErrorStatus("There is no converter from " + sourceType + " to " + destinationType);
				return null;
			}
		}

		return dataConverter.convert(source, status);
	
	}
}
