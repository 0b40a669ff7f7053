package com.qx.wz.utils;

/**
 * Array 工具
 */
public final class ArrayUtil {
    /**
     * Static helpers only; reflective instantiation also fails here.
     */
    private ArrayUtil() {
        throw new IllegalStateException("No instance!");
    }

    /**
     * Returns whether the arrays are empty or not
     *
     * @param array any array
     * @return {@code true} if the array is {@code null} or its length is 0 ;
     * otherwise {@code false}.
     */
    public static <T> boolean isEmpty(final T[] array) {
        // Null and zero length both count as empty, so callers need no separate null check.
        return array == null || array.length <= 0;
    }

    /**
     * Returns whether the arrays are not empty or not
     *
     * @param array any array
     * @return {@code true} if the array is not {@code null} and its length > 0 ;
     * otherwise {@code false}.
     */
    public static <T> boolean notEmpty(final T[] array) {
        return !isEmpty(array);
    }


    /**
     *  If {@code array} is null or empty, then throw {@code IllegalArgumentException};
     *  otherwise return {@code array} directly.
     *
     * @param array any array
     * @param <T> The class of the objects in the array.
     * @return array if not empty
     */
    public static <T> T[] requireNotEmpty(final T[] array) {
        // Both null and zero-length input throw; the returned array is the argument itself,
        // allowing use inline in an expression.
        if (isEmpty(array)) {
            throw new IllegalArgumentException();
        }
        return array;
    }

    /**
     * if {@code array} is null or empty, then throw {@code IllegalArgumentException};
     * otherwise return {@code array} directly.
     *
     * @param errorMsg error message
     *
     * @param array any array
     * @param <T> The class of the objects in the array.
     * @return array if not empty
     */
    public static <T> T[] requireNotEmpty(final T[] array, String errorMsg) {
        // Same rule as the one-argument form, with errorMsg used as the exception message.
        if (isEmpty(array)) {
            throw new IllegalArgumentException(errorMsg);
        }
        return array;
    }

    /**
     *  If {@code array} is null or empty, then throw {@code IllegalArgumentException}.
     *
     * @param array any array
     * @param <T> The class of the objects in the array.
     */
    public static <T> void checkNotEmpty(final T[] array) {
        // Same check as requireNotEmpty, for call sites that do not need the array back.
        if (isEmpty(array)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * if {@code array} is null or empty, then throw {@code IllegalArgumentException}.
     *
     * @param errorMsg error message
     *
     * @param array any array
     * @param <T> The class of the objects in the array.
     */
    public static <T> void checkNotEmpty(final T[] array, String errorMsg) {
        if (isEmpty(array)) {
            throw new IllegalArgumentException(errorMsg);
        }
    }

    /**
     * Returns whether the arrays are empty or not
     *
     * @param array any array
     * @return {@code true} if the array is {@code null} or its length is 0 ;
     * otherwise {@code false}.
     */
    public static boolean isEmpty(final int[] array) {
        // int arrays need their own overload because the generic version accepts only object
        // arrays.
        return array == null || array.length <= 0;
    }

    /**
     * Returns whether the arrays are not empty or not
     *
     * @param array any array
     * @return {@code true} if the array is not {@code null} and its length > 0 ;
     * otherwise {@code false}.
     */
    public static boolean notEmpty(final int[] array) {
        return !isEmpty(array);
    }

    /**
     *  If {@code array} is null or empty, then throw {@code IllegalArgumentException};
     *  otherwise return {@code array} directly.
     *
     * @param array any array
     * @return array if not empty
     */
    public static int[] requireNotEmpty(final int[] array) {
        // Throws on null or zero length; otherwise the same array instance is returned.
        if (isEmpty(array)) {
            throw new IllegalArgumentException();
        }
        return array;
    }

    /**
     * if {@code array} is null or empty, then throw {@code IllegalArgumentException};
     * otherwise return {@code array} directly.
     *
     * @param errorMsg error message
     *
     * @param array any array
     * @return array if not empty
     */
    public static int[] requireNotEmpty(final int[] array, String errorMsg) {
        if (isEmpty(array)) {
            throw new IllegalArgumentException(errorMsg);
        }
        return array;
    }

    /**
     *  If {@code array} is null or empty, then throw {@code IllegalArgumentException}.
     *
     * @param array any array
     */
    public static void checkNotEmpty(final int[] array) {
        if (isEmpty(array)) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * if {@code array} is null or empty, then throw {@code IllegalArgumentException}.
     *
     * @param errorMsg error message
     *
     * @param array any array
     */
    public static void checkNotEmpty(final int[] array, String errorMsg) {
        if (isEmpty(array)) {
            throw new IllegalArgumentException(errorMsg);
        }
    }
}
