package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.logger.ClusterLogger;

/**
 * Use this for validating that executable paths match the current environment. Any mismatch will be
 * notified to console log.
 * 
 */
public class ValidatePaths implements Constants
{
  private static boolean DEBUG = false;

  /**
   * These are the keys checked by validatePaths, in this order. A key missing from every loaded
   * file is reported with an empty value, e.g. "SUDO_PATH=".
   */
  private static String VARS[] =
  { "PING_PATH", "TRUE", "RSH_PATH", "RCP_PATH", "SSH_PATH", "SCP_PATH", "SH_PATH", "TAR_PATH",
      "UNZIP_PATH", "ZIP_PATH", "CAT_PATH", "MKDIR_PATH", "RM_PATH", "RMDIR_PATH", "CHMOD_PATH",
      "CHOWN_PATH", "XARGS_PATH", "DF_PATH", "MV_PATH", "SUDO_PATH", "LN_PATH", "LS_PATH",
      "TOUCH_PATH", "HOSTNAME_PATH", "DATE_PATH", "CP_PATH", "SCRATCHPATH" };

  // Property file which has the list of platforms which is supported and for
  // each platform the corresponding property file from which properties has to be loaded.
  private final static String PLATFORM_INFO_PROPERTIES = "platformInfo.properties";

  // Resource location
  private final static String RESOURCE_LOC = "oracle/sysman/prov/remoteinterfaces/nativesystem/";

  // Properties directory - if the properties file are available in file system
  // specify the complete path of the directory.
  private static String s_sPropertiesDir = null;

  // Holds the platform info
  private static Map s_platInfo = null;
  // Holds all the properties
  private static Map s_props = null;

  /**
   * Loads properties from the file.
   * 
   * @param path -
   *          file name with full path.
   * @return
   */
  private static boolean loadFile(String path)
  {
    // Load the file in to a temp property
    Properties temp = loadPropertiesFile(path);
    if (temp == null)
    {
      // File was not found in the given path.
      return false;
    }

    // File was found and was loaded in to temp property
    for (Enumeration propNames = temp.propertyNames(); propNames.hasMoreElements();)
    {
      String propName = (String) propNames.nextElement();
      String propVal = (String) temp.get(propName);

      // Later files overwrite earlier keys, so the order of file names in platformInfo.properties
      // sets precedence.
      s_props.put(propName, propVal);
    }
    return true;
  }

  /**
   * Loads properties from the resources
   * 
   * @param path -
   *          file name with full path.
   */
  private static void loadResource(String path)
  {
    // Convert the path to its native form and look it up through the system class loader
    path = OiixPathOps.getNativeForm(path);
    // The resource is looked up only through the system class loader, so it must be on the
    // application class path. A missing resource adds nothing and is not reported.
    InputStream in = ClassLoader.getSystemResourceAsStream(path);

    Properties temp = null;
    if (in != null)
    {
      try
      {
        temp = new Properties();
        temp.load(in);
        in.close();
      }
      catch (IOException e)
      {
        ClusterLogger.log(e);
      }

      // File was found and was loaded in to temp property
      for (Enumeration propNames = temp.propertyNames(); propNames.hasMoreElements();)
      {
        String propName = (String) propNames.nextElement();
        String propVal = (String) temp.get(propName);

        // As with files, later resources overwrite keys loaded earlier.
        s_props.put(propName, propVal);
      }
    }
  }

  /**
   * Load the file and return the property
   * 
   * @param path
   * @return
   */
  private static Properties loadPropertiesFile(String path)
  {
    // Convert the path to its native form
    path = OiixPathOps.getNativeForm(path);
    Properties temp = null;
    try
    {
      // Load properties file
      FileInputStream fs = new FileInputStream(path);

      // Read properties from the file
      temp = new Properties();
      temp.load(fs);
      fs.close();
    }
    catch (IOException e2)
    {
      // Only the message is logged. A missing file is expected here, because callers then try the
      // class path.
      ClusterLogger.log(e2.getMessage());
    }
    // returns null if the file could not be opened
    return temp;
  }

  /**
   * Prints one dot per key as progress. Only keys in VARS are checked; other loaded keys are
   * ignored. All problems are collected and reported together at the end.
   */
  private static void validatePaths()
  {
    System.out.print("\nVerify paths ..");

    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < VARS.length; i++)
    {
      String propName = VARS[i];
      String val = (String) s_props.get(propName);

      System.out.print(".");
      if (val != null)
      {
        try
        {
          // A failed check does not stop the loop; the key and value are added to the report.
          Assertions.validatePath(val);
        }
        catch (FatalException e)
        {
          buf.append(propName);
          buf.append("=");
          buf.append(val);
          buf.append("\n");
        }
      }
      else
      {
        buf.append(propName);
        buf.append("=");
        buf.append("\n");
      }
    }
    if (buf.length() > 0)
    {
      ClusterLogger
                   .log("\n###############################################################\n",
                        ClusterLogger.LOG_INFO, true);
      ClusterLogger
                   .log("The following executables were not found at their default locations. Please provide the locations in userPaths.properties.\n",
                        ClusterLogger.LOG_INFO, true);
      ClusterLogger.log(buf.toString(), ClusterLogger.LOG_INFO, true);
      ClusterLogger.log("\nSteps to specify the command locations:", ClusterLogger.LOG_INFO, true);
      ClusterLogger
                   .log("  Set system property oracle.sysman.prov.PathsPropertiesLoc to a directory d.\n  Create a file userPaths.properties in the directory d.\n  Specify the correct locations of the commands in the properties file.",
                        ClusterLogger.LOG_INFO, true);
    }
    else
    {
      ClusterLogger.log("\nVerification completed successfully.", ClusterLogger.LOG_INFO, true);
    }
  }

  private static void loadPaths()
  {
    String[] files = null;
    int platId = OiixPlatform.getCurrentPlatform();
    // Keys in s_platInfo are Integer, so the platform id must be boxed to match.
    files = (String[]) s_platInfo.get(new Integer(platId));

    // If we could not find properties for the platform then check if it is unix
    if (files == null || files.length == 0)
    {
      // -1 is the unix platform group
      if (OiixPlatform.isPlatInGroup(-1, platId))
      {
        // If the given platform belongs to unix group then load the unix group's properties
        files = (String[]) s_platInfo.get(new Integer(-1));
      }
      if (files == null || files.length == 0)
      {
        // Given platform OR UNIX platform is not found.
        ClusterLogger.log("ERROR: Unable to find properties for the current platform.",
                          ClusterLogger.LOG_INFO, true);
        // If neither the exact platform nor its group has files, the tool exits with status 1.
        System.exit(1);
      }
    }

    // Map which holds the loaded properties
    s_props = new HashMap();
    String absPath = null;
    boolean loadResource = true;
    // Iterate through all the properties file which has to be loaded
    for (int i = 0; i < files.length; i++)
    {
      // First try to find the file in file system.
      loadResource = true;
      // For each file, the properties directory is tried first, and the jar resource only when
      // that file is missing there, so files can come from a mix of both.
      if (s_sPropertiesDir != null)
      {
        // Try loading the files from the filesystem
        absPath = OiixPathOps.concatPath(s_sPropertiesDir, files[i]);
        ClusterLogger.log("Loading properties: " + absPath, ClusterLogger.LOG_INFO);
        // loadFile returns false only when the file could not be opened.
        loadResource = !loadFile(absPath);
      }
      if (loadResource)
      {
        // Either properties dir was not specified or the properties files was not found in the file
        // system - So try in class path
        absPath = OiixPathOps.concatPath(RESOURCE_LOC, files[i]);
        ClusterLogger.log("Loading properties from jar: " + absPath, ClusterLogger.LOG_INFO);
        loadResource(absPath);
      }
    }

    if (DEBUG)
    {
      for (Iterator propNames = s_props.keySet().iterator(); propNames.hasNext();)
      {
        String propName = (String) propNames.next();
        String val = (String) s_props.get(propName);
      }
    }
  }

  /**
   * @param args
   */
  public static void main(String[] args)
  {
    // Check the arguments
    for (int i = 0; i < args.length; i++)
    {
      // Only "-dirloc <dir>" with a non-blank directory is accepted. Any other argument, or
      // -dirloc as the last argument, prints usage and exits with 1. A repeated -dirloc replaces
      // the earlier one.
      if (args[i].equals("-dirloc") && i < (args.length - 1) && args[i + 1].trim().length() != 0)
      {
        s_sPropertiesDir = OiixPathOps.getAbsolutePath(args[i + 1]);
        // Skip the directory value just consumed.
        i++;
      }
      else
      {
        ClusterLogger
                     .log("Optional arguments:\n -dirloc <location where the properties files are present>\n"
                              + "    If the properties file is not present in the specified location, it will search for the file in the "
                              + "classpath.\n", ClusterLogger.LOG_INFO, true);
        System.exit(1);
      }
    }
    // Load platformInfo.properties - This indicates what are all the
    // platforms which are supported and the properties file to be loaded for
    // each platform.
    boolean loadResource = true;
    Properties temp = null;
    if (s_sPropertiesDir != null)
    {
      // Set the abs path and load the file
      String absPath = OiixPathOps.concatPath(s_sPropertiesDir, PLATFORM_INFO_PROPERTIES);
      ClusterLogger.log("Loading " + PLATFORM_INFO_PROPERTIES + ": " + absPath,
                        ClusterLogger.LOG_INFO);
      temp = loadPropertiesFile(absPath);
      // Fall back to the class path only if the file could not be opened in the directory.
      loadResource = temp == null;
    }
    if (loadResource)
    {
      // Either properties dir was not specified or the properties files was not found in the file
      // system - So try in class path
      String absPath = OiixPathOps.concatPath(RESOURCE_LOC, PLATFORM_INFO_PROPERTIES);
      ClusterLogger.log("Loading " + PLATFORM_INFO_PROPERTIES + " from jar: " + absPath,
                        ClusterLogger.LOG_INFO);
      InputStream in = ClassLoader.getSystemResourceAsStream(absPath);

      if (in != null)
      {
        try
        {
          temp = new Properties();
          temp.load(in);
          in.close();
        }
        catch (IOException e)
        {
          ClusterLogger.log(e);
        }
      }
    }

    // Without platform info no paths can be loaded, so the tool exits with status 1.
    if (temp == null)
    {
      ClusterLogger.log(PLATFORM_INFO_PROPERTIES + " was not found.", ClusterLogger.LOG_INFO, true);
      System.exit(1);
    }

    // File was found and was loaded in to temp property
    s_platInfo = new HashMap();
    Integer propName = null;
    String tempName = null;
    String propVal = null;

    Enumeration propNames = temp.propertyNames();
    if (DEBUG)
    {
      System.out.print("Supported platforms: ");
    }
    while (propNames.hasMoreElements())
    {
      propName = null;
      tempName = null;
      try
      {
        tempName = (String) propNames.nextElement();
        // Keys are platform ids as integers, e.g. "-1" for the unix group used by loadPaths. A
        // non-numeric key is logged and its files are stored under a null key.
        propName = new Integer(tempName);
      }
      catch (NumberFormatException nfe)
      {
        ClusterLogger.log(nfe);
      }
      propVal = (String) temp.get(tempName);

      // The value is a comma-separated list of file names, loaded in order; e.g.
      // "a.properties,b.properties" gives two files. Empty tokens are skipped, but spaces around
      // names are kept.
      StringTokenizer st = new StringTokenizer(propVal, ",");
      int numFiles = st.countTokens();

      String[] files = new String[numFiles];
      for (int i = 0; i < numFiles; i++)
      {
        files[i] = st.nextToken();
      }
      if (DEBUG)
      {
        System.out.print(tempName + " ");
      }
      s_platInfo.put(propName, files);
    }

    // Properties are loaded. Now load the paths.
    loadPaths();
    // This must follow loadPaths, which fills s_props.
    validatePaths();
  }
}
