/*
 * Tests how a link string is turned into an action and a target id: a restaurant link opens that
 * restaurant and drops the query string, a link naming both a restaurant and a promotion guide
 * opens the guide, and a restaurant link with no id gives no action.
 */
package br.com.vallavel.socialplace.models.user;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkOrReferrerInstallActionDoAfterLoginTest {

    @Test
    public void linkToARestaurantOpensItAfterLogin() {
        DeepLinkOrReferrerInstallActionDoAfterLogin link =
                new DeepLinkOrReferrerInstallActionDoAfterLogin("socialplace://app/restaurant/abc123?utm=x");
        assertEquals(DeepLinkOrReferrerInstallActionDoAfterLogin.ACTION_OPEN_RESTAURANT, link.getAction());
        // The query string is dropped from the target, so "abc123?utm=x" yields "abc123".
        assertEquals("abc123", link.getDataProcessada());
    }

    @Test
    public void promoguideWinsOverRestaurantAndEmptyTargetIsNoAction() {
        DeepLinkOrReferrerInstallActionDoAfterLogin both =
                new DeepLinkOrReferrerInstallActionDoAfterLogin("socialplace://restaurant/r1/promoguide/p9");
        assertEquals(DeepLinkOrReferrerInstallActionDoAfterLogin.ACTION_OPEN_PROMOGUIDE, both.getAction());
        // When both a restaurant and a promotion guide appear, the guide's id, not the
        // restaurant's, becomes the target.
        assertEquals("p9", both.getDataProcessada());

        DeepLinkOrReferrerInstallActionDoAfterLogin empty =
                new DeepLinkOrReferrerInstallActionDoAfterLogin("socialplace://restaurant/");
        // A restaurant path with nothing after the slash gives no action.
        assertEquals(DeepLinkOrReferrerInstallActionDoAfterLogin.ACTION_NO_ACTION, empty.getAction());
    }
}
