/*
 * Plain holder of a pack's identity, icon and folder keys.
 */
package packinfo;

public class PackDescriptor {
    public String packageName;
    public int iconRes;

    public int[] folderKeys;
}
