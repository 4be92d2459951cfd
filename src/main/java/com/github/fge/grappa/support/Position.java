package com.github.fge.grappa.support;

/**
 * A line and a column in an input buffer, both starting at 1
 */
public final class Position
{
    private final int line;
    private final int column;

    public Position(final int line, final int column)
    {
        this.line = line;
        this.column = column;
    }

    public int getLine()
    {
        return line;
    }

    public int getColumn()
    {
        return column;
    }

    @Override
    public String toString()
    {
        return "line " + line + ", column " + column;
    }
}
