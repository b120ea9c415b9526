/*
 * Runs a JavaScript script for a DSScriptInfo, taking the script from a file path, from inline
 * text, or from both. The output and error streams of the script engine both go to the caller's
 * IScriptWriter through MyWriter, wrapped in a MyScriptContext. The script variables are bound
 * into the engine scope. Success is signalled by a null status and failure by an error status.
 */
package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.DSScriptInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;

public class DSScriptExecutor 
{
	/**
	 * Adapts an IScriptWriter to java.io.Writer so script print output can be forwarded as
	 * strings; with a null IScriptWriter output is dropped.
	 */
	class MyWriter extends Writer 
	{
		IScriptWriter		writer;
		
		MyWriter (IScriptWriter	writer)
		{
			this.writer = writer;
		}
		
	    @Override
	    public void close() throws IOException {    	    	
	    }

	    @Override
	    public void flush() throws IOException {        	
	    }

	    @Override
	    public void write(char[] csq,int start,int len) throws IOException {  
	    	if (writer != null)
	    	{
		    	// Copies only the requested slice; for example start=2, len=3 forwards characters
		    	// 2, 3 and 4.
		    	String  msg = new String(java.util.Arrays.copyOfRange(csq, start, start + len));
		    	writer.write(msg);
	    	}
	    }
	}
	/**
	 * Overrides both writer getters to return PrintWriters over the given MyWriters, so standard
	 * and error output reach the engine through this context.
	 */
	class MyScriptContext extends SimpleScriptContext
	{
        Writer errW = null;
        Writer outW = null;

        MyScriptContext (MyWriter outW,MyWriter errW)
        {
        	this.outW = new PrintWriter(outW);
        	this.errW = new PrintWriter(errW);
        }
        
        public synchronized Writer getErrorWriter()
        {
        	return errW;
        }
        
        public synchronized Writer getWriter()
        {
        	return outW;
        }
	}

	public IStatus	run(DSScriptInfo	info,IScriptWriter	writer)
	{
		return run(info,writer,null);
	}
	
	/**
	 * If result is non-null and non-empty, slot 0 receives the value of the last evaluation.
	 */
	public IStatus	run(DSScriptInfo	info,IScriptWriter	writer,Object[] result)
	{
		String	infoText = info.getText();
		// At least one source is required; with neither, the message is reported to the writer and
		// returned as an error status before any engine is created.
		if (info.getPath() == null && infoText == null)
		{
			String 	errorMsg = "Script path or text is not specified.";			
			writer.write(errorMsg);
			return AbstractStatus.createErrorStatus(errorMsg);
		}		

		try 
		{
	        // The manager is built on the class loader of the org.openjdk.nashorn factory, so the
	        // lookup by the name "JavaScript" searches that loader.
	        ScriptEngineManager mgr = new ScriptEngineManager(org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory.class.getClassLoader());
	        ScriptEngine jsEngine = mgr.getEngineByName("JavaScript");

	        String str = "";
	        if (info.getPath() != null)
	        {
		        byte[] encoded = Files.readAllBytes(Paths.get(info.getPath()));
		        str = new String(encoded, StandardCharsets.UTF_8);
	        }
	        
			// On any runtime whose version does not start with "1.7", Nashorn's Mozilla
			// compatibility script is loaded ahead of the file text.
			if (!System.getProperty("java.version").startsWith("1.7"))
			{
		        String cmd = "load(\"nashorn:mozilla_compat.js\");\n";        
		        str = cmd	+ str;
			}

			MyWriter 			myErrW = new MyWriter(writer);
			// Both writers wrap the same IScriptWriter, so output and error text end up
			// interleaved in one sink.
			MyWriter 			myOutW = new MyWriter(writer);

			MyScriptContext 	myContext =  new MyScriptContext(myOutW,myErrW);
			
	        Bindings 			bindings = jsEngine.createBindings();
	        
  	        for (Map.Entry<String, String> entry : info.getVars().entrySet()) 
  	        {
  	            bindings.put(entry.getKey(), entry.getValue());
  	        }
  	        
  	        myContext.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
	        
  	        Object 		ret = null;
  	        // The file text runs before the inline text in the same context, so inline text can
  	        // use what the file defined; with both given, ret holds the inline text's value.
  	        if (str.length() > 0)
  	        	ret = jsEngine.eval(str,myContext);
  	        if (infoText != null)
  	        	ret = jsEngine.eval(infoText,myContext);
  	        if (result!=null && result.length>0)
  	        	result[0] = ret;
		} 
		catch (Exception e)
		{
			String 	errorMessage = e.getMessage();
			writer.write(errorMessage);
			return AbstractStatus.createErrorStatus(errorMessage);
		}
		return null;
	}

}
