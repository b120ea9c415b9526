// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.view.IEditor: an editor as scripts see it.
package com.ti.ccstudio.scripting.ui.view;

public interface IEditor
{
}
