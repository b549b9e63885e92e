/*
 * Converts loosely typed values to BigDecimal, falling back to zero when a value is missing or
 * cannot be parsed.
 */
package kd.imc.irew.common.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 数值工具
 */
public class BigDecimalUtil {

    /**
     * The value as a BigDecimal; null, blank or not a number gives zero.
     */
    public static BigDecimal transDecimal(Object value) {
        // An existing BigDecimal comes back as the same instance, with its scale kept.
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || StringUtils.isBlank(value.toString())) {
            return BigDecimal.ZERO;
        }
        try {
            // Trimming lets " 12.50 " parse, and exponent forms such as "1e3" parse too.
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
