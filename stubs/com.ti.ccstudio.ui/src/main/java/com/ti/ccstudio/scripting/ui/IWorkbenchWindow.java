// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.IWorkbenchWindow: a workbench window as
// scripts see it.
package com.ti.ccstudio.scripting.ui;

public interface IWorkbenchWindow
{
}
