package com.ti.binding.program.internal.ds;

public interface IDSPrompter
{
    /**
     * The only two answers; prompt returns one per user response.
     */
    public enum Result
    {
        yes, no
    };

    /**
     * Prompt and set params or not
     * @param caption        The caption title
     * @param question       The question to ask
     * @return a return value of yes or no depending on the user response
     */
    public Result prompt(String caption, String question);
}
