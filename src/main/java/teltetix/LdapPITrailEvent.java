/*
 * Empty argument type of LdapEventListener.PITrail; it holds no fields.
 */
package teltetix;

public class LdapPITrailEvent
{
}
