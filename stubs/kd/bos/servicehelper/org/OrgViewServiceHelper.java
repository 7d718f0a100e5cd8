// Stand-in for the host platform: the org view service; the plug-ins use only its class name as an algo key.
package kd.bos.servicehelper.org;

public class OrgViewServiceHelper {
}
