// Stand-in for TI's com.ti.browser.ITIBrowserFunction: Java code called from the page's JavaScript.
package com.ti.browser;

public interface ITIBrowserFunction
{
   Object execute(Object[] arguments);
}
