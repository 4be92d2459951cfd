package com.github.fge.grappa.buffers;

import com.github.fge.grappa.support.Position;

/**
 * The text a parser runs on
 */
public interface InputBuffer
{
    /**
     * The character at the index, or {@code '\uffff'} at or past the end of input.
     */
    char charAt(int index);

    String extract(int start, int end);

    int length();

    Position getPosition(int index);
}
