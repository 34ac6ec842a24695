/*
 * Stand-in for io.realm.RealmConfiguration (Realm Java's native library cannot run off the
 * device): names the store's file (in the directory Realm.init was given), its model classes (from
 * the modules' @RealmModule lists) and whether a file that does not fit the models is deleted.
 * The encryption key is checked for Realm's 64 bytes like Realm does, but the stand-in stores plain
 * data and does not keep the key.
 */
package io.realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.realm.annotations.RealmModule;

public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File directory;
    private final String fileName;
    private final boolean deleteRealmIfMigrationNeeded;
    private final List<Class<? extends RealmModel>> modelClasses;

    private RealmConfiguration(Builder builder) {
        directory = builder.directory;
        fileName = builder.fileName;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        modelClasses = Collections.unmodifiableList(new ArrayList<>(builder.modelClasses));
    }

    public String getPath() {
        return new File(directory, fileName).getAbsolutePath();
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    /** The model classes of the modules; empty when no module was given (any class is accepted). */
    List<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    public static class Builder {
        private final File directory;
        private String fileName = DEFAULT_REALM_NAME;
        private boolean deleteRealmIfMigrationNeeded;
        private final Set<Class<? extends RealmModel>> modelClasses = new LinkedHashSet<>();

        public Builder() {
            File dir = Realm.getDefaultDirectory();
            if (dir == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = dir;
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            if (key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes. Yours was: " + key.length);
            }
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            modelClasses.clear();
            addModule(baseModule);
            if (additionalModules != null) {
                for (Object module : additionalModules) {
                    addModule(module);
                }
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        private void addModule(Object module) {
            if (module == null) {
                throw new IllegalArgumentException("A non-null module must be provided");
            }
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            for (Class<?> cls : annotation.classes()) {
                if (!RealmModel.class.isAssignableFrom(cls)) {
                    throw new IllegalArgumentException(cls.getName() + " is not a RealmModel");
                }
                modelClasses.add((Class<? extends RealmModel>) cls);
            }
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
