package io.realm;

import java.io.File;

/**
 * Stand-in for Realm's io.realm.RealmConfiguration: names the Realm's file, "default.realm" in the
 * app's files directory. Realms of the same file share one store.
 */
public class RealmConfiguration {

    private final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    File getFile() {
        return file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public static class Builder {

        private final File directory;

        /**
         * Realm.init(Context) must have run (it gives the files directory).
         */
        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        public RealmConfiguration build() {
            // The file name is fixed here; Realm's Builder can set another.
            return new RealmConfiguration(new File(directory, "default.realm"));
        }
    }
}
