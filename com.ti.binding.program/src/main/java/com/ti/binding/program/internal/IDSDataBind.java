package com.ti.binding.program.internal;

interface IDSDataBind {
    /** Write value to the target and call Bind.setValue(Object,callback) when done */
    public void writeValue();

    /** Read value from the target and call Bind.setValue(Object,callback) when done */
    public void readValue();

    public boolean cancel();
    public void assingAfterReadCompleted(Object result);
    /**
     * The target expression this bind reads and writes.
     */
    public String getExpression();
}
