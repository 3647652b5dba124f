/*
 * Keeps objects in memory for the life of the process, one store per path, unlike Realm, which
 * persists them to a file.
 */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm (native, no JVM build): a small in-memory store that keeps objects per class,
 * one store per configured path, for the life of the process. Changes need a transaction.
 */
public class Realm {

    private static final Map<String, Realm> realms = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
    private boolean inTransaction;

    private Realm(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration() first");
        }
        RealmConfiguration configuration = defaultConfiguration;
        Realm realm = realms.get(configuration.path);
        if (realm != null && realm.schemaVersion != configuration.schemaVersion) {
            // Throws IllegalStateException where Realm throws RealmMigrationNeededException.
            if (!configuration.deleteRealmIfMigrationNeeded) {
                throw new IllegalStateException("Migration is required for " + configuration.path);
            }
            realm = null;
        }
        if (realm == null) {
            realm = new Realm(configuration.schemaVersion);
            realms.put(configuration.path, realm);
        }
        return realm;
    }

    /**
     * Nested calls are allowed here, unlike Realm, which throws when a write transaction is
     * already open.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.newInstance();
            objectsOf(clazz).add(object);
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a public no-argument constructor", e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, objectsOf(clazz));
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        objectsOf(clazz).clear();
    }

    private List<RealmObject> objectsOf(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        return list;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
