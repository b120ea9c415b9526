/*
 * Lets a subclass depend on several parent bind values and tell which one fired. For each non-null
 * parent, the constructor registers a status listener and a value-change listener. Each listener
 * remembers the parent's array index and forwards its event, with that index, to the abstract
 * onStatusChanged or onValueChanged. dispose detaches those listeners from their parents.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;

public abstract class AbstractBindDependent {

	class BindListener implements IBindListener {
		
		int fIndex;
		BindListener(int index)
		{
			fIndex = index;
		}
		public void onStatusChanged(IStatus status) 
		{
			AbstractBindDependent.this.onStatusChanged(fIndex,status);
		}
	}
	
	class ChangeListener implements IChangedListener {
		
		int fIndex;
		ChangeListener(int index)
		{
			fIndex = index;
		}
		public void onValueChanged(IFinished callback) 
		{
			AbstractBindDependent.this.onValueChanged(fIndex,callback);
		}
	}
	
	public final IBindValue[] fBinds;
	public final BindListener[] fBindListeners;
	public final ChangeListener[] fChangeListeners;
	
	public AbstractBindDependent(IBindValue[] parents) 
	{
		fBinds = parents;
		
		fBindListeners = new BindListener[fBinds.length];
		fChangeListeners = new ChangeListener[fBinds.length];
		
		for (int i =0; i < fBinds.length; i++) 
		{
			// Null parents get no listeners, so both listener slots at that index stay null and
			// dispose skips them.
			if (fBinds[i] == null)
				continue;
			
			fBindListeners[i] = new BindListener(i);
			fBinds[i].addBindListener(fBindListeners[i]);
			fChangeListeners[i] = new ChangeListener(i);
			fBinds[i].addChangedListener(fChangeListeners[i]);
		}
	}
	
	public void dispose() 
	{
		for (int i = 0; i < fBinds.length; i++) 
		{
			if (fBinds[i] == null)
				continue;
			if (fBindListeners[i] != null) 
			{
				fBinds[i].removeBindListener(fBindListeners[i]);
			}
			if (fChangeListeners[i] != null) 
			{
				fBinds[i].removeChangedListener(fChangeListeners[i]);
			}
		}
		
	}

	public abstract void onStatusChanged(int index, IStatus status);
	public abstract void onValueChanged(int index, IFinished callback);
	
	
}
