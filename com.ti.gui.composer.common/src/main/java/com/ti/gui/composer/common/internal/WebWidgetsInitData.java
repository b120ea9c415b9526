/*
 * Keeps a widget's unbound options from an initData options map and offers typed reads of them.
 * The constructor copies only the listed option names into one shared map, turning the dataType
 * name into a Java class and turning a blank dataFormat into null. The getters all read that map.
 * The group id falls back to the widget id when only a group order is given.
 */
package com.ti.gui.composer.common.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The widget data from initData we can store.
 */
public class WebWidgetsInitData
{
	// widget options that are kept here instead of being bound
	static final String OPTION_DATA_TYPE = "dataType";
	static final String OPTION_DATA_FORMAT = "dataFormat";
	static final String OPTION_DEFAULT_VALUE = "defaultValue";
	static final String OPTION_DISABLED = "disabled";
	static final String OPTION_GROUP_ID = "groupId";
	static final String OPTION_GROUP_ORDER = "groupOrder";
	static final String OPTION_VALUE = "value";
	static final String OPTION_CONNECT_RESPONSE = "connectResponse";
	static final String[] OPTIONS_WITH_NO_BINDINGS = new String[]{OPTION_DATA_TYPE, OPTION_DATA_FORMAT, OPTION_DEFAULT_VALUE, OPTION_DISABLED, OPTION_GROUP_ID, OPTION_GROUP_ORDER, OPTION_VALUE, OPTION_CONNECT_RESPONSE};

	HashMap<String, Object> data = new HashMap<String, Object>();
	String widgetURI;
	String widgetId;

	/** Constructor for an empty object.
	 */
	WebWidgetsInitData()
	{
		// Seeds dataType so getType returns String.class even when options is null.
		data.put(OPTION_DATA_TYPE, String.class);
	}

	/** Constructor.
	 *  @param options Widget options sent in "initData".
	 */
	WebWidgetsInitData(String widgetURI, Map<String, Object> options, String widgetId)
	{
		this();
		this.widgetURI = widgetURI;
		this.widgetId = widgetId;

		if (options != null)
		{
			for (String s : OPTIONS_WITH_NO_BINDINGS)
			{
				if (s.equals(OPTION_DATA_TYPE))
				{
					Class<?> dataType = String.class;
					Object o = options.get(OPTION_DATA_TYPE);
					// A missing dataType counts as "string". An unknown name such as "float" also
					// stays String.class, and "integer" maps to Long just like "long".
					String lowerCaseName = (o != null ? o.toString().toLowerCase() : "string");
					if ("boolean".equals(lowerCaseName))
						dataType = Boolean.class;
					else if ("double".equals(lowerCaseName))
						dataType = Double.class;
					else if ("long".equals(lowerCaseName))
						dataType = Long.class;
					else if ("integer".equals(lowerCaseName))
						dataType = Long.class;
					else if ("array".equals(lowerCaseName))
						dataType = ArrayList.class;
					data.put(OPTION_DATA_TYPE, dataType);
				}
				else if (options.containsKey(s))
				{
					Object o = options.get(s);
					if (s.equals(OPTION_DATA_FORMAT) && o instanceof String)
					{
						String f = (String) o;
						// A format of only whitespace, such as "  ", is stored as null, which
						// means no format.
						if (f.trim().length() == 0)
							o = null;
					}
					data.put(s, o);
				}
			}
		}
	}

	Class<?> getType()
	{
		return (Class<?>) get(OPTION_DATA_TYPE);
	}

	Object getDefaultValue()
	{
		return get(OPTION_DEFAULT_VALUE);
	}

	private Object get(String key)
	{
		return data.get(key);
	}

	String getDataFormat()
	{
		return (String) get(OPTION_DATA_FORMAT);
	}

	String getGroupId()
	{
		Object o = get(OPTION_GROUP_ID);
		String ret = (o instanceof String ? (String) o : null);
		// If groupOrder is 3 and there is no String groupId, this returns widgetId.
		if ((ret == null) && (getGroupOrder() != null))
			ret = widgetId;	// if grouping is declared in any option, ensure that the grouping widget is part of the group
		return ret;
	}

	Long getGroupOrder()
	{
		Object o = get(OPTION_GROUP_ORDER);
		// longValue truncates, so 2.7 gives 2.
		return (o instanceof Number ? ((Number) o).longValue() : null);
	}

	String getWidURI()
	{
		return widgetURI;
	}

	boolean getConnectResponse()
	{
		Object o = get(OPTION_CONNECT_RESPONSE);
		// A missing or non-Boolean value gives false.
		return (o instanceof Boolean ? ((Boolean) o).booleanValue() : false);
	}

	Object getValue()
	{
		return get(OPTION_VALUE);
	}
}
