// Stand-in for the configuration support library's password decoding: the hex string is decoded
// to bytes and read as text in the given charset.
package oracle.sysman.emCfg.support;

public class Formatter
{
  public static String hexStringMD5ToNormalString(String hex, String charset) throws Exception
  {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return new String(bytes, charset);
  }
}
