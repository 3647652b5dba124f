package io.realm;

/**
 * Stand-in for Realm's base class of stored objects (Realm needs a native library and has no JVM
 * build). Objects made by {@link Realm#createObject} are kept in memory.
 */
public abstract class RealmObject {
}
