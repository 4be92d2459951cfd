package com.github.fge.grappa.run.context;

import com.github.fge.grappa.buffers.InputBuffer;
import com.github.fge.grappa.rules.Rule;

/**
 * The state of a rule match, as actions and listeners see it
 */
public interface Context<V>
{
    InputBuffer getInputBuffer();

    /**
     * Where the match of the current rule began
     */
    int getStartIndex();

    int getCurrentIndex();

    char getCurrentChar();

    Rule getRule();

    /**
     * The text from the start index to the current index
     */
    String getMatch();
}
