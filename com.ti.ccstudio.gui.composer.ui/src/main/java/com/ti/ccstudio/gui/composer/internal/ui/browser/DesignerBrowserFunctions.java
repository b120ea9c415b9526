/*
 * Exposes Java operations to JavaScript running in one designer browser. The constructor registers
 * a set of $TI_ functions, and each checks its argument count and types before delegating to
 * BindingManager, the workbench, the file system, or the IDesignerBrowserCallback that switches
 * between design and preview. A malformed call returns false, an empty string, null or "[]" rather
 * than throwing. Relative paths sent by the page are resolved against the Maqetta workspace path.
 * File monitors are tracked in metaData with at most one entry per file, and their listeners are
 * detached from FileMonitor when the browser starts disposing.
 */
package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserDisposeListener;
import com.ti.browser.ITIBrowserFunction;
import com.ti.ccstudio.gui.composer.internal.ui.BindingManager;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.MaqettaLoader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;

public class DesignerBrowserFunctions {
    private IDesignerBrowserCallback callback;
    /**
     * Holds one entry per monitored file. Register and unregister find an entry by scanning for an
     * equal File, and the dispose listener walks the set to detach every FileMonitor listener.
     */
    Set<FileMonitorMetaData> metaData = new HashSet<>();
    private ITIBrowser browser;

    /**
     * Pairs a monitored File with the listener that calls back into the page. Construction already
     * starts monitoring, so every instance has to reach dispose for monitoring to stop.
     */
    private class FileMonitorMetaData {
        File file;
        FileMonitor.IModifiedListener listener;

        public FileMonitorMetaData(final String function, final String argument, File file) {
            this.file = file;
            this.listener = new FileMonitor.IModifiedListener() {
                @Override
                public void onModified() {
                    // Calls the page's callback with the monitored path as a quoted JS string
                    String escaped = argument.replace("\\", "\\\\").replace("'", "\\'");
                    DesignerBrowserFunctions.this.browser.evaluate(function + "('" + escaped + "')");
                }
            };
            FileMonitor.instance.addListener(this.listener, file);
        }

        /**
         * Only detaches the listener from FileMonitor; the entry stays in metaData unless the
         * caller also removes it.
         */
        void dispose() {
            FileMonitor.instance.removeListener(this.listener);
        }
    }

    /**
     * Registers every hook on the given browser at once, so one instance serves one browser and
     * all its hooks share the same callback and monitor set.
     */
    public DesignerBrowserFunctions(ITIBrowser browser, IDesignerBrowserCallback callback) {
        this.browser = browser;
        this.callback = callback;
        addHook_isInDesignMode();
        addHook_showDesignMode();
        addHook_showPreviewMode();
        addHook_getPropertyBinding();
        addHook_bindProperty();
        addHook_unbindProperty();
        addHook_getBindingJsonString();
        addHook_onWidgetRemoved();
        addHook_onResourceChanged();
        addHook_deleteAllBindingFromProject();
        addHook_getAvailableBindProperties();
        addHook_openJSEditor();
        addHook_appendToFile();
        addHook_registerFileMonitor();
        addHook_unregisterFileMonitor();
        addHook_rebaseWidget();
    }

    private void addHook_showDesignMode() {
        browser.addFunction("$TI_showDesignMode", 0, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 0) {
                    DesignerBrowserFunctions.this.callback.designMode();
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_showPreviewMode() {
        browser.addFunction("$TI_showPreviewMode", 1, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 1) {
                    // The part after the Maqetta workspace prefix identifies the page to preview
                    int index = ((String) arguments[0]).lastIndexOf("/maqetta/user/maqettaUser/ws/workspace");
                    if (index == -1) {
                        return false;
                    }
                    // The +1 skips the slash after the prefix, and lastIndexOf uses the last
                    // occurrence of the prefix. For example, ".../ws/workspace/proj/index.html"
                    // yields info "proj/index.html".
                    int previeIndex = index + "/maqetta/user/maqettaUser/ws/workspace".length() + 1;
                    String info = ((String) arguments[0]).substring(previeIndex);
                    // A null URL returns false before the callback runs, so the view switches only
                    // when the plugin can supply a preview address.
                    String url = GUIComposerUIPlugin.getDefault().getPreviewURL(info);
                    if (url == null) {
                        return false;
                    }
                    DesignerBrowserFunctions.this.callback.previewMode(url);
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_getPropertyBinding() {
        browser.addFunction("$TI_getPropertyBinding", 3, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 3) {
                    // Returns whatever BindingManager produces; a call with the wrong argument
                    // count gets an empty string instead.
                    return BindingManager.INSTANCE.getPropertyBinding((String) arguments[0], (String) arguments[1], (String) arguments[2]);
                }
                return "";
            }
        });
    }

    private void addHook_bindProperty() {
        browser.addFunction("$TI_bindProperty", 5, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 5) {
                    // All five strings are passed to BindingManager in the order received. True
                    // only confirms that the argument count matched.
                    BindingManager.INSTANCE.bindProperty((String) arguments[0], (String) arguments[1], (String) arguments[2], (String) arguments[3], (String) arguments[4]);
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_unbindProperty() {
        browser.addFunction("$TI_unbindProperty", 5, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 5) {
                    BindingManager.INSTANCE.unbindProperty((String) arguments[0], (String) arguments[1], (String) arguments[2], (String) arguments[3], (String) arguments[4]);
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_getBindingJsonString() {
        browser.addFunction("$TI_getBindingJsonString", 1, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                // Unlike the other binding hooks, this one also checks the argument type, and it
                // answers null rather than false or "".
                if (arguments.length == 1 && (arguments[0] instanceof String)) {
                    return BindingManager.INSTANCE.getBindingJsonString((String) arguments[0]);
                }
                return null;
            }
        });
    }

    private void addHook_onWidgetRemoved() {
        browser.addFunction("$TI_onWidgetRemoved", 2, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 2) {
                    BindingManager.INSTANCE.removeAllWidgetBindings((String) arguments[0], (String) arguments[1]);
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_onResourceChanged() {
        browser.addFunction("$TI_onResourceChanged", 2, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 2) {
                    String resource = (String) arguments[0];
                    // The extension test ignores case, so proj/Main.HTML qualifies, while
                    // proj/main.js returns false before the change type is even read.
                    if (!"html".equalsIgnoreCase(new Path(resource).getFileExtension())) {
                        return false;
                    }
                    String type = (String) arguments[1];
                    // Only "deleted" and "created" touch binding files; "renamed" and any other
                    // type return false.
                    if ("deleted".equals(type)) {
                        return BindingManager.INSTANCE.deleteBindingFile(resource);
                    }
                    if ("created".equals(type)) {
                        return BindingManager.INSTANCE.createBindingFile(resource);
                    }
                    if ("renamed".equals(type)) {
                        return false;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    private void addHook_deleteAllBindingFromProject() {
        browser.addFunction("$TI_deleteAllBindingFromProject", 1, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 1) {
                    String project = (String) arguments[0];
                    // Stops a null or empty project name before it reaches
                    // deleteAllBindingFromProject.
                    if (project == null || project.isEmpty()) {
                        return false;
                    }
                    return BindingManager.INSTANCE.deleteAllBindingFromProject(project);
                }
                return false;
            }
        });
    }

    private void addHook_isInDesignMode() {
        this.browser.addFunction("$TI_isInDesignMode", 0, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                // Answers true for any arguments.
                return true;
            }
        });
    }

    private void addHook_getAvailableBindProperties() {
        browser.addFunction("$TI_getAvailableBindProperties", 1, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                // A missing or non-string widget type yields "[]", an empty JSON array, so the
                // page can parse the result in either case.
                if (arguments == null || arguments.length <= 0 || !(arguments[0] instanceof String)) {
                    return "[]";
                }
                String widgetType = (String) arguments[0];
                return BFGetAvailableBindProperties.get(widgetType);
            }
        });
    }

    private void addHook_appendToFile() {
        this.browser.addFunction("$TI_appendToFile", 2, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 2) {
                    IPath path = new Path((String) arguments[0]);
                    // A relative path such as proj/log.txt is appended to the Maqetta workspace
                    // path; an absolute path is used as given.
                    if (!path.isAbsolute()) {
                        path = MaqettaLoader.getMaqettaWorkspacePath().append(path);
                    }
                    String text = (String) arguments[1];
                    IWorkbench workbench = PlatformUI.getWorkbench();
                    IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
                    // Save any dirty editor on the target file before appending to it
                    for (IWorkbenchWindow window : workbenchWindows) {
                        IWorkbenchPage page = window.getActivePage();
                        IEditorPart[] dirtyEditors = page.getDirtyEditors();
                        for (IEditorPart part : dirtyEditors) {
                            IEditorInput editorInput = part.getEditorInput();
                            if (editorInput instanceof IURIEditorInput) {
                                URI uri = ((IURIEditorInput) editorInput).getURI();
                                IPath editorPath = new Path(uri.getPath());
                                // Only editors whose URI path equals the target are saved, so
                                // their unsaved buffer reaches disk first. Otherwise a later save
                                // from that editor would write its buffer back without the
                                // appended text.
                                if (path.equals(editorPath)) {
                                    part.doSave(new NullProgressMonitor());
                                }
                            }
                        }
                    }
                    File file = path.toFile();
                    // FileWriter opened with true appends rather than truncates. Any I/O error is
                    // logged and reported to the page as false.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
                        writer.append(text);
                        writer.close();
                        return true;
                    } catch (Exception e) {
                        GUIComposerUIPlugin.log(e);
                        return false;
                    }
                }
                return false;
            }
        });
    }

    private void addHook_openJSEditor() {
        this.browser.addFunction("$TI_openJSEditor", 2, new ITIBrowserFunction() {
            @Override
            public Object execute(final Object[] arguments) {
                // Accepts a path alone or a path plus a line number. A non-string path returns
                // false without touching the workbench.
                if ((arguments.length == 2 || arguments.length == 1) && (arguments[0] instanceof String)) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            IPath path = new Path((String) arguments[0]);
                            if (!path.isAbsolute()) {
                                path = MaqettaLoader.getMaqettaWorkspacePath().append(path);
                            }
                            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                            IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
                            // Only an existing regular file is opened; a directory or a missing
                            // path does nothing, yet the hook still returns true.
                            if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
                                try {
                                    IEditorPart editorPart = IDE.openEditorOnFileStore(page, fileStore);
                                    if (arguments.length == 2 && (arguments[1] instanceof Double)) {
                                        // Temporary marker used only to jump to the requested line
                                        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                                        IMarker marker = root.createMarker("org.eclipse.core.resources.textmarker");
                                        try {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("lineNumber", Integer.valueOf(((Double) arguments[1]).intValue()));
                                            map.put("location", path.toOSString());
                                            marker.setAttributes(map);
                                            IGotoMarker gotoMarker = editorPart.getAdapter(IGotoMarker.class);
                                            if (gotoMarker != null) {
                                                gotoMarker.gotoMarker(marker);
                                            }
                                        } finally {
                                            // The finally block deletes the marker even when
                                            // setting attributes or jumping fails, so no marker is
                                            // left behind in the workspace.
                                            marker.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    GUIComposerUIPlugin.log(e);
                                }
                            }
                        }
                    };
                    // syncExec blocks until the runnable finishes, so the open attempt is complete
                    // before true is returned. Errors inside are only logged, so true means the
                    // arguments were accepted, not that the file opened.
                    Display.getCurrent().syncExec(runnable);
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_registerFileMonitor() {
        // When the browser begins disposing, every tracked listener is detached from FileMonitor,
        // so no callback evaluates script in a browser that is going away.
        ITIBrowserDisposeListener disposeListener = new ITIBrowserDisposeListener() {
            @Override
            public void onDisposing() {
                for (FileMonitorMetaData md : DesignerBrowserFunctions.this.metaData) {
                    md.dispose();
                }
            }

            @Override
            public void onDisposed() {
            }
        };
        this.browser.addDisposeListener(disposeListener);
        this.browser.addFunction("$TI_registerFileMonitor", 2, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 2 && (arguments[0] instanceof String) && (arguments[1] instanceof String)) {
                    IPath path = new Path((String) arguments[0]);
                    if (!path.isAbsolute()) {
                        path = MaqettaLoader.getMaqettaWorkspacePath().append(path);
                    }
                    File file = path.toFile();
                    // Registering a file that is already monitored replaces its old listener,
                    // keeping one callback per file. The break right after remove ends the loop,
                    // because continuing to iterate a HashSet after removing from it would throw
                    // ConcurrentModificationException.
                    for (FileMonitorMetaData md : DesignerBrowserFunctions.this.metaData) {
                        if (md.file.equals(file)) {
                            md.dispose();
                            DesignerBrowserFunctions.this.metaData.remove(md);
                            break;
                        }
                    }
                    // The argument order swaps here: arguments[1] is the function name. The
                    // callback receives arguments[0], the path exactly as the page sent it, not
                    // the resolved one.
                    FileMonitorMetaData md = new FileMonitorMetaData((String) arguments[1], (String) arguments[0], file);
                    DesignerBrowserFunctions.this.metaData.add(md);
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_unregisterFileMonitor() {
        this.browser.addFunction("$TI_unregisterFileMonitor", 1, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                if (arguments.length == 1 && (arguments[0] instanceof String)) {
                    IPath path = new Path((String) arguments[0]);
                    if (!path.isAbsolute()) {
                        path = MaqettaLoader.getMaqettaWorkspacePath().append(path);
                    }
                    File file = path.toFile();
                    // Uses the same lookup as registration. A file with no monitor is ignored, and
                    // the call still returns true.
                    for (FileMonitorMetaData md : DesignerBrowserFunctions.this.metaData) {
                        if (md.file.equals(file)) {
                            md.dispose();
                            DesignerBrowserFunctions.this.metaData.remove(md);
                            break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void addHook_rebaseWidget() {
        this.browser.addFunction("$TI_rebaseWidget", 3, new ITIBrowserFunction() {
            @Override
            public Object execute(Object[] arguments) {
                // All three arguments must be strings before BindingManager rebases the widget's
                // bindings.
                if (arguments.length == 3 && (arguments[0] instanceof String) && (arguments[1] instanceof String) && (arguments[2] instanceof String)) {
                    BindingManager.INSTANCE.rebaseAllWidgetBindings((String) arguments[0], (String) arguments[1], (String) arguments[2]);
                    return true;
                }
                return false;
            }
        });
    }
}
