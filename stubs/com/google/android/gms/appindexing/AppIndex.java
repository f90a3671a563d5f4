// Stand-in for App Indexing's AppIndex: no index to report to; each client's started views
// are kept until they are ended.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {

        // Views started and not yet ended, per client.
        private final Map<GoogleApiClient, List<Action>> started = new WeakHashMap<GoogleApiClient, List<Action>>();

        @Override
        public synchronized void start(GoogleApiClient client, Action action) {
            List<Action> actions = started.get(client);
            if (actions == null) {
                actions = new ArrayList<Action>();
                started.put(client, actions);
            }
            actions.add(action);
        }

        @Override
        public synchronized void end(GoogleApiClient client, Action action) {
            List<Action> actions = started.get(client);
            if (actions != null) {
                actions.remove(action);
            }
        }
    };

    private AppIndex() {
    }
}
