// Stand-in for the installer library's platform table: one platform, Linux, with an id and a
// directory name of this project's own choosing, in the unix group -1.
package oracle.sysman.oii.oiix;

public class OiixPlatform
{
  public static final int LINUX = 46;

  public static int getCurrentPlatform()
  {
    return LINUX;
  }

  public static boolean isPlatInGroup(int group, int platId)
  {
    return group == -1 && platId == LINUX;
  }

  public static String getPlatformDirectoryName(int platId)
  {
    return "linux64";
  }

  public static String getCurrentPlatformDirectoryName()
  {
    return getPlatformDirectoryName(getCurrentPlatform());
  }
}
