// Stand-in for the installer library's platform table: Linux and Solaris ids of this project's own
// choosing, both in the unix group -1.
package oracle.sysman.oii.oiix;

public class OiixPlatform
{
  public static final int LINUX = 46;
  public static final int SOLARIS = 23;

  public static int getCurrentPlatform()
  {
    return System.getProperty("os.name").toLowerCase().startsWith("sunos") ? SOLARIS : LINUX;
  }

  public static boolean isPlatInGroup(int group, int platId)
  {
    return group == -1 && (platId == LINUX || platId == SOLARIS);
  }

  public static String getPlatformDirectoryName(int platId)
  {
    return platId == SOLARIS ? "solaris" : "linux64";
  }

  public static String getCurrentPlatformDirectoryName()
  {
    return getPlatformDirectoryName(getCurrentPlatform());
  }
}
