package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.File;

import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

/**
 * Argument checks that fail with FatalException.
 */
public class Assertions implements Constants
{
  /** A null or blank name is an error (PROV-16001). */
  public static void assertName(String name) throws FatalException
  {
    if (name == null || name.trim().length() == 0)
    {
      throw new FatalException("PROV-16001", OiixResourceBundle.getString(RUNTIME_RES, "PROV-16001",
                                                                          new String[] { "name is null or blank" }));
    }
  }

  /** Nothing at the path is an error (PROV-16002). */
  public static void validatePath(String path) throws FatalException
  {
    if (path == null || !new File(path).exists())
    {
      throw new FatalException("PROV-16002", OiixResourceBundle.getString(RUNTIME_RES, "PROV-16002",
                                                                          new String[] { path }));
    }
  }
}
