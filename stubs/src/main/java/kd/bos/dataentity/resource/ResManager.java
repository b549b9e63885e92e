// Stand-in for the host platform (kd.bos), not its real code: resource texts; returns the given text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
