/*
 * Argument of SnppEventListener.SSLServerAuthentication; it declares no members, so it carries no
 * data.
 */
package teltetix;

public class SnppSSLServerAuthenticationEvent
{
}
