package oracle.sysman.prov.remoteinterfaces.nativesystem;

/**
 * Names shared by the native-system classes.
 */
public interface Constants
{
  /** System property naming the directory that holds the paths properties files. */
  public static final String PATHS_PROPERTIES_LOC = "oracle.sysman.prov.PathsPropertiesLoc";

  /** Resource bundle of the PROV-nnnnn messages. */
  public static final String RUNTIME_RES = "oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes";
}
