// Stand-in for PersistentCookieJar's ClearableCookieJar (not served by any registry here): only a field type in HttpM.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
}
