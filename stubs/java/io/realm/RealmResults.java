package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's query results: a list of the objects found.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
