package com.ti.binding.program.internal.model;

import com.ti.binding.program.internal.ProgramModelBase;

/**
 * Main class for the Program OM; all behaviour is inherited from
 * ProgramModelBase.
 */
public class ProgramModel extends ProgramModelBase
{

}
