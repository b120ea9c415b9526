package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.DSInitScriptInfo;
import com.ti.binding.program.internal.ErrorReporter;
import com.ti.binding.program.internal.ui.provider.IDSInitializer;
import com.ti.binding.program.internal.ui.provider.IDSInitializerParent;

/**
 * <code>DSInitializer</code> will handle restarting the debug session.
 * 
 */
public class DSInitializer implements IDSInitializerParent
{
	/**
	 * The singleton instance.
	 */
	static DSInitializer sInstance = new DSInitializer();
	
	/**
	 * The DS initializer that performs the restart.
	 */
	IDSInitializer initializer;
	
	/**
	 * Whether the program is currently restarting.
	 */
	boolean isRestarting = false;	
	
	/**
	 * Error reporter called to report DS init failures
	 */
	IDSErrorReporter errorReporter;

	/**
	 * To raise the singleton instance.
	 * @return DSInitializer - the singleton instance of <code>DSInitializer</code>.
	 */
	static public DSInitializer getInstance()
	{
		return sInstance;
	}
	
	/**
	 * @param initializer - the DS initializer to use for restarting.
	 */
	public void setInitializer(IDSInitializer initializer)
	{
		this.initializer = initializer;
	}
	
	/**
	 * <code>restart</code> will restart the debug session. 
	 * @param info - the init script info.
	 * @param reporter - the error reporter used during the restart.
	 */
	public IStatus restart(DSInitScriptInfo info, IDSErrorReporter reporter)
	{
		// A restart requested while one is running gets an error status instead of nesting.
		if(isRestarting)
		{
			return AbstractStatus.createErrorStatus("Program is currently restarting...");
		}
		
		if(initializer == null)
		{
			// The initializer comes from the UI delegate contribution. Without one, every restart
			// fails here.
			return AbstractStatus.createErrorStatus("Program Model is not initialzed properly...");
		}
		
		isRestarting = true;
		// The reporter is valid only during this restart; the finally block clears it and the flag
		// even when restart throws.
		this.errorReporter = reporter;
		IStatus result = null;
		try
		{
			result = initializer.restart(info);
		}
		finally
		{
			isRestarting = false;
			this.errorReporter = null;
		}
		return result;
	}
	
	@Override
	public void reportError(String errorMsg)
	{
		// Errors reach both the current restart's reporter, if any, and the global ErrorReporter.
		if(this.errorReporter != null)
			this.errorReporter.log(errorMsg);
		ErrorReporter.report(errorMsg);
	}
	
	/**
	 * @return the isRestarting
	 */
	public boolean isRestarting()
	{
		return isRestarting;
	}

}
