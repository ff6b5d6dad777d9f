/*
 * Checks the SDK's local login rules by calling its static helpers on the Robolectric application
 * context: username and password formats, the blank-name check, the saved-account list, and
 * password encryption at rest.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.*;

import android.content.Context;

import com.cy.yyjia.sdk.model.SPModel;
import com.cy.yyjia.sdk.utils.SPUtils;
import com.cy.yyjia.sdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void accountAndPasswordFormats() {
        // Accepted bounds are 6 and 20 characters. The rejects below are 5 characters, 21
        // characters, a leading digit, an underscore and null.
        assertTrue(Utils.validateUsername("a12345") && Utils.validateUsername("Abcdefghij0123456789"));
        for (String bad : new String[]{"a1234", "Abcdefghij01234567890", "1abcdef", "ab_cdef", null}) {
            assertFalse(bad, Utils.validateUsername(bad));
        }
        // Passwords may start with a digit, unlike usernames. Rejected are 5 and 21 characters, an
        // inner space and null.
        assertTrue(Utils.validatePass("123456") && Utils.validatePass("abcdefghij0123456789"));
        for (String bad : new String[]{"12345", "abcdefghij01234567890", "abc 123", null}) {
            assertFalse(bad, Utils.validatePass(bad));
        }
        // checkUserName answers "" for a good name and a non-empty message otherwise, so a lone
        // space counts as blank.
        assertEquals("", Utils.checkUserName(c, "player01"));
        for (String bad : new String[]{"", " ", null}) {
            assertNotEquals("", Utils.checkUserName(c, bad));
        }
    }

    @Test
    public void savedAccountsAreNewestFirstAndNamesUnder25Characters() {
        for (String name : new String[]{"alice1", "bob222", "carol3", "alice1", "n2345678901234567890abcde"}) {
            SPModel.setLoginUser(c, name, name + "pw");
        }
        // Re-saving alice1 moved it to the front rather than adding a second key, and the
        // 25-character name was not kept.
        assertEquals("[alice1, carol3, bob222]", SPModel.getLoginUserList(c).keySet().toString());
        SPModel.setLoginUser(c, "n2345678901234567890abcd", "x");
        // A 24-character name is kept and goes first, and each value reads back as the plain
        // password it was saved with.
        assertEquals("{n2345678901234567890abcd=x, alice1=alice1pw, carol3=carol3pw, bob222=bob222pw}",
                SPModel.getLoginUserList(c).toString());
    }

    @Test
    public void passwordsAreStoredEncrypted() {
        for (String password : new String[]{"pass001", "密码Ab12", ""}) {
            assertEquals(password, Utils.passwordDecrypt(Utils.passwordEncrypt(password)));
        }
        // Input that is not valid Base64 decrypts to "" instead of throwing.
        assertEquals("", Utils.passwordDecrypt("%not base64%"));
        SPModel.setPassword(c, "pass001");
        SPModel.setLoginUser(c, "player01", "pass001");
        assertEquals("pass001", SPModel.getPassword(c));
        SPUtils sp = SPUtils.getInstance(c, "yyj_sdk_sp");
        // Reads the raw preference file: neither stored value may hold the plain password, even
        // though getPassword returns it.
        assertFalse((sp.getString("password") + sp.getString("loginUserList")).contains("pass001"));
    }
}
