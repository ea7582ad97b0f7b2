package oracle.sysman.prov.remoteinterfaces.nativesystem;

/**
 * Named preferences of a user or session, e.g. REMOTE_COMMAND_PLUGIN_NAME.
 */
public interface UserPreferences
{
  /** The preference's value, or null when it is not set. */
  public String getPreference(String name);
}
