/*
 * Checks how Reflect picks a method by name, argument count and argument types, using JDK classes
 * found by name and an object it wraps.
 */
package com.tencent.ysdk.framework.dynamic.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** How the facade's calls find their target: name, count and arguments that fit. */
public class ReflectTest {
    @Test
    public void boxedValuesFitPrimitivesOfTheirOwnTypeOnly() {
        // Integer arguments select Math.max(int, int) and Long arguments select max(long, long),
        // each among max's four overloads, so each result has the type of its arguments.
        assertEquals(7, (int) Reflect.on("java.lang.Math").call("max", 3, 7).get());
        assertEquals(7L, (long) Reflect.on("java.lang.Math").call("max", 3L, 7L).get());
        assertEquals("ab", Reflect.on((Object) new StringBuilder("ab")).call("toString").get());
    }

    @Test
    public void nullNeverFitsAPrimitiveAndAMissingMethodFails() {
        // A null cannot fill abs's primitive parameter, and max has no one-argument form, so both
        // lookups end in a RuntimeException.
        assertThrows(RuntimeException.class, () -> Reflect.on("java.lang.Math").call("abs", (Object) null));
        assertThrows(RuntimeException.class, () -> Reflect.on("java.lang.Math").call("max", 3));
        // A StringBuilder fits only valueOf(Object), which returns the builder's text, here
        // "null".
        assertEquals("null", Reflect.on("java.lang.String").call("valueOf", (Object) new StringBuilder("null")).get());
    }
}
