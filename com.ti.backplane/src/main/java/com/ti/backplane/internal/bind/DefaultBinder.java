package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBindValue;

import java.util.HashSet;

/**
 * DefaultBinding does not override equals, so binding the same pair twice stores two bindings.
 */
public class DefaultBinder implements IBinder {

	private HashSet<DefaultBinding> bindings = new HashSet<DefaultBinding>();
	
	public void bind(IBindValue target, IBindValue model, boolean modelToTarget, boolean enabled) {
		bindings.add(new DefaultBinding(model,target,modelToTarget,enabled));
	}

	public void unbind(IBindValue target, IBindValue model) {
		// Removes only the first match; the break right after remove keeps the loop from touching
		// the modified set.
		for (DefaultBinding b : bindings) {
			if (target == b.target && model == b.model) {
				b.dispose();
				bindings.remove(b);
				break;
			}
		}
	}

	public void unbindAll() {
		for (DefaultBinding b : bindings)
			b.dispose();
		bindings.clear();
	}

	/**
	 * No binding is ever enabled if one of its associated target IBindWidget 
	 * is disabled (Updates disabled) and any the corresponding model is not also the source of an active binding
	 * to another enabled target.
	 */
	public void synchEnabledState() {
		// Models are sorted by the update state of their widget targets; a model can land in both
		// sets.
		HashSet<IBindValue> enabled  = new HashSet<IBindValue>();
		HashSet<IBindValue> disabled = new HashSet<IBindValue>();
		
		for (DefaultBinding binding : bindings) {
			if (binding.target instanceof IBindWidget) {
				IBindWidget wb = (IBindWidget)binding.target;
				if (wb.getUpdateEnabled()) {
					enabled.add(binding.model);
				}
				else {
					disabled.add(binding.model);
				}
			}
		}
		// disable bindings with disabled targets unless there is an additional enabled target using the same model 
		for (DefaultBinding binding : bindings) {
			IBindValue mb = binding.model;
			if (disabled.contains(mb) && !enabled.contains(mb)) {
				binding.setEnabled(false);
			}
		}
		
		// enable the remaining bindings 
		for (DefaultBinding binding : bindings) {
			IBindValue mb = binding.model;
			if (disabled.contains(mb) && !enabled.contains(mb))
				continue;
			binding.setEnabled(true);
		}
	}

}
