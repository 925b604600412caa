/*
 * Emptiness checks that also accept null: each one returns true for null as well as for an empty
 * string, array or list.
 */
package helpers;

import java.util.List;

public class StaticMethods {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
