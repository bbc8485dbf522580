// Stand-in for Realm's RealmObject base class (Realm needs Android-only native code).
package io.realm

abstract class RealmObject
