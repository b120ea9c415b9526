// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.view.IView: a view as scripts see it.
package com.ti.ccstudio.scripting.ui.view;

public interface IView
{
}
