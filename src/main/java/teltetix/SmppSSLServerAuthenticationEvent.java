/*
 * Argument of SmppEventListener.SSLServerAuthentication; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class SmppSSLServerAuthenticationEvent
{
}
