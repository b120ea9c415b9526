/*
 * Publishes the list of known device and board names, narrowed by a regular expression from a
 * bound filter value. A change to the filter re-runs the filtering, and the constructor runs it
 * once up front. The full list is fetched from the debug server once and then shared by all
 * instances.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.debug.engine.scripting.DebugServer;
import com.ti.debug.engine.scripting.TargetConfigurationGenerator;

import java.util.ArrayList;

public class DSTargetDevicesBind extends DSBaseValueBind {
    AbstractBindDependent fParentBinds;
    
    /**
     * Cache shared by all instances; it stays null until a lookup succeeds.
     */
    static String[] allDevices;

    DSTargetDevicesBind(ProgramModelBase model) {
        super(model);
        IBindValue dep1 = (IBindValue)model.getBinding(ProgramModelBase.DS_TARGET_DEVICE_FILTER);
        
        fParentBinds = new AbstractBindDependent(new IBindValue[] {dep1}) {
            @Override
            public void onStatusChanged(int index, IStatus status) {
                onDependantChanged();
            }

            @Override
            public void onValueChanged(int index, IFinished callback) {
                onDependantChanged();
                if(callback!=null) {
                    callback.done(null);
                }
            }
        };
        
        onDependantChanged();
    }

    void onDependantChanged() {
        // The filter bind must hold a String or null for this cast.
        String filter = (String) fParentBinds.fBinds[0].getValue();
        
        String[] allList = getAll();
        ArrayList<String> filteredList = new ArrayList<>();
        
        for(String elem : allList) {
            // A null filter keeps every name; otherwise the whole name must match, as with
            // String.matches.
            if(filter != null) {
                if (!elem.matches(filter)) {
                    continue;
                }                
            }
            filteredList.add(elem);           
        }
        
        setValue(filteredList, null);
    }
    
    static String[] getAll () {
        // A failed lookup returns an empty array without caching it, so the next call asks the
        // server again.
        if(allDevices==null) {
            try {
                ScriptingEnvironment env = ScriptingEnvironment.instance();
                DebugServer debugServer = (DebugServer) env.getServer("DebugServer.1");
                TargetConfigurationGenerator tcg = debugServer.createTargetConfigurationGenerator();

                allDevices = tcg.getCombinedDeviceBoardsList();
            } catch (Throwable t) {
                return new String[0];
            }
        }
        return allDevices;
    }
}
