/*
 * Resolves one element of the debug-context list held by its parent bind and publishes that
 * context as its value. The element is chosen by an index string that is either a position or a
 * CPU name. Each parent change re-runs the resolution and sets an error status when the index does
 * not fit. The bind also serves child binds for the resolved context: its enabled flag, refresh
 * id, evaluation and data expressions. Enabling and disposal act on the resolved context itself.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;
import com.ti.backplane.internal.dataconversion.DataConverter;

import java.util.ArrayList;

public class DebugContextBind2 extends DSBaseValueBindAndBindProvider  {
    AbstractBindDependent fParentBinds;
    /**
     * Raw index text from the expression, such as "0" or a CPU name, kept as given.
     */
    String index;
    
    DebugContextBind2(ProgramModelBase model, DebugContextsBind arrayBind, String index) {
        super(model);
        setName("cpu["+index+"]");
        this.index = index;
        
        fParentBinds = new AbstractBindDependent(new IBindValue[] {arrayBind}) {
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
    
    /**
     * Numeric text becomes a Long, so "2" selects by position. If DataConverter reports a status,
     * the text is kept as a String and used as a name, so "cpu0" selects by name.
     */
    Object convertToLongOrString() {
        IStatus[] status = new IStatus[1];
        Long ret = (Long) new DataConverter().convert(String.class, Long.class, index, null, status);
        if(status[0]!=null) {
            return index;   // index is not a number. Assume string
        }
        return ret;
    }

    void onDependantChanged() {
        Object arrayObject = fParentBinds.fBinds[0].getValue();
        Object indexObject = convertToLongOrString();
        IStatus newStatus = null;
        DSDebugContext debugContext = null;
        
        // If the parent value is not a list, the value becomes null with no error status.
        if(arrayObject instanceof ArrayList<?>) {
            ArrayList<?> arrayValue = (ArrayList<?>) arrayObject;
            int arraySize = arrayValue.size();
            
            if(indexObject instanceof Number) {
                int numValue = ((Number)indexObject).intValue();
                // Example with three contexts: index 2 selects the third, and index 3 gives "Index
                // 3 out of range [0:2]." An element that is not a DSDebugContext gives a null
                // value and no error.
                if(numValue >= 0 && numValue < arraySize) {
                    if(arrayValue.get(numValue) instanceof DSDebugContext) {
                        debugContext = (DSDebugContext) arrayValue.get(numValue);
                    }
                } else if(arraySize==0) {
                    newStatus = AbstractStatus.createErrorStatus("Array is empty.");                    
                } else {
                    newStatus = AbstractStatus.createErrorStatus("Index "+numValue+" out of range ["+0+":"+(arraySize-1)+"].");
                }
            } else if(indexObject instanceof String) {
                // Takes the first context whose name equals the index, so later contexts with the
                // same name are never reached.
                for(int i=0;i<arrayValue.size (); i++) {
                    if(arrayValue.get(i) instanceof DSDebugContext) {
                        DSDebugContext dc = (DSDebugContext) arrayValue.get(i);
                        String name = dc.getName();
                        if(indexObject.equals(name)) {
                            debugContext = dc;
                            break;
                        }
                    }
                }
                if(debugContext==null) {
                    newStatus = AbstractStatus.createErrorStatus("CPU with name "+indexObject+" does not exist.");                        
                }
            } else {
                if(indexObject==null) {
                    newStatus = AbstractStatus.createErrorStatus("Index is null.");                    
                } else {
                    newStatus = AbstractStatus.createErrorStatus("Index of type "+indexObject.getClass().toString()+" not supported.");                    
                }
            }
        }
            
        // Status and value are both set on every pass, so a later successful lookup clears an
        // earlier error status.
        setStatus(newStatus);
        setValue(debugContext, null);
    }
    
    DSDebugContext getDebugContext() {
         // Reads the value cached by the base class, which onDependantChanged sets to the resolved
         // context or null.
         return (DSDebugContext) fCachedValue;
    }
    
    void enableDebugContext(boolean enable) {
        if(getDebugContext()!=null) {
            getDebugContext().setEnabled(enable);
        }
        // Also pushes the flag to the enabled child bind, if the map returns one, so that bind's
        // listeners see the change.
        IBindValue bind = getInternalBindFromMap(ProgramModelBase.DEBUG_CONTEXT_ENABLED);
        if(bind!=null) {
            bind.setValue(enable, null);
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        if(getDebugContext()!=null) {
            getDebugContext().dispose();
        }
    }

    @Override
    protected IBind createNewBind(String expression) {
        // Reserved names get dedicated child binds; any other expression is treated as a data
        // expression within this context.
        if(expression.equals(ProgramModelBase.DEBUG_CONTEXT_ENABLED)) {
            return new DSContextEnabledBind(getModel(),this);
        } else if(expression.equals(ProgramModelBase.DEBUG_CONTEXT_REFRESH_ID)) {
            return new DSRefreshIdBind(getModel(),this);
        } else if(expression.equals(ProgramModelBase.DS_EVALUATE)) {
            return new DSEvalBind(getModel(),this);
        } else {
            return new DSDataBind2(getModel(), this, expression, null);
        }
    }
}
