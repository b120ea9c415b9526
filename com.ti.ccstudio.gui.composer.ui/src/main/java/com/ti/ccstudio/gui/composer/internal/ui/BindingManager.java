package com.ti.ccstudio.gui.composer.internal.ui;

import com.ti.ccstudio.lerm.base.IRegContextExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the widget bindings of each html page in a json file beside it. Parsed files are cached by
 * File and edited in memory, then written back on every change.
 */
public class BindingManager {
	
	public static BindingManager INSTANCE = new BindingManager();

	private static final String KEY__WIDGET_BINDINGS = "widgetBindings";
	private static final String KEY__WIDGET_ID = "widgetId";
	private static final String KEY__WIDGET_PROPERTY = "propertyName";
	private static final String KEY__SERVER_BIND_NAME = "serverBindName";
	private static final String KEY__OPTIONS = "options";

	/**
	 * Once a file is loaded, its cached object is used from then on. Later edits to the file on
	 * disk are not read until its entry is removed.
	 */
	private Map<File, JSONObject> jsonFileCache = new HashMap<File, JSONObject>();
	private final String UPDATE_TRIGGER_BINDING_PROP = "updateTrigger";
	private final String UPDATE_TRIGGER_BINDING = "$refresh_id";
	private final String SCALAR_LINE_GRAPH = "gc.dijit.ScalarLineGraph";

	private BindingManager() {

	}

	/**
	 * This function binds the given property of the widget whose id is
	 * widgetId. It does this by storing the given information into a json file
	 * that has a name that matches the given htmlFile. The options may hold
	 * the serverBindName of the binding.
	 * 
	 * @param htmlFile
	 * @param widgetId
	 * @param widgetType
	 * @param widgetProperty
	 * @param jsonOptionsString
	 */
	public void bindProperty(String htmlFile, String widgetId, String widgetType, String widgetProperty, String jsonOptionsString) {
		File jsonFile = getJSONFileFromHTMLFile(htmlFile);
		JSONObject widgetBindingJson;
		try {
			widgetBindingJson = getJSONObject(jsonFile);
			// A null options string is treated as empty options.
			JSONObject optionsJson = jsonOptionsString != null?new JSONObject(jsonOptionsString): new JSONObject();
			setWidgetBinding(widgetBindingJson, widgetId, widgetProperty, optionsJson);
			
			// Workaround: also bind an update trigger for the scalar line graph
			if (SCALAR_LINE_GRAPH.equals(widgetType)) {
				JSONObject myOption = new JSONObject();
				myOption.put("dataType", "String");
				myOption.put("serverBindName", UPDATE_TRIGGER_BINDING);
				setWidgetBinding(widgetBindingJson, widgetId, UPDATE_TRIGGER_BINDING_PROP , myOption);	
			}
			saveJSONObject(jsonFile, widgetBindingJson);
			
		} catch (JSONException e) {
			GUIComposerUIPlugin.log(e);
		}

	}
	
	/**
	 * This function removes the binding information for the selected html file
	 * and the given widgetId for the selected property
	 * 
	 * @param htmlFile
	 * @param widgetId
	 * @param widgetType
	 * @param widgetProperty
	 * @param jsonOptionsString
	 */
	public void unbindProperty(String htmlFile, String widgetId, String widgetType, String widgetProperty, String jsonOptionsString) {
		File jsonFile = getJSONFileFromHTMLFile(htmlFile);
		JSONObject widgetBindingJson;
		try {
			widgetBindingJson = getJSONObject(jsonFile);
			JSONObject optionsJson = jsonOptionsString != null?new JSONObject(jsonOptionsString): new JSONObject();
			unsetWidgetBinding(widgetBindingJson, widgetId, widgetProperty, optionsJson);
			saveJSONObject(jsonFile, widgetBindingJson);
		} catch (JSONException e) {
			GUIComposerUIPlugin.log(e);
		}

	}
	
	/**
	 * Returns the binding json string for the given html file or null if it could not be read
	 * 
	 * @param htmlFile
	 * @return
	 */
	public String getBindingJsonString(String htmlFile){
		try {
			File jsonFile = getJSONFileFromHTMLFile(htmlFile);
			return getJSONObject(jsonFile).toString();
		} catch (JSONException e) {
			GUIComposerUIPlugin.log(e);
			return null;
		}
		
	}

	/**
	 * Returns the value of a binding of the given widgetId and exported
	 * property. Returns an empty string if no binding is found.
	 * 
	 * @param htmlFile
	 * @param widgetId
	 * @param widgetProperty
	 * @return
	 */
	public String getPropertyBinding(String htmlFile, String widgetId, String widgetProperty)  {
		// An empty string is returned both when no binding exists and when reading fails.
		String value="";
		JSONObject widgetBindingJson;
		try {
			File jsonFile = getJSONFileFromHTMLFile(htmlFile);
			widgetBindingJson = getJSONObject(jsonFile);
			value = getWidgetPropertyValue(widgetBindingJson, widgetId, widgetProperty);
		} catch (JSONException e) {
			GUIComposerUIPlugin.log(e);
		}
		
		return value;
	}

	/**
	 * Creates a binding json file based on the given html file path.
	 * 
	 * @param htmlFile
	 * @return True if binding created, false if failed.
	 */
	public boolean createBindingFile(String htmlFile) {
		File jsonFile = getJSONFileFromHTMLFile(htmlFile);
		JSONObject json;
		try {
			// Writes a fresh file with an empty widgetBindings array, replacing any existing file.
			json = new JSONObject();
			JSONArray array = new JSONArray();
			json.put(KEY__WIDGET_BINDINGS, array);
			if (!saveJSONObject(jsonFile, json)) {
				return false;
			}
		} catch (Exception e) {
			GUIComposerUIPlugin.log(e);
			return false;
		}
		return true;
	}

	/**
	 * Deletes the binding file. This is done by finding the corresponding json
	 * file to the given file and deleting it.
	 * 
	 * @param htmlFile
	 * @return False if no json file could be determined.
	 */
	public boolean deleteBindingFile(String htmlFile) {
		File jsonFile = getJSONFileFromHTMLFile(htmlFile);
		if (jsonFile != null) {
			jsonFileCache.remove(jsonFile);
			jsonFile.delete();
			return true;
		}
		
		return false;
	}

	public boolean deleteAllBindingFromProject(String project) {
		IPath projFolder = MaqettaLoader.getMaqettaWorkspacePath().append(project);
		// The keys are copied to an array first so entries can be removed during the loop without
		// a ConcurrentModificationException.
		for (Object key : jsonFileCache.keySet().toArray()) {
			File file = (File)key;
			if(projFolder.isPrefixOf(new Path(file.getPath()))) {
				jsonFileCache.remove(key);
				file.delete();
			}
		}
		// also the binding files of the project's pages that were never loaded
		for (File html : VersionUtil.getFiles(projFolder.toFile(), null, Collections.singleton("html"))) {
			new Path(html.getPath()).removeFileExtension().addFileExtension("json").toFile().delete();
		}
		return true;
	}

	/**
	 * Removes all bindings of the widget with the given widgetId in the
	 * given htmlFile.
	 * 
	 * @param htmlFile
	 * @param widgetId
	 */
	public void removeAllWidgetBindings(String htmlFile, String widgetId) {
		File jsonFile = getJSONFileFromHTMLFile(htmlFile);
		JSONObject widgetBindingJson;
		try {
			widgetBindingJson = getJSONObject(jsonFile);
			removeWidgetBindings(widgetBindingJson, widgetId);
			saveJSONObject(jsonFile, widgetBindingJson);
		} catch (JSONException e) {
			GUIComposerUIPlugin.log(e);
		}

	}
	
	/**
	 * Rebase all existing binding points referring to oldWidgetId to newWidgetId
	 * 
	 * @param htmlFile
	 * @param newWidgetId
	 * @param oldWidgetId
	 */
	public void rebaseAllWidgetBindings(String htmlFile, String newWidgetId, String oldWidgetId) {
		File jsonFile = getJSONFileFromHTMLFile(htmlFile);
		JSONObject widgetBindingJson;
		try {
			widgetBindingJson = getJSONObject(jsonFile);
			JSONArray widgetBindings = widgetBindingJson.getJSONArray(KEY__WIDGET_BINDINGS);
			// Every binding of the old id is renamed, whatever its property. Ids are compared
			// exactly.
			for (int i = 0; i < widgetBindings.length(); i++) {
				JSONObject widgetBinding = widgetBindings.getJSONObject(i);
				String id = widgetBinding.getString(KEY__WIDGET_ID);
				if (oldWidgetId.equals(id)) {
					widgetBinding.put(KEY__WIDGET_ID, newWidgetId);
				}
			}
			saveJSONObject(jsonFile, widgetBindingJson);
		} catch (JSONException e) {
			GUIComposerUIPlugin.log(e);
		}
	}
	
	/**
	 * Returns the server bind name of the first entry matching both the id and the property.
	 * Entries that are not objects are skipped, and a missing name comes back as "".
	 */
	private String getWidgetPropertyValue(JSONObject json, String widgetId, String widgetProperty) throws JSONException {
		JSONArray widgetsJSON = json.getJSONArray(KEY__WIDGET_BINDINGS);

		if(widgetsJSON!=null) {
			int length = widgetsJSON.length();
			for ( int i = 0; i < length; i++ ) {
					Object object = widgetsJSON.get(i);
				if (object instanceof JSONObject) {
					String id = ((JSONObject) object).optString(KEY__WIDGET_ID);
					String property = ((JSONObject) object).optString(KEY__WIDGET_PROPERTY);
					if (widgetId.equals(id) && widgetProperty.equals(property)) {
						return ((JSONObject) object).optString(KEY__SERVER_BIND_NAME);
					}
				}
			}
			
			return "";
		}
		
		return "";
		
	}

	/**
	 * Each binding is keyed by the pair of widget id and property. A match is updated in place,
	 * otherwise a new entry is appended. The serverBindName moves from options to the entry's top
	 * level, and the remaining options replace the entry's old ones. For example, options
	 * {"serverBindName":"x","dataType":"Long"} give the entry serverBindName "x" and options
	 * {"dataType":"Long"}. The passed options object is changed.
	 */
	private void setWidgetBinding(JSONObject json, String widgetId, String widgetProperty, JSONObject options) throws JSONException {
		JSONArray widgetsJSON = json.getJSONArray(KEY__WIDGET_BINDINGS);

		// If bindings already exist overwrites it
		int index = 0;
		JSONObject widgetJSON = null;
		for (index = 0; index <widgetsJSON.length(); index++) {
				Object object = widgetsJSON.get(index);
			if (object instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) object;
				if (widgetId.equals(jsonObj.get(KEY__WIDGET_ID)) && widgetProperty.equals(jsonObj.get(KEY__WIDGET_PROPERTY))) {
					widgetJSON = jsonObj;
					break;
				}
			}
		}

		if (widgetJSON == null) {
			widgetJSON = new JSONObject();
			index = widgetsJSON.length();
		}
		widgetJSON.put(KEY__WIDGET_ID, widgetId);
		widgetJSON.put(KEY__WIDGET_PROPERTY, widgetProperty);
		String serverBindName;
		try {
			// getString throws when the key is absent. In that case the entry keeps any
			// serverBindName it already had.
			serverBindName = options.getString(KEY__SERVER_BIND_NAME);
			if (serverBindName != null) {
				widgetJSON.put(KEY__SERVER_BIND_NAME, serverBindName);
				options.remove(KEY__SERVER_BIND_NAME);
			}
		} catch (JSONException e) {
			// Do nothing
		}
		widgetJSON.put(KEY__OPTIONS, options);
		widgetsJSON.put(index, widgetJSON);
	}

	private void removeWidgetBindings(JSONObject json, String widgetId) throws JSONException {
		JSONArray widgetsJSON = json.getJSONArray(KEY__WIDGET_BINDINGS);

		if(widgetsJSON!=null) {
			int index = 0;
			// The index advances only when nothing was removed, because removal shifts the later
			// elements down by one.
			while(index<widgetsJSON.length()) {
					Object object = widgetsJSON.get(index);
				if (object instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) object;
					if (widgetId.equals(jsonObj.get(KEY__WIDGET_ID))) {
						widgetsJSON.remove(index); 
						continue;
					}
				}
				index++;
			}
		}
		
	}

	/**
	 * Only the first entry matching both the id and the property is changed. A serverBindName key
	 * in the options clears the entry's bind name, and each other key named in the options is
	 * removed from the stored options. The entry is dropped when neither a bind name nor any
	 * option remains.
	 */
	private void unsetWidgetBinding(JSONObject json, String widgetId, String widgetProperty, JSONObject options) throws JSONException {
		JSONArray widgetsJSON = json.getJSONArray(KEY__WIDGET_BINDINGS);

		if(widgetsJSON!=null) {
			int length = widgetsJSON.length();
			for ( int i = 0; i < length; i++ ) {
					Object object = widgetsJSON.get(i);
				if (object instanceof JSONObject) {
					JSONObject jsonObj = (JSONObject) object;
					if (widgetId.equals(jsonObj.get(KEY__WIDGET_ID)) && widgetProperty.equals(jsonObj.get(KEY__WIDGET_PROPERTY))) {
						Object serverBindName;
						try {
							serverBindName = options.get(KEY__SERVER_BIND_NAME);
							if (serverBindName != null) {
								jsonObj.remove(KEY__SERVER_BIND_NAME);
								options.remove(KEY__SERVER_BIND_NAME);
							}
						} catch (JSONException e) {
							// Do nothing
						}
						JSONObject existingOptions = jsonObj.getJSONObject(KEY__OPTIONS);
						if(existingOptions != null) {
							removeElements(existingOptions, options);
						}
						if (!jsonObj.has(KEY__SERVER_BIND_NAME) && existingOptions.length() == 0) {
							widgetsJSON.remove(i);
						}
						return;
					}
				}
			}
		}
	}
	
	private void removeElements(JSONObject baseObj, JSONObject removeObj) {
		Iterator<?> keys = removeObj.keys();
		while (keys.hasNext()) {
			Object obj = keys.next();
			// Only key names are used, and the values in removeObj are ignored.
			baseObj.remove(obj.toString());
		}
	}

	/**
	 * A missing, unreadable or unparsable file yields a new object with an empty widgetBindings
	 * array, and that object is cached. Lines are joined without separators.
	 */
	private JSONObject getJSONObject (File jsonFile) throws JSONException {
		JSONObject json = jsonFileCache.get(jsonFile);
		if (json != null) {
			return json;
		}
			
		if(jsonFile != null && jsonFile.exists()) {
			try (BufferedReader reader = new BufferedReader (new  FileReader(jsonFile))) {
				
				//Get the text file
				StringBuffer buffer = new StringBuffer();
				String line = reader.readLine();
				while(line!=null) {
					buffer.append(line);
					line = reader.readLine();
				}
				reader.close();
				json = new JSONObject(buffer.toString());
				
			} catch (Exception e) {
				GUIComposerUIPlugin.log(e);
			} 
		}
		
		if (json == null) {
			//Create initial json object
			json = new JSONObject();
			JSONArray array = new JSONArray();
			json.put(KEY__WIDGET_BINDINGS, array);
		}
		jsonFileCache.put(jsonFile, json);
		return json;
	}
	
	/**
	 * Returns true without writing anything when jsonFile is null.
	 */
	private boolean saveJSONObject(File jsonFile, JSONObject json) {
		if ( jsonFile!=null) {
				// written beside the file and then moved over it, so a failed write leaves the previous bindings
				File newFile = new File(jsonFile.getPath() + ".new");
				try (FileWriter writer = new FileWriter(newFile)) {
				    json.write(writer);
				    writer.close();
				    // REPLACE_EXISTING is needed because the target file usually exists already.
				    Files.move(newFile.toPath(), jsonFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception e) {
					newFile.delete();
					GUIComposerUIPlugin.log(e);
					return false;
				}
		}
		return true;
	}
	
	private File getJSONFileFromHTMLFile(String htmlFile) {
		// For example "proj/pages/app.html" maps to "proj/pages/app.json" under the Maqetta
		// workspace path.
		String filename = new Path(htmlFile).removeFileExtension().addFileExtension("json").lastSegment();
        IPath folder = MaqettaLoader.getMaqettaWorkspacePath().append(htmlFile).removeLastSegments(1);
        return folder.append(filename).toFile();
	}
	
	/**
	 * Returns the expression text of the first element of a tree selection. A DSF expression is
	 * tried first, then a register context, then a watch expression, and null is returned
	 * otherwise.
	 */
	private String getActiveSelection() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ISelection selection = window.getSelectionService().getSelection();
		if (selection instanceof TreeSelection) {
			Object element = ((TreeSelection)selection).getFirstElement();
			if (element instanceof IAdaptable) {
				IAdaptable adapter = (IAdaptable)element;
				IExpressions.IExpressionDMContext exprDmc = adapter.getAdapter(IExpressions.IExpressionDMContext.class);
				if (exprDmc != null) {
					return exprDmc.getExpression();
				}
				IRegContextExt regDmc = adapter.getAdapter(IRegContextExt.class);
				if (regDmc != null) {
					return regDmc.getExpression();
				}
			}
			if (element instanceof IWatchExpression) {
				return ((IWatchExpression)element).getExpressionText();
			}
		}
		return null;
	}

}
