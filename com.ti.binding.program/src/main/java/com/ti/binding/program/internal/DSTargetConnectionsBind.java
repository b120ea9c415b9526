/*
 * Publishes as its value the list of target connections available for the device named by one
 * bound value, narrowed by a regular expression taken from another bound value. Any value or
 * status change in either source re-runs the lookup and the filter. The constructor also runs it
 * once, so the value is set from the start.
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

public class DSTargetConnectionsBind extends DSBaseValueBind {
    AbstractBindDependent fParentBinds;
    
    public DSTargetConnectionsBind(ProgramModelBase model) {
        super(model);
        IBindValue dep1 = (IBindValue)model.getBinding(ProgramModelBase.DS_TARGET_CONNECTION_FILTER);
        IBindValue dep2 = (IBindValue)model.getBinding(ProgramModelBase.DS_INIT_DEVICE);
        
        fParentBinds = new AbstractBindDependent(new IBindValue[] {dep1, dep2}) {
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
        // Both sources are read as strings; a null filter keeps every connection.
        String filter = (String) fParentBinds.fBinds[0].getValue();
        String device = (String) fParentBinds.fBinds[1].getValue();
        
        String[] allList = getConnections(device);
        ArrayList<String> filteredList = new ArrayList<>();

        for(String elem: allList) {
            if (filter != null) {
                // String.matches requires the whole name to match: filter "A.*" keeps "Abc" but
                // drops "xAbc".
                if ( ! elem.matches(filter)) {
                    continue;
                }
            }
            filteredList.add(elem);
        }

        setValue(filteredList, null);
    }

    /**
     * Asks the scripting environment's debug server for a fresh configuration generator on each
     * call. Any failure, including a missing server, yields an empty array and thus an empty list
     * value.
     */
    String[] getConnections(String device) {
        try {
            ScriptingEnvironment env = ScriptingEnvironment.instance();
            DebugServer debugServer = (DebugServer) env.getServer("DebugServer.1");
            TargetConfigurationGenerator tcg = debugServer.createTargetConfigurationGenerator();
            
            // A null or empty device leaves the generator's board device unset.
            if(device!=null && ! device.isEmpty()) {
                tcg.setBoardDevice(device);
            }
            
            return tcg.getListOfConnections();
        } catch (Throwable t) {
            return new String[0];
        }
    }
}
