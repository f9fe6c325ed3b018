// Stand-in for the Firebase Realtime Database (Firebase's servers can't be had here): one working
// in-memory JSON tree per process, with paths, push keys, writes, removals and single-value reads.
// Objects are mapped through Gson, leaving out members marked @Exclude.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Exclude

class FirebaseDatabase private constructor() {
    internal val root = JsonObject()
    private var lastPushTime = 0L
    private var pushCount = 0

    /**
     * Ignored here, where Firebase turns on disk caching and needs the call before any reference
     * is taken.
     */
    fun setPersistenceEnabled(enabled: Boolean) = Unit

    fun getReference(path: String) = DatabaseReference(this, segments(path))

    @Synchronized
    internal fun pushKey(): String {
        val now = System.currentTimeMillis()
        pushCount = if (now == lastPushTime) pushCount + 1 else 0
        lastPushTime = now
        // Keys here are a dash, a base-36 time and a counter, not Firebase's 20-character push
        // ids.
        return "-" + now.toString(36).padStart(9, '0') + pushCount.toString(36).padStart(4, '0')
    }

    companion object {
        private val instance = FirebaseDatabase()

        internal val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Exclude::class.java) != null
            override fun shouldSkipClass(clazz: Class<*>) = false
        }).create()

        @JvmStatic
        fun getInstance() = instance

        internal fun segments(path: String) = path.split("/").filter { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    val key: String? get() = path.lastOrNull()

    fun child(path: String) = DatabaseReference(database, this.path + FirebaseDatabase.segments(path))

    fun push() = child(database.pushKey())

    fun setValue(value: Any?): Task<Void> {
        synchronized(database) {
            if (value == null) return removeValue()
            var node = database.root
            for (segment in path.dropLast(1)) {
                node = node.getAsJsonObject(segment) ?: JsonObject().also { node.add(segment, it) }
            }
            node.add(path.last(), FirebaseDatabase.gson.toJsonTree(value))
        }
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> {
        synchronized(database) {
            parentNode()?.remove(path.last())
        }
        return Tasks.forResult(null)
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val value = synchronized(database) {
            if (path.isEmpty()) database.root.deepCopy() else parentNode()?.get(path.last())?.deepCopy()
        }
        // The listener runs before this method returns, on the caller's thread, where Firebase
        // calls it later on the main thread.
        listener.onDataChange(DataSnapshot(key, value))
    }

    private fun parentNode(): JsonObject? {
        var node: JsonObject? = database.root
        for (segment in path.dropLast(1)) node = node?.get(segment) as? JsonObject
        return node
    }
}

class DataSnapshot internal constructor(val key: String?, private val value: JsonElement?) {

    val children: Iterable<DataSnapshot>
        get() = (value as? JsonObject)?.entrySet()?.map { DataSnapshot(it.key, it.value) } ?: emptyList()

    fun <T> getValue(valueType: Class<T>): T? =
        if (value == null) null else FirebaseDatabase.gson.fromJson(value, valueType)
}

class DatabaseException(message: String) : RuntimeException(message)

class DatabaseError(private val message: String) {
    fun toException() = DatabaseException(message)
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}
