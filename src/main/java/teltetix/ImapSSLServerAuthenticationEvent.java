/*
 * Empty argument type of ImapEventListener.SSLServerAuthentication; it holds no fields.
 */
package teltetix;

public class ImapSSLServerAuthenticationEvent
{
}
