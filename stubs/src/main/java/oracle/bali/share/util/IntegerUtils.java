// Stand-in for the UI library's integer cache.
package oracle.bali.share.util;

public class IntegerUtils
{
  public static Integer getInteger(int i)
  {
    return Integer.valueOf(i);
  }
}
