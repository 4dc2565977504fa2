/*
 * Reads and writes the app's private preferences. read fetches the file through the application
 * object on every call, and edit wraps a fresh editor whose put calls chain and change nothing
 * until save is called.
 */
package com.talvovio.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvovio.android.base.OYU;

/**
 * The app's SharedPreferences, named SPKey.SP_NAME.
 */
class SPLoader {

    static SharedPreferences read() {
        return OYU.app().getSharedPreferences(SPKey.SP_NAME, Context.MODE_PRIVATE);
    }

    static Editor edit() {
        return new Editor(read().edit());
    }

    static class Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        Editor put(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        Editor put(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        void save() {
            // commit writes synchronously on the calling thread, and its boolean result is
            // dropped.
            editor.commit();
        }
    }
}
