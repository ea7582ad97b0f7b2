// Stand-in for the installer library's path helper: only the members this project calls.
package oracle.sysman.oii.oiix;

import java.io.File;

public class OiixPathOps
{
  /** The path with this platform's separators. */
  public static String getNativeForm(String path)
  {
    return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** The path with forward slashes. */
  public static String getStandardForm(String path)
  {
    return path == null ? null : path.replace('\\', '/');
  }

  public static String concatPath(String dir, String file)
  {
    String d = getStandardForm(dir);
    String f = getStandardForm(file);
    if (d == null || d.length() == 0)
      return f;
    if (f == null || f.length() == 0)
      return d;
    return (d.endsWith("/") ? d : d + "/") + (f.startsWith("/") ? f.substring(1) : f);
  }

  public static String getAbsolutePath(String path)
  {
    return new File(path).getAbsolutePath();
  }

  public static String getParentDir(String path)
  {
    return new File(path).getAbsoluteFile().getParent();
  }

  public static String getFileName(String path)
  {
    return new File(path).getName();
  }
}
