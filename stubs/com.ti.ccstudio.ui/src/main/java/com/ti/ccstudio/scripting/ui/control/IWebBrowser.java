// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.control.IWebBrowser: a part's web browser
// as scripts see it.
package com.ti.ccstudio.scripting.ui.control;

public interface IWebBrowser
{
}
