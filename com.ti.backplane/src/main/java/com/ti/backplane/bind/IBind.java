package com.ti.backplane.bind;

/**
 * In AbstractBind, setting an equal status fires nothing, and a listener registered twice is
 * notified once. The first add and the last remove trigger hooks.
 */
public interface IBind 
{		
	/**
	 * Gets the current status of the bind if one exists.
	 * @return the current status
	 */
	public IStatus getStatus();
	
	
	/**
	 * Sets the current status of the bind.
	 * @param status the new status
	 */
	public void setStatus(IStatus status);
	

	/**
	 * Registers a bind listener with the bind to be notified if the bind
	 * status changes
	 * @param listener the listener to notify on changes
	 */
	public void addBindListener(IBindListener listener);

	/**
	 * Deregisters a bind listener thats has previously been registered with 
	 * the "addBindListener" method.
	 * @param listener the listener to remove
	 */
	public void removeBindListener(IBindListener listener);
	
	/**
	 * Returns name; 
	 * By default this name is of the string used to create the bind from a URL;
	 * Some UI components may use this name to display the data associated with
	 * this bind 
	 * @return the name of the bind
	 */
	public String getName();
	
	
	/**
	 * Sets name;
	 * By default this name is of the string used to create the bind from a URL;
	 * The name may be modified at any time.
	 * Some UI components may use this name to display the data associated with
	 * this bind 
	 * @param name New name of the bind
	 */
	public void setName(String name);
	
}
