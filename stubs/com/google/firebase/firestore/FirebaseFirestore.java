// Stand-in for Cloud Firestore's FirebaseFirestore (firebase-firestore is not served): the game's server as an
// in-memory document store shared by every client in the process. Stored values are deep-copied plain data;
// snapshot listeners are re-checked after every write and deliver on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    static final Gson GSON = new Gson();
    private static FirebaseFirestore instance;

    // collection -> document id (sorted) -> fields
    final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Runnable> watchers = new ArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** For tests: forget every document and listener. */
    public static synchronized void reset() {
        instance = null;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Runs the function with no other write between its reads and its writes; a failure writes nothing. */
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        Transaction transaction = new Transaction();
        try {
            TResult result = function.apply(transaction);
            for (Runnable write : transaction.writes) write.run();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized Map<String, Object> read(String collection, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        return docs == null ? null : docs.get(id);
    }

    synchronized void write(String collection, String id, Map<String, Object> data) {
        TreeMap<String, Map<String, Object>> docs = collections.computeIfAbsent(collection, c -> new TreeMap<>());
        if (data == null) docs.remove(id); else docs.put(id, data);
        for (Runnable watcher : new ArrayList<>(watchers)) watcher.run();
    }

    /** Runs check now and after every write until the returned registration is removed. */
    synchronized ListenerRegistration watch(Runnable check) {
        watchers.add(check);
        check.run();
        return () -> {
            synchronized (this) {
                watchers.remove(check);
            }
        };
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Deep copy into what Firestore stores: Map, List, String, Boolean, Long, Double or null. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            }
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Iterable<Object>) value) list.add(toPlain(o));
            return list;
        }
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e));
            return list;
        }
        if (json.getAsJsonPrimitive().isBoolean()) return json.getAsBoolean();
        if (json.getAsJsonPrimitive().isString()) return json.getAsString();
        String number = json.getAsString();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return Double.parseDouble(number);
        }
    }

    /** Stored data (plain) -> an object of type, via JSON. */
    static <T> T toObject(Object plain, Class<T> type) {
        return plain == null ? null : GSON.fromJson(GSON.toJsonTree(plain), type);
    }
}
