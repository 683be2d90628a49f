package com.mysql.merlin.server.security;

import com.mysql.merlin.TestUtil;
import com.mysql.merlin.server.MerlinServiceTestCase;
import com.mysql.merlin.server.network.dao.MySQLNetworkException;

/**
 * A key whose signature does not verify is refused, whether imported or already installed (the
 * test key that MerlinServiceTestCase installs is such a key).
 */
public class LicenseServiceTest extends MerlinServiceTestCase {

    public void testUnverifiedKeyRefused() {
        String key = mgr.getServerProperty("license").getPropValue();
        try {
            mgr.importLicenseKey(key);
            fail();
        } catch (MySQLNetworkException e) {
            TestUtil.assertContainsIgnoreCase(e.getMessage(), "E1015");
        }
        try {
            mgr.getCurrentLicenseKey();
            fail();
        } catch (MySQLNetworkException e) {
            TestUtil.assertContainsIgnoreCase(e.getMessage(), "E1015");
        }
    }
}
