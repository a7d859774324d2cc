// Stand-in for Realm (its Android library needs native code and a Gradle bytecode step, so it
// can't run here): the base class of stored objects.
package io.realm;

public abstract class RealmObject {

    /** Removes this object from the store; it must be called inside a transaction. */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
