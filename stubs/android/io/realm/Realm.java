// Stand-in for Realm (io.realm:realm-android-library needs native code and a Gradle bytecode step,
// so it can't run on this JVM): one in-memory default store shared by every instance. Objects are
// added and removed inside transactions; each commit tells the change listeners of every open
// instance, on the thread that registered them, as Realm does.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Realm {

    private static final List<RealmObject> sStore = new ArrayList<>();
    private static final Map<RealmChangeListener<Realm>, Realm> sListeners = new ConcurrentHashMap<>();

    private final Map<RealmChangeListener<Realm>, Handler> mListeners = new ConcurrentHashMap<>();
    private boolean mInTransaction;

    private Realm() {
    }

    /**
     * Realm hands back a reference-counted instance cached per thread; this stub makes a new one
     * on every call.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Realm's beginTransaction waits for other write transactions; here instances on different
     * threads never block each other.
     */
    public void beginTransaction() {
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mInTransaction = true;
    }

    public void commitTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
        mInTransaction = false;
        for (Map.Entry<RealmChangeListener<Realm>, Realm> entry : sListeners.entrySet()) {
            entry.getValue().notify(entry.getKey());
        }
    }

    /**
     * Gives back the object passed in, where Realm returns a managed copy.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
        synchronized (sStore) {
            sStore.add(object);
        }
        return object;
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        mListeners.put(listener, new Handler(Looper.myLooper()));
        sListeners.put(listener, this);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        mListeners.remove(listener);
        sListeners.remove(listener);
    }

    public void close() {
        for (RealmChangeListener<Realm> listener : mListeners.keySet()) {
            sListeners.remove(listener);
        }
        mListeners.clear();
    }

    private void notify(RealmChangeListener<Realm> listener) {
        Handler handler = mListeners.get(listener);
        if (handler != null) {
            handler.post(() -> listener.onChange(this));
        }
    }

    static List<RealmObject> stored() {
        synchronized (sStore) {
            return new ArrayList<>(sStore);
        }
    }

    static void remove(RealmObject object) {
        synchronized (sStore) {
            for (int i = 0; i < sStore.size(); i++) {
                if (sStore.get(i) == object) {
                    sStore.remove(i);
                    return;
                }
            }
        }
    }
}
