// Stand-in for the installer library's list helper.
package oracle.sysman.oii.oiix;

public class OiixFunctionOps
{
  /** The entries joined with the separator; "" for null. */
  public static String implodeList(String[] list, String separator)
  {
    return list == null ? "" : String.join(separator, list);
  }
}
