/*
 * Empty argument type of IpdaemonEventListener.SSLStatus; it holds no fields.
 */
package teltetix;

public class IpdaemonSSLStatusEvent
{
}
