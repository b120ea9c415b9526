/*
 * Reads a key=value text file once, in the constructor, into a map, then offers lookups and
 * helpers that check a value as a path, boolean or integer. Problems are reported through
 * ErrorReporter instead of being thrown.
 */
package com.ti.backplane.internal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

// This class allows reading config file (key=value lines)
public class OptionsFileReader {
	// map to hold file content
	HashMap<String, String> lines = new HashMap<String, String>();
	
	public OptionsFileReader (String path) {
		FileReader fr = null;
		try {
			fr = new FileReader(path);
		} catch (FileNotFoundException e) {
			ErrorReporter.report("Cannot open file " + path + " for reading.");
			// A missing file leaves the map empty, so every get returns null.
			return;
		}
		BufferedReader textReader = new BufferedReader(fr);
		String line = null;
		do {
			try {
				line = textReader.readLine();
			} catch (IOException e) {
				ErrorReporter.report("Cannot read file " + path + ".");
				// A read error stops parsing but keeps the entries already read.
				break;
			}
			if (line != null) {
				line = line.trim();
				// ignore comments
				if (line.startsWith("#")) {
					// In a do-while loop, continue jumps to the loop condition, which still holds
					// because line is not null here.
					continue;
				}
				// Splits at the first '=' only and does not trim around it: "a = b=c" stores key
				// "a " with value " b=c". Lines without '=' are skipped, and a repeated key keeps
				// its last value.
				int pos = line.indexOf("=");
				if (pos != -1) {
					String prop = line.substring(0, pos);
					String value = line.substring(pos + 1);
					lines.put(prop, value);
				}
			}
		} while (line != null);
		try {
			fr.close();
		} catch (IOException e1) {
		}
	}
	
	// get the value of a property
	public String get(String propName) {
		return lines.get(propName);
	}
	
	// get the number of properties in the property map
	public int getNumLines() {
		return lines.size();
	}
	
	// property utilities
	
	// check if file/folder exists. This call handles missing values by itself
	public boolean checkFile(String propValue, String propName, boolean file) {
		if (propValue == null || propValue.length() == 0) {
			ErrorReporter.report(propName + " not specified.");
			return false;
		}

		File f = new File(propValue);
		if (!f.exists()) {
			ErrorReporter.report(propValue + " does not exits.");
			return false;
		}
		if (file && !f.isFile()) {
			ErrorReporter.report(propValue + " is not a file.");
			return false;
		}
		if (!file && !f.isDirectory()) {
			ErrorReporter.report(propValue + " is not a folder.");
			return false;
		}
		return true;
	}

	// get boolean property
	public boolean getBoolean(String propValue, String propName, boolean defaltValue) {
		if (propValue == null || propValue.length() == 0) {
			ErrorReporter.report(propName + " not specified.");
			return defaltValue;
		}
			
		// Matching ignores case, so "TRUE" is accepted; any other text is reported and yields the
		// default.
		if (propValue.equalsIgnoreCase("true")) {
			return true;
		}
		if (propValue.equalsIgnoreCase("false")) {
			return false;
		}
		ErrorReporter.report(propName + " expected 'true' or 'false' only.");
		return defaltValue;
	}

	// get int property
	public Integer getInt(String propValue, String propName) {
		if (propValue == null || propValue.length() == 0) {
			ErrorReporter.report(propName + " not specified.");
			return null;
		}

		Integer ret = null;
		try {
			// Parses a signed decimal int; a value outside the int range also fails here and gives
			// null.
			ret = new Integer(propValue);
		} catch (NumberFormatException e) {
			ErrorReporter.report(propName + " is not an integer.");
		}
		return ret;
	}

	public String getIndexedProp(String base, int index) {
		String indexText = new Integer(index).toString();
		// An indexed key is the base, an underscore and the index: base "port" with index 2 looks
		// up "port_2".
		return lines.get(base + "_" + indexText);
	}
}
