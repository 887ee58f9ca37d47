package org.mule.tooling.dfl.ui.module.java;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The classes shown as values (leaves) in the Java output tree rather than as beans to open.
 */
public class SimpleTypes {

    public static final Set<Class<?>> CLASSES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            String.class, Character.class, char.class, Boolean.class, boolean.class, Byte.class, byte.class,
            Short.class, short.class, Integer.class, int.class, Long.class, long.class, Float.class, float.class,
            Double.class, double.class, BigInteger.class, BigDecimal.class, Date.class, Calendar.class, Class.class)));
}
