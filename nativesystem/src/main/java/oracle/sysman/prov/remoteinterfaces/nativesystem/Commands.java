package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.logger.ClusterLogger;

/**
 * Creates the Paths of a platform from platformInfo.properties and the files it names, each read
 * from the properties directory when it is there, else from the jar, as ValidatePaths reads them.
 */
public class Commands implements Constants
{
  private final static String RESOURCE_LOC = "oracle/sysman/prov/remoteinterfaces/nativesystem/";

  /** The Paths of the platform, from the directory that PathsPropertiesLoc names or the jar. */
  public Paths createInstance(int platId) throws FatalException
  {
    return createInstance(platId, System.getProperty(PATHS_PROPERTIES_LOC));
  }

  /** The Paths of the platform, from propertiesDir (may be null) or the jar. */
  public Paths createInstance(int platId, String propertiesDir) throws FatalException
  {
    Properties platInfo = load(propertiesDir, "platformInfo.properties", null);
    String files = (platInfo == null) ? null : platInfo.getProperty(String.valueOf(platId));
    if (files == null && OiixPlatform.isPlatInGroup(-1, platId))
    {
      files = platInfo.getProperty("-1");
    }
    if (files == null)
    {
      throw new FatalException("PROV-16003", OiixResourceBundle.getString(RUNTIME_RES, "PROV-16003",
                                                                          new Object[] { String.valueOf(platId) }));
    }
    Properties props = new Properties();
    for (StringTokenizer st = new StringTokenizer(files, ","); st.hasMoreTokens();)
    {
      load(propertiesDir, st.nextToken(), props);
    }
    return new Paths(props);
  }

  /** Loads the file into props (a new Properties when null); null when it is found nowhere. */
  private Properties load(String dir, String file, Properties props)
  {
    if (props == null)
    {
      props = new Properties();
    }
    try
    {
      InputStream in = null;
      if (dir != null && new File(dir, file).isFile())
      {
        in = new FileInputStream(new File(dir, file));
      }
      else
      {
        in = ClassLoader.getSystemResourceAsStream(OiixPathOps.concatPath(RESOURCE_LOC, file));
      }
      if (in == null)
      {
        return null;
      }
      props.load(in);
      in.close();
    }
    catch (IOException e)
    {
      ClusterLogger.log(e);
      return null;
    }
    return props;
  }

  /**
   * Drops from command output the lines that are not the command's own: ssh's host key notices
   * and a non-terminal shell's stty complaints.
   */
  public String replaceErrString(String output) throws FatalException
  {
    List kept = new ArrayList();
    String[] lines = output.split("\n", -1);
    for (int i = 0; i < lines.length; i++)
    {
      if (!lines[i].startsWith("Warning: Permanently added") && !lines[i].startsWith("stty:"))
      {
        kept.add(lines[i]);
      }
    }
    return String.join("\n", kept);
  }
}
