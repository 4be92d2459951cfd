/*
 * Abstract named value supplier; the constructor rejects a null name with a NullPointerException
 * whose message is "name".
 */
package com.github.fge.grappa.transform.runtime;

import java.util.Objects;
import java.util.function.Supplier;

public abstract class BaseVarInit<V>
    extends BaseGroupClass
    implements Supplier<V>
{
    protected BaseVarInit(final String name)
    {
        super(Objects.requireNonNull(name, "name"));
    }
}
