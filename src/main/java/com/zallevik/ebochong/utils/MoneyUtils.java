package com.zallevik.ebochong.utils;

import java.math.BigDecimal;

/**
 * Exact arithmetic on money amounts: each double goes through its shortest decimal text, so
 * 0.3 - 0.1 gives 0.2 rather than 0.19999999999999998.
 */
public class MoneyUtils {

    public static double add(double v1, double v2) {
        return decimal(v1).add(decimal(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return decimal(v1).subtract(decimal(v2)).doubleValue();
    }

    /** v1 - v2; a balance covers an amount when this is not negative. */
    public static double difference(double v1, double v2) {
        return subtract(v1, v2);
    }

    /** v1 - v2 for boxed amounts; a null amount counts as 0. */
    public static double subtractBoxed(Double v1, Double v2) {
        return subtract(v1 == null ? 0.0 : v1.doubleValue(), v2 == null ? 0.0 : v2.doubleValue());
    }

    private static BigDecimal decimal(double v) {
        return new BigDecimal(Double.toString(v));
    }
}
