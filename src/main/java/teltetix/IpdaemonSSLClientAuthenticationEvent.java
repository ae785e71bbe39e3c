/*
 * Empty argument type of IpdaemonEventListener.SSLClientAuthentication; it holds no fields.
 */
package teltetix;

public class IpdaemonSSLClientAuthenticationEvent
{
}
