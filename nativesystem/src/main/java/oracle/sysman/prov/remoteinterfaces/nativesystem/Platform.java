/*
 * Lists the platforms that have shipped paths, here only Linux, and maps a platform id to its
 * directory name through OiixPlatform.
 */
package oracle.sysman.prov.remoteinterfaces.nativesystem;

import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * The platforms that paths are shipped for.
 */
public class Platform
{
  private static final int[] s_platforms = { OiixPlatform.LINUX };

  public static int[] getPlatforms()
  {
    return s_platforms;
  }

  public static String getPlatformDirectoryName(int platId)
  {
    return OiixPlatform.getPlatformDirectoryName(platId);
  }
}
