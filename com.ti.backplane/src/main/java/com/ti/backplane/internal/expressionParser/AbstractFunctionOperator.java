package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBind;
import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStaleListener;
import com.ti.backplane.bind.IStatus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class providing the {@link IUriElement} implementation for
 * function operators.
 * <p>Classes that implement function operators must derive from this
 * class.</p>
 */
abstract class AbstractFunctionOperator<T extends IBindValue, V extends IUriElement<T>>
	implements IUriElement<T>
{
	/**
	 * Base class for function operator object factories.
	 * @param <T>  Binding type
	 * @param <V>  Element type
	 */
	static abstract class Factory<T extends IBindValue, V extends IUriElement<T>>
		implements IOperatorFactory<T,V>
	{
		/**
		 * Constructor
		 * @param functionName  Function name
		 * @param numParams  Number of function parameters
		 */
		protected Factory (String functionName, int numParams) {
			// The stored name includes "(", so "max" matches only text starting with "max(", and
			// getOperator returns "max(".
			this.functionName = functionName + "(";
			this.numParameters = numParams;
		}
		/**
		 * Factory method for custom function instances.
		 * Derived classes must override this method and create a new function instance.
		 * @return New, uninitialized function operator instance
		 */
		protected abstract AbstractFunctionOperator<T, V> createOperator();
		/** Text string for the function name, including open brace */
		private String functionName;
		/** The number of expected parameters */
		private int numParameters;
		/* (non-Javadoc)
		 * @see com.ti.backplane.internal.expressionParser.IOperatorFactory#parse(java.lang.String, boolean, com.ti.backplane.internal.expressionParser.AbstractUriBinding.Factory, int, com.ti.backplane.bind.AbstractBindProvider)
		 */
		public V parse
			(String uri, 
			 boolean readOnly, 
			 AbstractUriBinding.Factory<T,V> binderFactory, 
			 int precedence, 
			 AbstractBindProvider backplane) 
			throws UriParseException 
		{
			// Stays null when the text does not start with the name and "(", so other factories
			// can try it. Each compose...ErrMsg method of this factory throws UriParseException.
			V result = null;
			if (uri.startsWith(functionName))
			{
				if (uri.endsWith(")"))
				{
					// Functions are read-only, so this throws whenever a writable binding is
					// requested.
					if (!readOnly) {
						composeReadOnlyErrMsg (functionName);
					}
					// Strip the "name(" prefix and the closing ")", leaving only the parameter
					// text.
					uri = uri.substring(functionName.length(), uri.length() - 1);
					ArrayList<V> operands = null;
					// With zero parameters, operands stays null; every Binding loop checks for
					// that.
					if (numParameters > 0) {
						operands = new ArrayList<V>(numParameters);					
					}
					// Parameters are taken from the end. Each pass splits at the last comma, takes
					// the text after it and keeps the rest. For "max(a, b)" expecting 2: pass i=1
					// takes " b" and leaves "a", then pass i=0 takes "a".
					for (int i = numParameters; i-- > 0;) {
						
						// Parse the last function parameter
						int idx = 0;
						String arg = uri;
						// No usable comma (none, one at position 0, or one as the last character)
						// means the remaining text is a single argument.
						if ((((idx = binderFactory.findLastIndexOf(arg, ",")) <= 0) ||
								(idx >= arg.length() - 1))) {
							
							// Can't find a comma, so this operand must be the only one
							if (i > 0) {
								// More parameters are still expected. The count reported is
								// numParameters - i, so expecting 3 for "f(a)" fails on the first
								// pass with 1 found.
								composeMissingFunctionParameterErrMsg (functionName, numParameters, numParameters - i);
							} 
						} else if (i == 0) {
							
							// No more parameters. There are too many
							composeTooManyParametersErrMsg (functionName, numParameters);
						} else {
							// The comma splits off this parameter. On the final pass (i == 0), a
							// comma instead means there are extra parameters, and parsing throws.
							arg = arg.substring(idx +1);
							uri = uri.substring(0, idx);
						}
						// Each argument is parsed as a complete expression starting from
						// precedence 0.
						V operand = binderFactory.parseExpression(arg.trim(), readOnly, 0, backplane);
						if (operand != null) {
							// Inserting at the front restores source order, since parameters are
							// found from last to first.
							operands.add(0, operand);
						} else {
							// An argument that parses to null counts as missing.
							composeMissingFunctionParameterErrMsg (functionName, numParameters, numParameters - i);
						}
					}
					// Only the zero-parameter case checks the leftover text; any non-blank text
					// between the parentheses, e.g. "f(x)", means too many parameters.
					uri = uri.trim();
					if ((numParameters == 0) && (uri.length() > 0)) {
						composeTooManyParametersErrMsg (functionName, numParameters);
					}
					// createOperator returns an uninitialized instance, so the name and operands
					// are assigned here.
					AbstractFunctionOperator<T,V> operator = createOperator();
					operator.functionName = functionName;
					operator.operands = operands;
					result = (V)operator;
				} else {
					// The text starts with the name but does not end with ")". With no ")" at all,
					// a closing parenthesis is missing; otherwise the text after the last ")" is
					// reported as a missing operator.
					int index = uri.lastIndexOf(")");
					if (index < 0) {
						AbstractUriBinding.Factory.composeMissingClosingBraceErrMsg (uri, "a ')' closing parenthesis");
					} else {
						AbstractUriBinding.Factory.composeMissingOperatorErrMsg (uri.substring(index + 1));
					}
				}
			}
			return result;
		}
		private static void composeReadOnlyErrMsg (String functionName) throws UriParseException {
			StringBuilder msg = new StringBuilder();
			msg.append("The '");
			msg.append(functionName);
			msg.append(")' function is not allowed here.  You cannot use function calls to bind read/write properties.");
			throw new UriParseException(msg.toString());
		}
		/**
		 * actualParams is the number of parameters found before parsing stopped.
		 */
		private static void composeMissingFunctionParameterErrMsg (String functionName, int expectedParams, int actualParams) throws UriParseException {
			StringBuilder msg = new StringBuilder();
			msg.append("To be honest, I was expecting the function \"");
			msg.append(functionName);
			msg.append(")\" to have ");
			msg.append(expectedParams);
			msg.append(" parameters, but I only found ");
			msg.append(actualParams);
			msg.append(".");
			throw new UriParseException(msg.toString());
		}
		private static void composeTooManyParametersErrMsg (String functionName, int expectedParams) throws UriParseException {
			StringBuilder msg = new StringBuilder();
			msg.append("To be honest, I was expecting the function \"");
			msg.append(functionName);
			msg.append(")\" to have ");
			msg.append(expectedParams);
			msg.append(" parameters, but I found too many.");
			throw new UriParseException(msg.toString());
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.internal.expressionParser.IOperatorFactory#getOperator()
		 */
		public String getOperator() {
			return functionName;
		}
	}	
	/**
	 * Base class for function operator bindings.  Provides a generic way to handle
	 * multiple arguments and basic functionality for the function operators.
	 */
	@SuppressWarnings("javadoc")
	static abstract class Binding<T extends IBindValue> extends AbstractBind 
		implements IBindValue, IDisposable 
	{
		/**
		 * Returns the operator function name (without brackets)
		 * @return Operator name
		 */
		protected abstract String getFunctionName();	
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.AbstractBind#getOperator()
		 */
		protected String getOperator() {
			// For example, the function name "max" gives "max()".
			return getFunctionName() + "()";
		}		
		
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#addChangedListener(com.ti.backplane.bind.IChangedListener)
		 */
		public void addChangedListener (IChangedListener listener) {
			// operands is null for zero-parameter functions, which is why every loop checks it.
			if (operands != null) {
				for (T operand : operands) {
					operand.addChangedListener(listener);
				}
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#removeChangedListener(com.ti.backplane.bind.IChangedListener)
		 */
		public void removeChangedListener (IChangedListener listener) {
			if (operands != null) {
				for (T operand : operands) {
					operand.removeChangedListener(listener);
				}
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.AbstractBind#getStatus()
		 */
		@Override
		public IStatus getStatus () {
			// The binding's own status comes first, then the first operand in order whose status
			// is non-null.
			IStatus result = super.getStatus ();
			
			if (result == null) {
				if (operands != null) {
					for (T operand : operands) {
						if ((result = operand.getStatus ()) != null) {
							break;
						}
					}
				}
			}
			return result;
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#addBindListener(com.ti.backplane.bind.IBindListener)
		 */
		public void addBindListener (IBindListener listener) {
			super.addBindListener(listener);
			if (operands != null) {
				for (T operand : operands) {
					operand.addBindListener(listener);
				}
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#removeBindListener(com.ti.backplane.bind.IBindListener)
		 */	
		public void removeBindListener (IBindListener listener) {
			super.removeBindListener(listener);
			if (operands != null) {
				for (T operand : operands) {
					operand.removeBindListener(listener);
				}
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IDisposable#dispose()
		 */
		public void dispose() {
			if (operands != null) {
				for (T operand : operands) {
					if (operand instanceof IDisposable) {
						((IDisposable)operand).dispose();
					}
				}
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#setValue(java.lang.Object, com.ti.backplane.bind.IFinished)
		 */
		public void setValue(Object value, IFinished callback) {
			// Function results are read-only: the value is discarded and the callback completes
			// with no status.
			callback.done(null);
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#isReadOnly()
		 */
		public boolean isReadOnly() {
			return true;
		}
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// For example, "max(a, b)".
			StringBuilder result = new StringBuilder (getFunctionName());
			result.append('(');
			boolean firstTime = true;
			if (operands != null) {
				for (T operand : operands) {
					if (!firstTime) {
						result.append(", ");
					}
					result.append(operand.toString());
					firstTime = false;
				}
			}
			result.append(')');
			return result.toString();
		}
		/**
		 * Function operators are stale if any operand is stale
		 */
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#isStale()
		 */
		public boolean isStale() {
			if (operands != null) {
				for (T operand : operands) {
					if (operand.isStale()) {
						return true;
					}
				}
			}
			return false;
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#addStaleListener(com.ti.backplane.bind.IStaleListener)
		 */
		public void addStaleListener(IStaleListener listener) {
			if (operands != null) {
				for (T operand : operands) {
					operand.addStaleListener(listener);
				}
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#removeStaleListener(com.ti.backplane.bind.IStaleListener)
		 */
		public void removeStaleListener(IStaleListener listener) {
			if (operands != null) {
				for (T operand : operands) {
					operand.removeStaleListener(listener);
				}
			}
		}

		/** Function operands */
		protected ArrayList<T> operands;		
	}
	/**
	 * Protected factory method, overridden in derived classes.
	 * Derived classes must implement this method and
	 * create the function operator instance.
	 * @param context  Binding context
	 * @return New binding instance
	 */
	protected abstract Binding<T> createBinding(IBindingContext context);
		
	/* (non-Javadoc)
	 * @see com.ti.backplane.internal.expressionParser.IUriElement#bind(com.ti.backplane.internal.expressionParser.IBindingContext)
	 */
	@SuppressWarnings("unchecked")
	public T bind (IBindingContext context) {			
		// Every operand is bound with the same context and in order, so the bound operands follow
		// parse order. With zero parameters, operands stays null.
		Binding<T> result = createBinding(context);
		if (operands != null) {
			int cnt = operands.size();
			result.operands = new ArrayList<T>(cnt);
			
			// Bind the operands first
			for (int i = 0; i < operands.size(); i++) {
				result.operands.add(operands.get(i).bind(context));
			}
		}
		return (T) result;
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.internal.expressionParser.IUriElement#toOperandText()
	 */
	public String toOperandText (){
		// functionName already ends with "(", so only the closing ")" is appended, e.g. "max(a,
		// b)".
		StringBuilder result = new StringBuilder (functionName);
		boolean firstTime = true;
		if (operands != null) {
			for (V operand : operands) {
				if (!firstTime) {
					result.append(", ");
				}
				result.append(operand.toOperandText());						
				firstTime = false;
			}
		}
		result.append(')');

		return result.toString();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString (){
		return "value:" + toOperandText();
	}	
	/** Function name */
	protected String functionName;
	/** Function operands */
	protected ArrayList<V> operands;
}
