/*
 * Robolectric tests of the LBS helpers: cipher round trip, dotted version comparison, user
 * serialization, cell location JSON built from telephony state, the timestamp-dependent digest,
 * account deduplication, and StatUserAttr's age range and JSON round trip.
 */
package com.tencent.stat.lbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LbsHelpersTest {

    @Test
    public void rc4RoundTrip() {
        byte[] plain = "{\"et\":3001}".getBytes();
        byte[] secret = Rc4Cipher.encrypt(plain);
        // Only checks that the ciphertext differs from the plaintext and decrypts back to it; no
        // particular bytes are asserted.
        assertFalse(new String(secret).equals(new String(plain)));
        assertArrayEquals(plain, Rc4Cipher.decrypt(secret));
    }

    @Test
    public void compareVersionOrdersDottedVersions() {
        // Parts compare as numbers, so "10" beats "3"; an empty or null version ranks below the
        // other, and "2.1" beats the longer "2.0.1" because its second part is larger.
        assertEquals(1, StatLbsHelper.compareVersion("2.2.10", "2.2.3"));
        assertEquals(-1, StatLbsHelper.compareVersion("2.2.3", "2.3.0"));
        assertEquals(0, StatLbsHelper.compareVersion("2.2.3", "2.2.3"));
        assertEquals(-1, StatLbsHelper.compareVersion("", "1.0"));
        assertEquals(1, StatLbsHelper.compareVersion("1.0", null));
        assertEquals(-1, StatLbsHelper.compareVersion("2.0.1", "2.1"));
    }

    @Test
    public void userWithAccountsSurvivesSerialization() throws Exception {
        StatUser user = new StatUser("uuid-a");
        user.addAccount("alice", 1);
        user.addAccount("10001", 2);
        // Equality after the round trip covers uuid, accounts and attributes, and both accounts
        // must survive.
        StatUser back = (StatUser) StatLbsHelper.deserialize(StatLbsHelper.serialize(user));
        assertEquals(user, back);
        assertEquals(2, back.getAccountList().size());
    }

    @Test
    public void gsmCellBecomesCellJson() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putInt("lac", 4101);
        bundle.putInt("cid", 23456);
        bundle.putInt("psc", -1);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The shadow telephony supplies a GSM cell with lac 4101 and cid 23456, and operator
        // "46000" is expected to split into mcc "460" and mnc "00".
        shadowOf(telephony).setCellLocation(new GsmCellLocation(bundle));
        shadowOf(telephony).setNetworkOperator("46000");
        JSONObject cell = StatLbsHelper.getCellLocationJson(app);
        assertEquals("gsm", cell.getString("t"));
        assertEquals(4101, cell.getInt("lac"));
        assertEquals(23456, cell.getInt("cid"));
        assertEquals("460", cell.getString("mcc"));
        assertEquals("00", cell.getString("mnc"));

        shadowOf(telephony).setNetworkOperator("310260");
        // For "310260" the mnc is the remaining three digits, "260", and StatLbsUtil.getCellInfo
        // must agree with the helper.
        assertEquals("260", StatLbsHelper.getCellLocationJson(app).getString("mnc"));
        assertEquals("260", StatLbsUtil.getCellInfo(app).getString("mnc"));
    }

    @Test
    public void digestChangesWithTheTimestamp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        shadowOf(app.getPackageManager()).installPackage(info);
        String digest = StatLbsHelper.generateDigest(app, 1700000000L);
        // The digest is 32 lowercase hex characters, the same for the same timestamp, and
        // different one second later.
        assertTrue(digest.matches("[0-9a-f]{32}"));
        assertEquals(digest, StatLbsHelper.generateDigest(app, 1700000000L));
        assertNotEquals(digest, StatLbsHelper.generateDigest(app, 1700000001L));
    }

    @Test
    public void accountsAreKeptOnceAndCanBeRemoved() {
        StatUser user = new StatUser("uuid-a");
        user.addAccount("alice", 1);
        // The repeated ("alice",1) is dropped but ("alice",2) is kept as a separate account;
        // removing ("alice",1) then leaves only type 2.
        user.addAccount("alice", 1);
        user.addAccount("alice", 2);
        assertEquals(2, user.getAccountList().size());
        user.removeAccount("alice", 1);
        assertEquals(1, user.getAccountList().size());
        assertEquals(2, user.getAccountList().get(0).getAccountType());
    }

    @Test
    public void userAttrKeepsAges0To150AndReadsItsOwnJson() {
        StatUserAttr attr = new StatUserAttr();
        // -1 and 151 lie just outside the accepted 0 to 150 range, while both limits themselves
        // are accepted.
        assertFalse(attr.setBeginAge(-1));
        assertFalse(attr.setEndAge(151));
        assertTrue(attr.setBeginAge(0));
        assertTrue(attr.setEndAge(150));
        assertEquals(150, attr.getEndAge());

        attr.setBeginAge(20); // gender left unknown
        // With gender unknown the JSON carries only "2" and "3", and parsing fills gender with 0,
        // so the copy equals the original.
        assertEquals(attr, new StatUserAttr(attr.toJsonObject().toString()));
    }
}
