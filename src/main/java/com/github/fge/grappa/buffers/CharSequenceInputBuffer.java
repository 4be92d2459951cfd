/*
 * Serves a character sequence as parser input, with bounded reads, clamped extraction and
 * conversion of an index to a line and column. The constructor records each line start once, so
 * getPosition binary-searches them instead of rescanning the text.
 */
package com.github.fge.grappa.buffers;

import com.github.fge.grappa.support.Position;

import java.util.Arrays;
import java.util.Objects;

public final class CharSequenceInputBuffer
    implements InputBuffer
{
    private final CharSequence input;
    /**
     * Index of the first character of each line after the first
     */
    private final int[] lineStarts;

    public CharSequenceInputBuffer(final CharSequence input)
    {
        this.input = Objects.requireNonNull(input);
        lineStarts = java.util.stream.IntStream.range(0, input.length())
            .filter(i -> input.charAt(i) == '\n').map(i -> i + 1).toArray();
    }

    @Override
    public char charAt(final int index)
    {
        return index >= 0 && index < input.length() ? input.charAt(index) : '\uffff';
    }

    @Override
    public String extract(final int start, final int end)
    {
        final int to = Math.min(end, input.length());
        // Clamping turns a start past the end into an empty result: extract(5, 3) on "abcdef"
        // gives to 3, from 3, "".
        final int from = Math.max(0, Math.min(start, to));
        return input.subSequence(from, to).toString();
    }

    @Override
    public int length()
    {
        return input.length();
    }

    @Override
    public Position getPosition(final int index)
    {
        final int found = Arrays.binarySearch(lineStarts, index);
        final int line = found >= 0 ? found + 1 : -found - 1;
        final int lineStart = line == 0 ? 0 : lineStarts[line - 1];
        return new Position(line + 1, index - lineStart + 1);
    }
}
