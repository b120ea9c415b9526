package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

/**
 * Returns the bind-property JSON text for a widget type, reading it once from the plugin bundle
 * and caching it per type.
 */
class BFGetAvailableBindProperties {

	final static String SET_WIDGET = "widget";
	final static String SET_PROP = "prop";
	final static String NO_PROPERTIES = "[]";

	static class Entry
	{
		String text;

		Entry()
		{
			text = NO_PROPERTIES;
		}

		Entry(String text)
		{
			this.text = text;
		}
	}

	static HashMap<String,Entry> map=  new HashMap<String,Entry>();

	/**
	 * Failures are cached too: a type whose file is missing or unreadable maps to [] for the life
	 * of the class, and later calls do not read it again.
	 */
	static String get(String widgetType)
	{
		Entry e = map.get(widgetType);
		if(e==null) {
			e=read(widgetType);
			map.put(widgetType,e);
		}

		return map.get(widgetType).text;
	}

	static Entry read(String widgetType)
	{
		FileInputStream fstream = null;
		try {
			Bundle bundle = GUIComposerUIPlugin.getDefault().getBundle();

			// For widget type button this looks for
			// MaqettaProjectSettingFiles/properties.button.json inside the bundle.
			URL url = bundle.getEntry("MaqettaProjectSettingFiles/properties."+
					widgetType + ".json");

			if(url==null)
				return new Entry(); //no file

			// Converted to a file URL so the entry can be opened as a plain File; an entry that
			// does not resolve to an existing file yields the empty entry.
			url = FileLocator.toFileURL(url);
			File file = new File(url.getFile());
			if(!file.exists())
				return new Entry(); //no file

			fstream = new FileInputStream(file);

			// Get the object of DataInputStream
	    	DataInputStream in = new DataInputStream(fstream);
    	    BufferedReader br = new BufferedReader(new InputStreamReader(in));
    	    		
      	  	String strLine;

      	  	StringBuffer all= new StringBuffer();

      	    //Read File Line By Line
      	    while ((strLine = br.readLine()) != null)   {
      	    	// Each line is followed by a newline, so the text ends with one even when the file
      	    	// does not.
      	    	all.append(strLine);
      	    	all.append("\n");
      	    }
      	  	
      	  	in.close();
      	  	return new Entry(all.toString());
      	  	
        }catch (Exception e) {
        	//just don't load it, use the NO_PROPERTIES entry
		} finally {
			try {
				if (fstream != null) fstream.close();
			} catch (IOException e) {
				// closed already, or not loaded as above
			}
		}
		
		return new Entry();
	}
}
