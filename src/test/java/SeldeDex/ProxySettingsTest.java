package SeldeDex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Basic authorization a proxy's settings make from their credentials. */
public class ProxySettingsTest {

	@Test
	public void basicAuthorizationOnlyWithBothCredentials() throws Exception {
		assertEquals("", new ProxySettings("proxy", 8080).getAuthorization());
		assertEquals("", new ProxySettings("proxy", 8080, "u", "").getAuthorization());
		assertEquals("Basic dTpw", new ProxySettings("proxy", 8080, "u", "p").getAuthorization());
	}
}
