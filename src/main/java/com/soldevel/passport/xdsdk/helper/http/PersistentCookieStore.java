/*
 * Mirrors an in-memory BasicCookieStore into SharedPreferences. The constructor reloads the saved
 * JSON entries, and each add writes one entry keyed by name, domain and path. Clearing expired
 * cookies, or all of them, removes the matching entries from both stores.
 */
package com.soldevel.passport.xdsdk.helper.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store kept in the app's SharedPreferences, so the passport's cookies outlive the
 * process.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "CookiePrefsFile";
    private final SharedPreferences prefs;
    private final BasicCookieStore cookies = new BasicCookieStore();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each value in the file is parsed as one cookie's JSON. An entry without a name or value
        // throws and is skipped.
        for (Object value : prefs.getAll().values()) {
            try {
                JSONObject o = new JSONObject(String.valueOf(value));
                BasicClientCookie c = new BasicClientCookie(o.getString("name"), o.getString("value"));
                // optString with a null fallback keeps an absent domain or path null rather than
                // empty.
                c.setDomain(o.optString("domain", null));
                c.setPath(o.optString("path", null));
                if (o.has("expiry")) c.setExpiryDate(new Date(o.getLong("expiry")));
                cookies.addCookie(c);
            } catch (JSONException e) {
                // a damaged entry is dropped
            }
        }
        // Drops cookies that expired while the app was not running, both from memory and from the
        // file.
        clearExpired(new Date());
    }

    private static String key(Cookie c) {
        return c.getName() + "@" + c.getDomain() + c.getPath();
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        // An expired cookie is still handed to the memory store, which lets BasicCookieStore drop
        // any equivalent cookie it holds.
        cookies.addCookie(cookie);
        if (cookie.isExpired(new Date())) {
            // commit writes synchronously, so each cookie costs a disk write on the calling
            // thread.
            prefs.edit().remove(key(cookie)).commit();
            return;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("name", cookie.getName());
            o.put("value", cookie.getValue());
            o.put("domain", cookie.getDomain());
            o.put("path", cookie.getPath());
            if (cookie.getExpiryDate() != null) o.put("expiry", cookie.getExpiryDate().getTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(key(cookie), o.toString()).commit();
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return cookies.getCookies();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        SharedPreferences.Editor editor = prefs.edit();
        // Expired keys are collected from the memory list before it is cleared. After
        // cookies.clearExpired, they could no longer be found.
        for (Cookie c : cookies.getCookies()) {
            if (c.isExpired(date)) editor.remove(key(c));
        }
        editor.commit();
        return cookies.clearExpired(date);
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        prefs.edit().clear().commit();
    }
}
