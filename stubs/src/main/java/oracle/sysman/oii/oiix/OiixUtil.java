// Stand-in for the installer library's small checks.
package oracle.sysman.oii.oiix;

public class OiixUtil
{
  public static boolean isEmpty(Object[] array)
  {
    return array == null || array.length == 0;
  }

  public static boolean isNullOrBlank(String s, boolean trim)
  {
    return s == null || (trim ? s.trim() : s).length() == 0;
  }
}
