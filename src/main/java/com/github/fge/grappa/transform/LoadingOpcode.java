/*
 * Maps an ASM type to the JVM instruction that loads a local variable of that type, using a static
 * table keyed by the type's sort.
 */
package com.github.fge.grappa.transform;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import org.objectweb.asm.Type;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.DLOAD;
import static org.objectweb.asm.Opcodes.FLOAD;
import static org.objectweb.asm.Opcodes.ILOAD;
import static org.objectweb.asm.Opcodes.LLOAD;

public final class LoadingOpcode
{
    private static final Map<Integer, Integer> LOADING_OPCODES;

    static
    {
        final ImmutableMap.Builder<Integer, Integer> builder
            = ImmutableMap.builder();
        // Boolean, char, byte and short all load with ILOAD because the JVM holds them in
        // int-sized local slots.
        builder.put(Type.BOOLEAN, ILOAD);
        builder.put(Type.CHAR, ILOAD);
        builder.put(Type.BYTE, ILOAD);
        builder.put(Type.SHORT, ILOAD);
        builder.put(Type.INT, ILOAD);
        builder.put(Type.LONG, LLOAD);
        builder.put(Type.FLOAT, FLOAD);
        builder.put(Type.DOUBLE, DLOAD);
        builder.put(Type.ARRAY, ALOAD);
        builder.put(Type.OBJECT, ALOAD);
        LOADING_OPCODES = builder.build();
    }

    private LoadingOpcode()
    {
    }

    public static int forType(@Nonnull final Type type)
    {
        Objects.requireNonNull(type);
        // A sort missing from the table, such as VOID or METHOD, gives an absent Optional whose
        // get() throws IllegalStateException; for example Type.LONG_TYPE yields LLOAD.
        return Optional.fromNullable(LOADING_OPCODES.get(type.getSort())).get();
    }
}
