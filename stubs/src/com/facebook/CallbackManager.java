package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Stand-in (see AccessToken): hands the activity results of the Facebook screens to the callback
 * registered for their request code. A result that is not OK is a cancel; an "error" extra is an
 * error; else the screen's answer becomes the callback's result.
 */
public class CallbackManager {

    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public <T> void register(int requestCode, FacebookCallback<T> callback, Function<Intent, T> answer) {
        handlers.put(requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(answer.apply(data));
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
