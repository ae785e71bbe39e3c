/*
 * Argument of SoapEventListener.SSLServerAuthentication; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class SoapSSLServerAuthenticationEvent
{
}
