/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package teltetix;

public class LdapSearchResultEvent
{
}
