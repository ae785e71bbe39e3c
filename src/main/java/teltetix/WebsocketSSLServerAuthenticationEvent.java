/*
 * Argument of WebsocketEventListener.SSLServerAuthentication; it declares no members, so it
 * carries no data.
 */
package teltetix;

public class WebsocketSSLServerAuthenticationEvent
{
}
