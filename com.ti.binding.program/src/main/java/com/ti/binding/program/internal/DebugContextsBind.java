/*
 * Keeps a list of debug contexts in step with a bound list of CPU names, one context per name.
 * When the names change, contexts whose names remain are reused, new names get new contexts, and
 * contexts for dropped names are disposed. The list value is republished only when a context was
 * added or removed. Child binds, one per index expression, each resolve a single context from this
 * list.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;

import java.util.ArrayList;

public class DebugContextsBind extends DSBaseValueBindAndBindProvider {
    
    IBindValue fBindNames;

    // value is ArrayList<DSDebugContext>
    DebugContextsBind(final ProgramModelBase model, IBindValue bindNames) {
        // Starts with an empty list value, so the first names produce a list of new contexts.
        super(model, new ArrayList(), ArrayList.class);
        fBindNames = bindNames;
        fBindNames.addChangedListener(new IChangedListener() {
            @Override
            public void onValueChanged(IFinished callback) {
                ArrayList<String> newNames = (ArrayList<String>) fBindNames.getValue();
                onNamesChanged(newNames, callback);
                if(callback!=null) {
                    callback.done(null);
                }
            }
        });

        // Status changes of the names bind are ignored here.
        fBindNames.addBindListener(new IBindListener() {
            @Override
            public void onStatusChanged(IStatus status) {
                
            }
        });
        
        ArrayList<String> newNames = (ArrayList<String>) fBindNames.getValue();
        onNamesChanged(newNames, null);
    }

    private void onNamesChanged(ArrayList<String> newNames, IFinished callback) {
        ArrayList<DSDebugContext> oldValue = (ArrayList<DSDebugContext>) getValue();
        ArrayList<DSDebugContext> newValue = new ArrayList<DSDebugContext>();
        boolean different = false;
        
       
        // With no old contexts and no names there is nothing to publish or dispose.
        if(oldValue==null || oldValue.size()==0) {
            if(newNames==null || newNames.size()==0) {
                return;
            }
            for(String name: newNames) {
                newValue.add(new DSDebugContext(getModel(),name));
            }
            different = true;
        } else if(newNames!=null) {
            // Example: old contexts [a, b] and new names [b, c]. b is reused, c is created, a is
            // disposed below, and the list becomes [b, c]. A pure reorder such as [b, a] creates
            // and disposes nothing, so the value stays [a, b].
            for(String name: newNames) {
                DSDebugContext found = null;
                for(DSDebugContext obj: oldValue) {
                    if(obj.getName().equals(name)) {
                        found = obj;
                        break;
                    }
                }
                if(found!=null) {
                    newValue.add(found);
                } else {
                    newValue.add(new DSDebugContext(getModel(),name));
                    different = true;
                }
            }
        }
        
       // Null names with existing contexts leave newValue empty, so every old context is disposed
       // and the value becomes an empty list.
       if(oldValue!=null) {
           for(DSDebugContext oldDC: oldValue) {
               if( ! newValue.contains(oldDC)) {
                   different = true;
                   oldDC.dispose();
               }
           }
       }
       if(different) {
           setValue(newValue,callback);
       }
    }

    @Override
    protected IBind createNewBind(String expression) {
        return new DebugContextBind2(getModel(), this, expression);
    }
    
    /**
     * Child binds may be keyed by name or by position, so both are updated. With names [a, b],
     * enabling b reaches the child for "b" and the child for "1", whichever exist.
     */
    void enableDebugContext(String name, boolean enable) {
        DebugContextBind2 bind = (DebugContextBind2) getInternalBindFromMap(name);
        if(bind!=null) {
            bind.enableDebugContext(enable);
        }
        
        ArrayList<String> newNames = (ArrayList<String>) fBindNames.getValue();
        if(newNames==null) {
            return;
        }
        int indexId = newNames.indexOf(name);
        if(indexId==-1) {
            return;
        }
        
        bind = (DebugContextBind2) getInternalBindFromMap(new Integer(indexId).toString());
        if(bind!=null) {
            bind.enableDebugContext(enable);
        }
    }
}
