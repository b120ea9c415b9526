/*
 * Wraps a debugger task so target expressions can be read and written asynchronously and
 * registered update listeners are told when the debugger state changes. The constructor caches the
 * task's user, memory access and evaluator, then hooks events for new symbols, execution status
 * changes, refresh with reason and target disconnect. Each of these fans out to every listener
 * through onUpdate and waitForAllListeners. Reads and writes first evaluate the expression, sort
 * it into arithmetic, string or array data, then hand the work to that BaseExpressionData object.
 * A CancelCoordinator links the caller's cancel to the pending step, and continuous refresh is
 * switched on only while the target runs.
 */
package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.update.ContinuousUpdator;
import com.ti.backplane.internal.update.IUpdateCompletedCallback;
import com.ti.backplane.internal.update.IUpdateListener;
import com.ti.backplane.internal.update.UpdateCompletedCounter;
import com.ti.backplane.internal.update.UpdateManager;
import com.ti.binding.program.internal.ICancelable;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.IRequestCompletedCallback;
import com.ti.binding.program.internal.ProgramModelPlugin;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.ITransaction;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DSTask
{

	static final String 		EXPR_ERR_NO_LVALUE = "The expression has to be assignable.";
	static final String 		EXPR_ERR_TYPE_NOT_SUPPORTED = "Only global variables or arrays are allowed.";
	static final String			EXPR_ERR_NO_DEBUGGER = "There is no debug session. XPCOM exception thrown.";
	static final String 		EXPR_VARIABLE_NOT_IN_MEMORY = "The variable does not reside in memory.";
	static final String 		EXPR_CANNOT_READ_TARGET_MEMORY = "The target cannot be read."; 
	static final int			LENGTH_UNKNOWN = -1;	// for example variable "char *pf"
	static final int			LENGTH_STRING_BATCH = 32;

	/**
	 * Per-expression read counts held in one static map shared by all DSTask instances; each
	 * static accessor is synchronized on the class.
	 */
	public	static class Statistics
	{
		private static  HashMap<String,Long>	map = new HashMap<String,Long>();

		public static synchronized void resetReadCount() 
		{
			// Replaces the map instead of clearing it, so counts start again from zero.
			map = new HashMap<String,Long>();
		}

		public static synchronized long getReadCount(String var) 
		{
			Long	count = map.get(var);
			// An expression never read yields 0.
			return count!=null ? count : 0;
		}
		
		public static synchronized void addReadCount(String var) 
		{
			Long	count = map.get(var);
			// Reading "x" twice stores 1 and then 2.
			if (count == null)
				map.put(var, new Long(1));	// first read
			else
			{
				long newValue = count+1;
				map.put(var, new Long(newValue));
			}
		}
	}
	
	// Low level data 
	IDspTask			task;
	/**
	 * Created in cacheTaskData; its event sources drive every listener added in addDSListeners.
	 */
	IDspUser			user;
	IMemoryAccess		ma;
	/**
	 * Evaluates every expression string sent by requestGet2, requestSet and addExpression.
	 */
	IExpressionEvaluator eval;
	
	// Status
	boolean			initSucceeded =		false;
	
	// common DS listeners
	IBooleanEventListener 			onNewSymbolsListener =  				null;
	ISimpleEventListener			executionStateChangeListener =			null;
	IObjectEventListener<IRefreshEventData> 	onRefreshWithReasnoListener =	null;
	ISimpleEventListener			onTargetDisconnectedListener =			null;
	/**
	 * Empty until cacheTaskData runs; getId returns it.
	 */
	String							fullPathName = "";
	
	
	static final String 	VIEW_ID = "GUI composer";
	/**
	 * Taken from UpdateManager under the key "1"; each entry of updateListeners is mirrored into
	 * it.
	 */
	ContinuousUpdator		continuousUpdator;
	// added and removed on the realm, run on the threads of the target's events
	CopyOnWriteArrayList<IUpdateListener>	updateListeners = new CopyOnWriteArrayList<IUpdateListener>();
	
	// helper classes
	class CancelCoordinator implements ICancelable,ICancelState
	{
		ICancelable			serverCancelable;
		/**
		 * Set before forwarding the cancel, so evaluation callbacks that check it stop even when
		 * no server cancelable is attached yet.
		 */
		boolean				isCanceled;
		
		public boolean cancel() 
		{
			isCanceled = true;
			if (serverCancelable != null) 
				return serverCancelable.cancel();
			// With no server request attached yet, cancel only sets the flag and reports success.
			return true;
		}

		public boolean isCanceled() 
		{
			return isCanceled;
		}
		
		void setServerCancelable(ICancelable serverCancelable)
		{
			this.serverCancelable = serverCancelable;
		}
	}

	/**
	 * An XPCOMException from any step leaves initSucceeded false, which initialzed reports; steps
	 * that finished before the failure stay in effect.
	 */
	public DSTask(IDspTask dspTask)
	{
		try
		{
		this.task = dspTask;
		
		continuousUpdator = UpdateManager.getInstance().getContinuousUpdator("1");
		
		this.fullPathName = "";
	        
		
		// Must run before addDSListeners, which uses the cached user.
		cacheTaskData();
		
		addDSListeners();
		
	      initSucceeded=	true;	
		}
		
		catch(XPCOMException e)
		{
		}

	}

	public boolean initialzed()
	{
		return initSucceeded;
	}
	
	
	
	// cache the task data
	void cacheTaskData()
	{
		fullPathName = task.getFullPathName();
		user = task.createDspUser();
		ma = task.getMemoryAccess();
		eval = task.getExpressionEvaluator();
	}
	

	// Add all DS listeners
	void addDSListeners()
	{
		// new symbols
		onNewSymbolsListener = new IBooleanEventListener() 
		{						
			@Override
			public void onEvent(boolean canceled)
			{
				// Nothing needs to happen with no registered listeners.
				if (updateListeners.size() == 0)
					return;
				
				// No transaction is passed, so there is nothing to dispose when all listeners
				// finish.
				onUpdate(null);
			}
		};
		user.onNewSymbols().addIBooleanEventListener(onNewSymbolsListener);
	
		// execution state
		executionStateChangeListener = new ISimpleEventListener() 
		{						
		    
		    @Override public void onEvent()
		    {	    	
		      // Continuous refresh is on while the target runs and off once it halts.
		      enableContinuousRefrehs(isTargetHalted() ? false : true);
		    }
		};

	    user.onExecutionStatusChanged().addISimpleEventListener(executionStateChangeListener);
		
	    // =======================
		// onRefreshWithReason
	    // =======================
		onRefreshWithReasnoListener = new IObjectEventListener<IRefreshEventData>() 
		{						
			@Override public void onEvent(IRefreshEventData data)
			{
				if (data == null)
					return;
	
				// Checked before beginRefresh, so no transaction is opened when nobody listens.
				if (updateListeners.size() == 0)
					return;
	
				ITransaction transaction = user.beginRefresh();
				
				if (ProgramModelPlugin.DEBUG)
					ProgramModelPlugin.debug("onRefreshWithReason.begingRefresh()",IDebugFilter.DS_UPDATE);
				
				// The transaction is disposed in onUpdate's completion callback after the
				// listeners report done.
				onUpdate(transaction);
			}
		};
		
		// =======================
		// onTargetDisconnected
		// =======================
		onTargetDisconnectedListener = new ISimpleEventListener() 
		{						
			@Override public void onEvent()
			{
				if (updateListeners.size() == 0)
					return;
				else
					onUpdate(null);
			}
		};
		
		user.onRefreshWithReason().addIObjectEventListener(onRefreshWithReasnoListener);
		
	    task.getTargetConnection().onDisconnected().addISimpleEventListener(onTargetDisconnectedListener);
	    
	    // Sets the continuous refresh state to match the run state at registration time.
	    enableContinuousRefrehs(isTargetHalted() ? false : true);
	}
	
	
	// 	Common update logic 
	private void onUpdate(final ITransaction transaction)
	{
		waitForAllListeners(new IUpdateCompletedCallback() 
		{					
			public void done() 
			{
				if (transaction != null)
					transaction.dispose();
			}
		});
	}
	
	/**
	 * Returns false with no listeners, and then the completion callback is not invoked.
	 */
	boolean	waitForAllListeners(final IUpdateCompletedCallback updateCompletedCallback)
	{
		// A snapshot fixes the count given to the counter even if listeners are added or removed
		// during the loop; with 3 listeners the counter starts at 3 and each done calls dec once.
		final ArrayList<IUpdateListener> listeners = new ArrayList<IUpdateListener>(updateListeners);
		int listenerSize = listeners.size();
		if (listenerSize == 0)
			return false;
		
		final UpdateCompletedCounter updateCompletedCounter = new UpdateCompletedCounter(listenerSize, updateCompletedCallback);
		
		for(int i =0; i < listenerSize; i++)
		{
			listeners.get(i).update(new IUpdateCompletedCallback() 
			{					
				public void done() 
				{
					updateCompletedCounter.dec();
				}
			});
		}
		
		return true;
	}

	// enable or disable listeners for continuous updates 
	void	enableContinuousRefrehs(boolean enable)
	{
	    for (IUpdateListener l : updateListeners)
	    	continuousUpdator.enableListener(l, enable);
	}

	// remove common DS listeners
	void removeDSLiseners()
	{
		// Each listener is detached only if still set and then nulled, so a second call does
		// nothing.
		if (executionStateChangeListener != null)
		{
			user.onExecutionStatusChanged().removeISimpleEventListener(executionStateChangeListener);
			executionStateChangeListener = null;
		}
	
		if (onNewSymbolsListener != null)
		{
			user.onNewSymbols().removeIBooleanEventListener(onNewSymbolsListener);
			onNewSymbolsListener = null;
		}
		
		if (onRefreshWithReasnoListener != null)
		{
			user.onRefreshWithReason().removeIObjectEventListener(onRefreshWithReasnoListener);
			onRefreshWithReasnoListener = null;
		}
		
		if(onTargetDisconnectedListener != null)
		{		
			task.getTargetConnection().onDisconnected().removeISimpleEventListener(onTargetDisconnectedListener);
			onTargetDisconnectedListener = null; 
		}    
	}
	
	
	// =========================================================================
	// Task related
	// =========================================================================
	public void dispose()
	{
		try
		{
			// Update listeners are dropped first, then the debugger event hooks; an XPCOMException
			// from either is ignored.
			removeAllListeners();
			removeDSLiseners();
			
		}
		catch (XPCOMException e)
		{
		}
	}
	


	/**
	 * Numbers are written by evaluating an assignment directly. Other values go through
	 * addExpression to build expression data whose reguestSet performs the write. The returned
	 * coordinator lets the caller cancel either path.
	 */
	public ICancelable  requestSet(String expression,final Object value,final IRequestCompletedCallback callback)
	{
		if (ProgramModelPlugin.DEBUG )
		{
			// isExressionLogged returns true for every expression, so this line is logged whenever
			// DEBUG is on.
			if (DSTask. isExressionLogged(expression))
				ProgramModelPlugin.debug("requestSet("+expression+"="+value+")",IDebugFilter.DS_WRITE);
		}
		
		
		// Read only by the non-numeric path's completion callback.
		final long tempRequestStartTime;
		
		// measure how fast is DS
		if (ProgramModelPlugin.DEBUG)
			tempRequestStartTime = System.currentTimeMillis();
		else
			tempRequestStartTime =0;
		
		if (value instanceof Number)
		{
			final		CancelCoordinator cc = new CancelCoordinator();
			final 		DSCancellabeWrapper	dsCW = new DSCancellabeWrapper(expression);

			// For expression "x" and value 5 this builds "( x ) = 5"; the parentheses keep the
			// whole expression as the target.
			String	assingExression = "( " + expression + " ) = " + ((Number)value).toString();
			// just evaluate the expression and report error if any.
			com.ti.debug.engine.ICancelable dsCancelable = eval.requestEvaluation(
					assingExression,
					new IObjectEventListener<IExpressionEvaluationData>() 
			{
				public void onEvent(final IExpressionEvaluationData data)
				{
					// After a cancel the caller is still told done, with no value and no status.
					if (cc.isCanceled())
					{
						callback.done(null,null);
			            return;
					}
					
					String	errorMessage = data.getErrorMessage();
					// A non-empty error message from the evaluator becomes an error status;
					// otherwise the write is reported as successful.
					if (errorMessage != null && errorMessage.length()>0)
						callback.done(null, AbstractStatus.createErrorStatus(errorMessage));
					else
						callback.done(null,null);
					return;
				}
			});
			
			dsCW.addDSCancelable(dsCancelable);
			
			return cc;
		}

		final		CancelCoordinator cc = new CancelCoordinator();


		// add global expression to perform the action 
		this.addExpression(	expression,
								new IRequestCompletedCallback ()
		{
			public void done(Object ret, IStatus status)
			{
				if (ProgramModelPlugin.DEBUG  )
				{
					long requestElapse = System.currentTimeMillis()-tempRequestStartTime;
					ProgramModelPlugin.debug(
							"add completed in "	+ requestElapse + "ms",
							IDebugFilter.DS_WRITE
					);
				}
				
				// A failed classification is passed on to the caller and no write is attempted.
				if (status != null) /* DS returned non OK */
				{
					if (ProgramModelPlugin.DEBUG)
						ProgramModelPlugin.debug("requestSet failed "	+	status.getMessage(),IDebugFilter.DS_WRITE);
					
					callback.done(null,status);
					return;
				}
				
				BaseExpressionData exprData = (BaseExpressionData)ret;
				if (exprData != null)
				{
					// The coordinator now forwards a later cancel to the write request.
					ICancelable	c = exprData.reguestSet(value,callback,cc);
					cc.setServerCancelable(c);
				}
			}
		},
		cc
		);

		return cc;
	}

	// Entry point for reading data from the target
	// this is ASYNCHRONOUS CALL !!
	public ICancelable requestGet(String expression,final IRequestCompletedCallback callback)
	{
		if (ProgramModelPlugin.DEBUG )
			ProgramModelPlugin.debug("requestGet("+expression+")",IDebugFilter.DS_READ);
		
		return requestGet2(expression, callback);
	}

	
	
	/**
	 * Counts the read, then evaluates the expression. A value the evaluator already supplies goes
	 * straight to callbackTop. Otherwise the expression data that is built is passed to the
	 * intermediate callback, which starts its reguestGet.
	 */
	public ICancelable requestGet2(String expression,final IRequestCompletedCallback	callbackTop)
{
  		 // kept for statistics
		Statistics.addReadCount(expression);
		
		final		CancelCoordinator cc = new CancelCoordinator();

		// intermediate callback to stitch the add expression data
		// with the value we try to read
		final IRequestCompletedCallback callback = new IRequestCompletedCallback()
		{
			// Stitches classification to the read: on success reguestGet is started on the built
			// data and linked into cc.
			public void done(Object ret, IStatus status)
			{
				if (status != null) /* DS returned non OK */
				{
					if (ProgramModelPlugin.DEBUG)
						ProgramModelPlugin.debug("addExpression failed "	+	status.getMessage(),IDebugFilter.DS_ADD_EXPRESSION);
					
					callbackTop.done(null,status);
					return;
				}
				
				BaseExpressionData exprData = (BaseExpressionData)ret;
				// A null data with null status, as sent after a cancel, ends here without calling
				// callbackTop.
				if (exprData != null)
				{
					ICancelable	c = exprData.reguestGet(callbackTop,cc);
					cc.setServerCancelable(c);
				}
			}
		};

		final 	DSCancellabeWrapper	dsCW = new DSCancellabeWrapper(expression);
		com.ti.debug.engine.ICancelable dsCancelable = eval.requestEvaluation(
				expression,
				new IObjectEventListener<IExpressionEvaluationData>() 
		{
			public void onEvent(final IExpressionEvaluationData data)
			{
				if (cc.isCanceled())
					callback.done(null,null);
				else
				{
					BaseExpressionData expr = null;
					try
					{
						DSExpressionData 				dsExprData = new DSExpressionData(data,true,true);
						// A value available from the evaluation itself needs no further target
						// read.
						if (dsExprData.targetValue != null)
						{
							callbackTop.done(dsExprData.targetValue, null);
							return;
						}
						
						// Scalars and enums are read as a single arithmetic element.
						if (dsExprData.isArithmeticType || dsExprData.isEnumType )
						{
							DSArithmeticExpressionData 		dsArithmeticData = new DSArithmeticExpressionData(data,dsExprData.rawMemoryRange,dsExprData.addressDspValue);
							expr = new GlobalArithmeticData(DSTask.this,expression,1,dsExprData.addressDspValue,dsArithmeticData,false);
						}
						else
						{
							// Char data becomes string data; the element count and whether it is
							// an array are passed along.
							if (dsExprData.isChar)
							{
								DSArithmeticExpressionData 		dsArithmeticData = new DSArithmeticExpressionData(data,dsExprData.rawMemoryRange,dsExprData.addressDspValue);
								expr = new GlobalStringData(DSTask.this,expression,dsExprData.numElements,dsExprData.addressDspValue,dsArithmeticData,dsExprData.isArrayType);
							}
							else
							if (dsExprData.isArrayType)
							{	// get data for 1 element to build a valid ValueData type
								DSArrayExpressionData 			dsArrayData = new DSArrayExpressionData(data,dsExprData);
								// Element zero is evaluated to learn the element type; "buf" gives
								// "(buf)[0]", and "p+1" gives "(p+1)[0]".
								String	firstElementExpression = "(" + expression + ")[0]";
								com.ti.debug.engine.ICancelable dsCancelable2 = eval.requestEvaluation(
										firstElementExpression,
										new IObjectEventListener<IExpressionEvaluationData>() 
										{
									public void onEvent(final IExpressionEvaluationData data)
									{
										if (cc.isCanceled())
											callback.done(null,null);
										else
										{
											BaseExpressionData expr = null;
											try
											{
												DSExpressionData 				dsElementExprData = new DSExpressionData(data,false,false);

												// Arrays whose elements are arithmetic arrays or
												// chars go to GlobalArrayArrayArithmeticData, which
												// gets the callback and coordinator itself; expr
												// stays null here so this listener does not call
												// back.
												if (dsElementExprData.isArrayOfArithmeticType)
												// 2D array
													new GlobalArrayArrayArithmeticData(DSTask.this,expression,dsExprData,callback,cc);
												else
												if (dsElementExprData.isChar)
													new GlobalArrayArrayArithmeticData(DSTask.this,expression,dsExprData,callback,cc);
												else
												{	
													DSArithmeticExpressionData 		dsElementArithmData = new DSArithmeticExpressionData(data,dsExprData.rawMemoryRange,dsExprData.addressDspValue);
													// Any other element type becomes arithmetic data
													// covering all numElements of the array.
													expr = new GlobalArithmeticData(DSTask.this,expression,dsArrayData.numElements,dsExprData.addressDspValue,dsElementArithmData,true);
												}
											}
											catch (ExpressionException e)
											{
												// A classification failure is delivered as
												// InvalidExpressionData with no status, so the
												// caller receives the error through that object.
												expr =   createInvalidExpression(expression,e.getMessage());
											}
											if (expr != null)
												callback.done(expr, null);
										}
									}
								});
								dsCW.addDSCancelable(dsCancelable2);
							}
						}
					}
					catch (ExpressionException e)
					{
						expr =   createInvalidExpression(expression,e.getMessage());
					}
					// In the array case expr is still null, and completion comes from the nested
					// element listener.
					if (expr != null)
						callback.done(expr, null);
				}
				return;
			}
		});
		
		// Both the first evaluation and any element evaluation are collected in this wrapper; the
		// caller gets the coordinator instead.
		dsCW.addDSCancelable(dsCancelable);
		
		return cc;
}

	
	
	// ===================================================
	// expression related
	// ===================================================

	ICancelable addExpression(String expression,final IRequestCompletedCallback callback,final CancelCoordinator cc)
	{
		final 	DSCancellabeWrapper	dsCW = new DSCancellabeWrapper(expression);
		com.ti.debug.engine.ICancelable dsCancelable = eval.requestEvaluation(
				expression,
				new IObjectEventListener<IExpressionEvaluationData>() 
		{
			public void onEvent(final IExpressionEvaluationData data)
			{
				if (cc.isCanceled())
					callback.done(null,null);
				else
				{
					BaseExpressionData expr = null;
					try
					{
						DSExpressionData 				dsExprData = new DSExpressionData(data,true,false);
						if (dsExprData.isArithmeticType || dsExprData.isEnumType)
						{
							DSArithmeticExpressionData 		dsArithmeticData = new DSArithmeticExpressionData(data,dsExprData.rawMemoryRange,dsExprData.addressDspValue);
							expr = new GlobalArithmeticData(DSTask.this,expression,1,dsExprData.addressDspValue,dsArithmeticData,false);
						}
						else
						{
							if (dsExprData.isChar)
							{
								DSArithmeticExpressionData 		dsArithmeticData = new DSArithmeticExpressionData(data,dsExprData.rawMemoryRange,dsExprData.addressDspValue);
								expr = new GlobalStringData(DSTask.this,expression,dsExprData.numElements,dsExprData.addressDspValue,dsArithmeticData,dsExprData.isArrayType);
							}
							else
							if (dsExprData.isArrayType)
							{	// get data for 1 element to build a valid ValueData type
								DSArrayExpressionData 			dsArrayData = new DSArrayExpressionData(data,dsExprData);
								String	firstElementExpression = "(" + expression + ")[0]";
								com.ti.debug.engine.ICancelable dsCancelable2 = eval.requestEvaluation(
										firstElementExpression,
										new IObjectEventListener<IExpressionEvaluationData>() 
										{
													public void onEvent(final IExpressionEvaluationData data)
													{
												if (cc.isCanceled())
													callback.done(null,null);
												else
												{
													BaseExpressionData expr = null;
													try
													{
														DSExpressionData 				dsElementExprData = new DSExpressionData(data,false,false);

														if (dsElementExprData.isArrayOfArithmeticType)
														// 2D array
															new GlobalArrayArrayArithmeticData(DSTask.this,expression,dsExprData,callback,cc);
														else
														if (dsElementExprData.isChar)
															new GlobalArrayArrayArithmeticData(DSTask.this,expression,dsExprData,callback,cc);
														else
														{	
															DSArithmeticExpressionData 		dsElementArithmData = new DSArithmeticExpressionData(data,dsExprData.rawMemoryRange,dsExprData.addressDspValue);
															expr = new GlobalArithmeticData(DSTask.this,expression,dsArrayData.numElements,dsExprData.addressDspValue,dsElementArithmData,true);
														}
													}
													catch (ExpressionException e)
													{
														expr =   createInvalidExpression(expression,e.getMessage());
													}
													if (expr != null)
														callback.done(expr, null);
												}
											}
									});
								dsCW.addDSCancelable(dsCancelable2);
						}
					}
					}
					catch (ExpressionException e)
					{
						expr =   createInvalidExpression(expression,e.getMessage());
					}
					if (expr != null)
						callback.done(expr, null);
				}
				return;
			}
		});
		
		dsCW.addDSCancelable(dsCancelable);
		// Unlike requestGet2, this returns the wrapper that holds the evaluator requests.
		return dsCW;
	}
	
	private InvalidExpressionData  createInvalidExpression(String globalExpression,String errorMessage)
	{
		// Wraps the error message in a data object tied to this task.
		return new InvalidExpressionData(this,globalExpression,errorMessage);
	}

	
	
	// update listener related
	public void	addUpdateListener(IUpdateListener l)
	{
		updateListeners.add(l);
		// Registered as enabled only when the target is not halted.
		continuousUpdator.addUpdateListener(l,!isTargetHalted() );
	}
	
	public void	removeUpdateListener(IUpdateListener l)
	{
		updateListeners.remove(l);
		continuousUpdator.removeUpdateListener(l);
	}
	
	void	removeAllListeners()
	{
		for (IUpdateListener  l : updateListeners)
			continuousUpdator.removeUpdateListener(l);
		// Cleared after each listener is removed from the updator, so both collections end up
		// empty.
		updateListeners.clear();
	}
	
	boolean		isTargetHalted()
	{
		try
		{
		// One-element arrays act as out parameters for the native call; powered starts as true.
		boolean[] OUT_powered = {true};
		boolean[] OUT_secured = new boolean[1];

		/* Get the running state of the task */
		int detailedRunningState = user.getTaskRunningState3(OUT_powered, OUT_secured);
		
		// A state of 0 counts as halted; any other state, or an XPCOMException, yields false.
		if (detailedRunningState == 0 /* Halted */)
		{
			return true;		
		}		
		
		}
		catch (XPCOMException e ) 
		{;}
		return false;
	}
	
	public String 	getId()
	{
		return fullPathName;
	}

	static public boolean	isExressionLogged(String expression)
	{
		// Returns true for every expression.
		return	true;
	}
	
	/**
	 * Lets evaluation code ask only whether a request was canceled.
	 */
	interface ICancelState
	{
		boolean		isCanceled();
	}
	
}
