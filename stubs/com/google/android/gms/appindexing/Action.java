// Stand-in for App Indexing's Action: a plain value (type, title, web and app URIs); two
// actions made from the same values are equal.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Holds an action's type, title and two URIs; equals and hashCode use all four, two nulls counting
 * as equal.
 */
public final class Action {

    public static final String TYPE_VIEW = "ViewAction";

    private final String type;
    private final String title;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) {
            return false;
        }
        Action a = (Action) o;
        return same(type, a.type) && same(title, a.title) && same(webUrl, a.webUrl) && same(appUri, a.appUri);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {type, title, webUrl, appUri});
    }

    private static boolean same(Object x, Object y) {
        return x == null ? y == null : x.equals(y);
    }
}
