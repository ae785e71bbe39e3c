/*
 * Argument of SoapEventListener.SSLStatus; it declares no members, so it carries no data.
 */
package teltetix;

public class SoapSSLStatusEvent
{
}
