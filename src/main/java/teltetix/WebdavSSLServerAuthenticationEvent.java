/*
 * Argument of WebdavEventListener.SSLServerAuthentication; it declares no members, so it carries
 * no data.
 */
package teltetix;

public class WebdavSSLServerAuthenticationEvent
{
}
