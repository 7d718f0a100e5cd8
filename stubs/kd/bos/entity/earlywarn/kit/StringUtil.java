// Stand-in for the host platform: string checks.
package kd.bos.entity.earlywarn.kit;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
