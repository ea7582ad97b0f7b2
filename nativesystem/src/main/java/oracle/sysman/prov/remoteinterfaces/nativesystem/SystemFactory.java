package oracle.sysman.prov.remoteinterfaces.nativesystem;

import oracle.sysman.oii.oiix.OiixPlatform;

/**
 * The platform this process runs on.
 */
public class SystemFactory
{
  public static int s_localPlatId = OiixPlatform.getCurrentPlatform();
}
