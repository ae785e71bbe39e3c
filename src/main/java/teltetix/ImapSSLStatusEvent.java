/*
 * Empty argument type of ImapEventListener.SSLStatus; it holds no fields.
 */
package teltetix;

public class ImapSSLStatusEvent
{
}
