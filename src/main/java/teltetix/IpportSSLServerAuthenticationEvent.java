package teltetix;

/** TLS server certificate check; never fired, connections are plain. */
public class IpportSSLServerAuthenticationEvent
{
}
