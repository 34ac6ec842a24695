/*
 * Part of the stand-in for Realm Java (its native library cannot run off the device): the objects
 * of one Realm file, shared by every Realm instance opened on that file.
 *
 * File format: plain UTF-8 text, one JSON object a line. Each line holds the realm class name
 * under "class" (the model's simple name, or the name given by @RealmClass(name = ...)) and one
 * entry per model field, under the Java field name. Example:
 *   {"class":"VerseNote","gathereEnemies":1,"twilightEphraim":1,"thanksWhereo":2,...}
 * Lines of classes the configuration does not list are kept as they are while no module is given.
 */
package io.realm;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import io.realm.annotations.RealmClass;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

final class RealmFileStore {
    private static final String TAG = "Realm";
    private static final String CLASS_KEY = "class";
    private static final Map<String, RealmFileStore> STORES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    /** A real Realm file holds at least one 4 KiB page; shorter content is padded with a blank line. */
    private static final int MIN_FILE_SIZE = 4096;

    private final File file;
    private final boolean deleteIfMigrationNeeded;
    /** True when the configuration named its classes; then every line must be one of them. */
    private final boolean fixedSchema;
    private final Map<String, Class<? extends RealmModel>> classesByName = new LinkedHashMap<>();
    /**
     * Every instance on the file reads and writes these same lists and objects, so a change inside
     * an open transaction is seen by other instances before it is committed, while Realm shows
     * each reader only committed versions.
     */
    private final Map<Class<? extends RealmModel>, List<RealmModel>> objects = new LinkedHashMap<>();
    private final List<String> foreignLines = new ArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private int openCount;
    private long loadedModified = -1;
    private long loadedLength = -1;

    private RealmFileStore(RealmConfiguration config) {
        file = new File(config.getPath());
        deleteIfMigrationNeeded = config.shouldDeleteRealmIfMigrationNeeded();
        fixedSchema = !config.getModelClasses().isEmpty();
        for (Class<? extends RealmModel> cls : config.getModelClasses()) {
            register(cls);
        }
    }

    /** Returns the file's store, (re)reading the file when it changed since it was last read. */
    static RealmFileStore open(RealmConfiguration config) {
        RealmFileStore store = STORES.computeIfAbsent(config.getPath(), path -> new RealmFileStore(config));
        synchronized (store) {
            store.ensureFile();
            if (store.openCount == 0 && !store.writeLock.isLocked() && store.changedOnDisk()) {
                store.load();
            }
            store.openCount++;
        }
        return store;
    }

    /** Deletes the file of a configuration no instance holds open; false when a file stays. */
    static boolean delete(RealmConfiguration config) {
        String path = config.getPath();
        RealmFileStore store = STORES.get(path);
        if (store != null) {
            synchronized (store) {
                if (store.openCount > 0) {
                    throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + path);
                }
                STORES.remove(path);
            }
        }
        boolean deleted = deleteFile(new File(path));
        deleted &= deleteFile(new File(path + ".lock"));
        deleted &= deleteFile(new File(path + ".note"));
        deleted &= deleteFile(new File(path + ".management"));
        return deleted;
    }

    private static boolean deleteFile(File target) {
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return !target.exists() || target.delete();
    }

    synchronized void release() {
        if (openCount > 0) {
            openCount--;
        }
    }

    void lockForWrite() {
        writeLock.lock();
    }

    void unlockForWrite() {
        if (writeLock.isHeldByCurrentThread()) {
            writeLock.unlock();
        }
    }

    synchronized Set<String> classNames() {
        return new LinkedHashSet<>(classesByName.keySet());
    }

    /** Makes sure the class belongs to this file's schema. */
    synchronized void checkClass(Class<?> cls) {
        if (objects.containsKey(cls)) {
            return;
        }
        if (fixedSchema || !RealmModel.class.isAssignableFrom(cls)) {
            throw new IllegalArgumentException(cls.getSimpleName() + " is not part of the schema for this Realm.");
        }
        @SuppressWarnings("unchecked")
        Class<? extends RealmModel> model = (Class<? extends RealmModel>) cls;
        register(model);
        // Lines kept for a class met only now become objects of it.
        Iterator<String> it = foreignLines.iterator();
        while (it.hasNext()) {
            String line = it.next();
            try {
                JSONObject json = new JSONObject(line);
                if (realmName(model).equals(json.optString(CLASS_KEY))) {
                    objects.get(model).add(fromJson(model, json));
                    it.remove();
                }
            } catch (JSONException | ReflectiveOperationException e) {
                throw new RealmMigrationNeededException(file.getPath(), "Line does not fit " + model.getName() + ": " + e.getMessage());
            }
        }
    }

    /** The stored objects of one class, in insertion order (a copy of the list, not of the objects). */
    synchronized List<RealmModel> all(Class<?> cls) {
        checkClass(cls);
        // The elements are the stored objects themselves, so setting a field on one changes the
        // store even outside a write transaction, where Realm throws an IllegalStateException for
        // a managed object.
        return new ArrayList<>(objects.get(cls));
    }

    /** Stores a copy of an unmanaged object, as Realm.insert does. */
    synchronized void insert(RealmModel object) {
        Class<?> cls = object.getClass();
        checkClass(cls);
        try {
            RealmModel copy = newInstance(object.getClass());
            for (Field field : fields(cls)) {
                field.set(copy, field.get(object));
            }
            // Primary keys are not checked here, so inserting an object whose key is already
            // stored adds a second one, where Realm's insert throws.
            objects.get(cls).add(copy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + cls.getName() + " into the Realm", e);
        }
    }

    /** The whole content as file lines; used to write the file and to roll a transaction back. */
    synchronized List<String> snapshot() {
        List<String> lines = new ArrayList<>();
        try {
            for (Map.Entry<Class<? extends RealmModel>, List<RealmModel>> entry : objects.entrySet()) {
                for (RealmModel object : entry.getValue()) {
                    lines.add(toJson(object).toString());
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot serialise the Realm " + file.getPath(), e);
        }
        lines.addAll(foreignLines);
        return lines;
    }

    /** Puts the content back to what snapshot() returned. */
    synchronized void restore(List<String> lines) {
        // Restoring builds new objects from the lines, so objects callers got earlier are no
        // longer the stored ones, while in Realm those managed objects stay valid and show the
        // rolled-back values.
        parse(lines);
    }

    /** Writes the content to the file (through a temporary file, so a failed write keeps the old one). */
    synchronized void write() {
        List<String> lines = snapshot();
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                long size = 0;
                for (String line : lines) {
                    out.write(line);
                    out.write('\n');
                    size += line.getBytes(StandardCharsets.UTF_8).length + 1;
                }
                if (size < MIN_FILE_SIZE) {
                    out.write(" ".repeat((int) (MIN_FILE_SIZE - size - 1)) + "\n");
                }
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (IOException e) {
            tmp.delete();
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR, "Cannot write " + file.getPath(), e);
        }
        loadedModified = file.lastModified();
        loadedLength = file.length();
    }

    // Realm creates its file when an instance is opened.
    private void ensureFile() {
        if (file.exists()) {
            return;
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            Files.write(file.toPath(), (" ".repeat(MIN_FILE_SIZE - 1) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR, "Cannot create " + file.getPath(), e);
        }
    }

    private boolean changedOnDisk() {
        return file.lastModified() != loadedModified || file.length() != loadedLength;
    }

    private void load() {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR, "Cannot read " + file.getPath(), e);
        }
        try {
            parse(lines);
        } catch (RealmMigrationNeededException e) {
            if (!deleteIfMigrationNeeded) {
                throw e;
            }
            // deleteRealmIfMigrationNeeded(): a file that does not fit the models is dropped.
            Log.w(TAG, "Deleting " + file.getPath() + ": " + e.getMessage());
            parse(new ArrayList<>());
            write();
            return;
        }
        loadedModified = file.lastModified();
        loadedLength = file.length();
    }

    private void parse(List<String> lines) {
        Map<Class<? extends RealmModel>, List<RealmModel>> parsed = new HashMap<>();
        List<String> foreign = new ArrayList<>();
        int number = 0;
        for (String line : lines) {
            number++;
            if (line.trim().isEmpty()) {
                continue;
            }
            JSONObject json;
            try {
                json = new JSONObject(line);
            } catch (JSONException e) {
                throw new RealmFileException(RealmFileException.Kind.FORMAT_UPGRADE_REQUIRED, file.getPath() + ":" + number + " is not a JSON object", e);
            }
            String name = json.optString(CLASS_KEY, "");
            Class<? extends RealmModel> cls = classesByName.get(name);
            if (cls == null) {
                if (fixedSchema) {
                    throw new RealmMigrationNeededException(file.getPath(), "Class '" + name + "' (line " + number + ") is not in the schema");
                }
                foreign.add(line);
                continue;
            }
            try {
                parsed.computeIfAbsent(cls, k -> new ArrayList<>()).add(fromJson(cls, json));
            } catch (JSONException | ReflectiveOperationException e) {
                throw new RealmMigrationNeededException(file.getPath(), "Line " + number + " does not fit " + cls.getName() + ": " + e.getMessage());
            }
        }
        for (Map.Entry<Class<? extends RealmModel>, List<RealmModel>> entry : objects.entrySet()) {
            List<RealmModel> loaded = parsed.get(entry.getKey());
            entry.getValue().clear();
            if (loaded != null) {
                entry.getValue().addAll(loaded);
            }
        }
        foreignLines.clear();
        foreignLines.addAll(foreign);
    }

    private void register(Class<? extends RealmModel> cls) {
        classesByName.put(realmName(cls), cls);
        objects.put(cls, new ArrayList<>());
    }

    static String realmName(Class<?> cls) {
        RealmClass annotation = cls.getAnnotation(RealmClass.class);
        if (annotation != null && !annotation.name().isEmpty()) {
            return annotation.name();
        }
        return cls.getSimpleName();
    }

    /** The persisted fields of a model: every non-static, non-transient field up to RealmObject. */
    static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // A field marked @Ignore is persisted here like any other, where Realm leaves
                    // it out of the schema.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    result.add(field);
                }
            }
            return result;
        });
    }

    /** The model field of that name, or an IllegalArgumentException as Realm's query gives. */
    static Field field(Class<?> cls, String name) {
        for (Field field : fields(cls)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + realmName(cls) + "'.");
    }

    private static RealmModel newInstance(Class<?> cls) throws ReflectiveOperationException {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return (RealmModel) constructor.newInstance();
    }

    private static JSONObject toJson(RealmModel object) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        json.put(CLASS_KEY, realmName(object.getClass()));
        for (Field field : fields(object.getClass())) {
            Object value = field.get(object);
            if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            json.put(field.getName(), value == null ? JSONObject.NULL : value);
        }
        return json;
    }

    private static RealmModel fromJson(Class<?> cls, JSONObject json) throws JSONException, ReflectiveOperationException {
        RealmModel object = newInstance(cls);
        List<Field> fields = fields(cls);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!CLASS_KEY.equals(key)) {
                field(cls, key);
            }
        }
        for (Field field : fields) {
            if (!json.has(field.getName()) || json.isNull(field.getName())) {
                if (!field.getType().isPrimitive()) {
                    field.set(object, null);
                }
                continue;
            }
            String name = field.getName();
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(object, json.getInt(name));
            } else if (type == long.class || type == Long.class) {
                field.set(object, json.getLong(name));
            } else if (type == short.class || type == Short.class) {
                field.set(object, (short) json.getInt(name));
            } else if (type == byte.class || type == Byte.class) {
                field.set(object, (byte) json.getInt(name));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(object, json.getBoolean(name));
            } else if (type == double.class || type == Double.class) {
                field.set(object, json.getDouble(name));
            } else if (type == float.class || type == Float.class) {
                field.set(object, (float) json.getDouble(name));
            } else if (type == String.class) {
                field.set(object, json.getString(name));
            } else if (type == Date.class) {
                field.set(object, new Date(json.getLong(name)));
            } else {
                // Only these scalar types, String and Date load back; a byte[], link or RealmList
                // field, all of which Realm stores, fails here, and the line then counts as not
                // fitting the model.
                throw new JSONException("Unsupported field type " + type.getName() + " of " + name);
            }
        }
        return object;
    }
}
