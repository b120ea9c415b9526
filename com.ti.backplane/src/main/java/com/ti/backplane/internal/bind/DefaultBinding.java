/*
 * Keeps a model bind and a target bind in sync in both directions. Each side has a status listener
 * that copies its status to the other side. Each side also has a change listener that reads its
 * value, converts it with DataConverter when the two classes differ, and writes it to the other
 * side only if it differs. When the receiving side has no type yet, the copy is deferred by a flag
 * and done on that side's next change. Enabling and disabling add or remove only the model's
 * listeners.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.dataconversion.DataConverter;

public class DefaultBinding 
{
	/**
	 * The target's status is copied to the model. This listener stays registered even while the
	 * binding is disabled.
	 */
	class TargetBindListener implements IBindListener 
	{
		public void onStatusChanged(IStatus status) 
		{
			model.setStatus(status);
		}
	}
	
	class ModelBindListener implements IBindListener 
	{
		public void onStatusChanged(IStatus status) 
		{
			target.setStatus(status);
		}
	}
	
	class TargetChangedListener implements IChangedListener
	{
		public void onValueChanged(IFinished callback) 
		{
			
			// A typeless model cannot take a value, so the flag makes the model's next change pull
			// the target value instead.
			if (isTypeNull(model)) {
				delayedSetModelValue = true;
				callback.done(null);
				return;
			}
			
			// A model change came earlier while the target had no type, so this target change
			// triggers copying the model value into the target. The flag clears only after
			// conversion succeeds, so a conversion error leaves it set for another try.
			if (delayedSetTargetValue) {
				callback.done(null);
				if (isTypeNull(target))
					return;
				// Synchronize target from model
				Object valueForTarget = model.getValue();
				Class<?> modelType = properGetType(model, valueForTarget);
				
				Object targetValue = target.getValue();
				Class<?> targetType = properGetType(target, targetValue);
					
				if (modelType != targetType)
				{
					IStatus[] s = new IStatus[1];
					valueForTarget = new DataConverter().convert(modelType, targetType, valueForTarget, target, s);
					if (s[0] != null)
					{
						model.setStatus(s[0]);
						return;
					}
				}
				
				delayedSetTargetValue = false;
				
				if (!valuesEqual(valueForTarget, targetValue))  
					target.setValue(valueForTarget,null);	
				
				return;
			}
			
			Object modelValue = model.getValue();
			Class<?> modelType = properGetType(model, modelValue);
			
			Object valueForModel = target.getValue();
			Class<?> targetType = properGetType(target, valueForModel);

			if (valueForModel == null && targetType == null) 
			{
				callback.done(null);
				return;
			}
			
			// Conversion runs only when the classes differ. For example, an Integer target feeding
			// a String model goes through DataConverter; on failure the status goes to the model
			// and the model keeps its value.
			if (targetType != modelType)
			{
				IStatus[] s = new IStatus[1];
				valueForModel = new DataConverter().convert(targetType, modelType, valueForModel, model, s);
				if (s[0] != null)
				{
					model.setStatus(s[0]);
					callback.done(null);
					return;
				}
			}
			// The model is written only when the value differs, and it receives the callback;
			// otherwise the callback is completed here.
			if (!valuesEqual(valueForModel,model.getValue()))
				model.setValue(valueForModel,callback);
			else
				callback.done(null);
				
				
		}
		
	}
	
	class ModelChangedListener implements IChangedListener 
	{

		public void onValueChanged(IFinished callback) 
		{
			// This mirrors the target listener: a typeless target defers the push, and a pending
			// delayedSetModelValue turns this model change into a pull from the target.
			if (isTypeNull(target)) 
			{
				delayedSetTargetValue = true;
				callback.done(null);
				return;
			}
			
			Object valueForTarget = model.getValue();
			Class<?> modelType = properGetType(model, valueForTarget);
			if (delayedSetModelValue) 
			{
				callback.done(null);
				if (modelType == null) {
					return;
				}
				// Synchronize model from target
				Object valueForModel = target.getValue();
				Class<?> targetType = properGetType(target, valueForModel);
				
				if (modelType != targetType)
				{
					IStatus[] s = new IStatus[1];
					valueForModel = new DataConverter().convert(targetType, modelType, valueForModel, model, s);
					if (s[0] != null)
					{
						target.setStatus(s[0]);
						return;
					}
				}
				
				delayedSetModelValue = false;
				
				if (!valuesEqual(valueForModel, model.getValue()) ) 
					model.setValue(valueForModel, null);
				return;
				
			}
				
			if (valueForTarget == null && modelType == null) {
				callback.done(null);
				return;
			}
			
			Object targetValue = target.getValue();
			Class<?> targetType = properGetType(target, targetValue);
			
			if (modelType != targetType)
			{
				IStatus[] s = new IStatus[1];
				valueForTarget = new DataConverter().convert(modelType,targetType, valueForTarget, target, s);
				if (s[0] != null)
				{
					model.setStatus(s[0]);
					callback.done(null);
					return;
				}
			}
			
			if (!valuesEqual(valueForTarget, targetValue))
				target.setValue(valueForTarget,callback);
			else
				callback.done(null);
		}
		
	}
	
	
	protected IBindValue model;
	protected IBindValue target;
	
	protected ModelBindListener modelBindListener;
	protected TargetBindListener targetBindListener;
	
	private ModelChangedListener modelChangedListener;
	private TargetChangedListener targetChangedListener;

	/**
	 * Set when one side changed while the other had no type; cleared once the deferred copy
	 * succeeds.
	 */
	private boolean delayedSetModelValue = false;
	private boolean delayedSetTargetValue = false;
	private boolean enabled = true;
	/**
	 * Records whether the initial sync has run; a binding created disabled runs it on its first
	 * enable.
	 */
	private boolean valueSynchronizedFirstTime = false;
	private boolean modelToTarget = true;

	DefaultBinding(IBindValue model, IBindValue target, boolean modelToTarget, boolean enabled) 
	{
		modelBindListener = new ModelBindListener();
		targetBindListener = new TargetBindListener();
		modelChangedListener = new ModelChangedListener();
		targetChangedListener = new TargetChangedListener();
		
		this.model = model;
		this.target = target;
		this.enabled = enabled;
		this.valueSynchronizedFirstTime = enabled;
		this.modelToTarget = modelToTarget;
		
		// Target listeners are added whatever enabled is, so target edits reach the model even
		// while the binding is disabled.
		target.addBindListener(targetBindListener);
		target.addChangedListener(targetChangedListener);
		
		if (enabled) {
    		    model.addBindListener(modelBindListener);
    		    model.addChangedListener(modelChangedListener);
    		    
    		    // For the initial sync, modelToTarget copies the model's value and status to the
    		    // target; otherwise the target value goes to the model.
    		    if (modelToTarget) {
	    			modelChangedListener.onValueChanged(new FinishedCallback());
			    
	    			modelBindListener.onStatusChanged(model.getStatus());
	    		    }
    		    else {
	    			targetChangedListener.onValueChanged(new FinishedCallback());
    		    }
		}
	}


	
	public void setEnabled(boolean enabled) 
	{
		if (enabled) {
			if (!this.enabled) 
			{
				this.enabled = enabled;
				
				if (model != null)
				{
					model.addBindListener(modelBindListener);
					model.addChangedListener(modelChangedListener);
				}

				if (!valueSynchronizedFirstTime) 
				{
					valueSynchronizedFirstTime = true;
	
				    if (modelToTarget) {
						modelChangedListener.onValueChanged(new FinishedCallback());
						modelBindListener.onStatusChanged(model == null ? null : model.getStatus());
				    }
				    else {
						targetChangedListener.onValueChanged(new FinishedCallback());
				    }
				}
				else 
				{
					// After the first sync, re-enabling always refreshes from the model, whatever
					// modelToTarget is, since model changes went unheard while disabled.
					modelChangedListener.onValueChanged(new FinishedCallback());														
					modelBindListener.onStatusChanged(model == null ? null : model.getStatus());
				}
			}
		}
		else 
			if (this.enabled) 
			{
				this.enabled = enabled;
								
				if (model != null) 
				{
					model.removeBindListener(modelBindListener);
					model.removeChangedListener(modelChangedListener);					
				}
			}
	}
	
	/**
	 * Removes the listeners of this binding from its model and target.
	 */
	void dispose()
	{
		setEnabled(false);
		target.removeBindListener(targetBindListener);
		target.removeChangedListener(targetChangedListener);
	}
		
	/**
	 * Gets the type of the value, 
	 * as determined by either actually having a non-null value
	 * or by having the type set (whether still nulled or not)
	 * @param bind
	 * @return Type of the value, null means undetermined.
	 */
	Class<?> properGetType(IBindValue bind, Object value) 
	{
		// A bind declared Integer but holding a String yields String; a null value falls back to
		// the declared type, which may be null.
		return value != null ? value.getClass() : bind.getType();
	}
	
	boolean isTypeNull(IBindValue bind) 
	{
		if (bind.getType() == null)
			return true;
		return false;
	}
	
	/**
	 * Two nulls are equal and one null is unequal; otherwise equals decides.
	 */
	protected static boolean valuesEqual(Object o1, Object o2) 
	{
		
		if (o1 == null) 
		{
			if (o2 == null) 
				return true;
			else 
				return false;
		}

		if (o2 == null) 
		{
			if (o1 == null) 
				return true;
			else 
				return false;
		}
		
		if (o1.equals(o2))
			return true;
		
		return false;
	}

}
