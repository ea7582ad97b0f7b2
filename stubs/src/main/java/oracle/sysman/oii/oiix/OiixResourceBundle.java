// Stand-in for the installer library's message lookup: the bundle's message with the args put in.
package oracle.sysman.oii.oiix;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class OiixResourceBundle
{
  public static String getString(String bundle, String key)
  {
    return getString(bundle, key, null);
  }

  /** Falls back to the key itself where the bundle or the key is missing. */
  public static String getString(String bundle, String key, Object[] args)
  {
    String message;
    try
    {
      message = ResourceBundle.getBundle(bundle).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
    return args == null ? message : MessageFormat.format(message, args);
  }
}
