/*
 * Stock bind for multi-line text that cuts a new String value down to its last N lines, where N is
 * read from a separate buffer-size bind on every set.
 */
package com.ti.backplane.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// this implements multi-line bind. 
// it gurantees that number of lines in bind value will not exceed buffer size binding
public class DefaultMultilineBind extends StockBind {
	public static String LINE_DELIMITER = "<#@sep@#>";
	
	private IBindValue bufferSizeBinding;

	public DefaultMultilineBind(AbstractBindFactory model, Object initialValue, Class<?> defaultType, String globalName, IBindValue bufferSizeBinding) {
		super(model, initialValue, defaultType, globalName);
		if (globalName != null) {
			// When a global name is given, an existing shared value under that name takes
			// precedence over initialValue.
			Object initValue = SharedBindValues.getInstance().getValue(globalName);
			if (initValue != null) {
				fCachedValue = initValue;
			}
		}

		this.bufferSizeBinding = bufferSizeBinding;
	}
	
	private String convertLinesToString(List<String> strings) {
		String result = "";
		for (String line : strings) {
			result += line;
		}		
		
		return result;
	}
	
	public void setValue(Object value, IFinished callback) {
		List<String> newStrings = new ArrayList<String>();
		if (value instanceof String) {
			// modify string so we can use return char as our separator
			String newString = ((String)value).replaceAll("\n", "\n" + LINE_DELIMITER);
			newStrings.addAll(Arrays.asList(newString.split(LINE_DELIMITER)));
		}
		// The buffer-size bind must hold an Integer.
		int bufferSize = (Integer)bufferSizeBinding.getValue();

		if (newStrings.size() > bufferSize) {
			while (newStrings.size() > bufferSize) {
				newStrings.remove(0);
			}
			super.setValue(convertLinesToString(newStrings), callback);
		} else 
			super.setValue(value, callback);
	}
}
