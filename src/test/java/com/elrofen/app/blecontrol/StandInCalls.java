/*
 * Runs API calls from tests through the app's Retrofit client and its response handling, blocking
 * up to 10 seconds for each. ok and fail both pass the call through
 * ResponseTransformer.handleResult, so a response it rejects arrives as an error: ok expects the
 * first value, fail the first error. json builds request bodies, and register chains the rest: it
 * requests a code, reads it from ApiServer's SMS log, registers, and stores the token in
 * MyApplication.token for the calls after it.
 */
package com.elrofen.app.blecontrol;

import com.elrofen.app.blecontrol.bean.backbean.RegisterBack;
import com.elrofen.app.blecontrol.network.Exceptions.ApiException;
import com.elrofen.app.blecontrol.network.RetrofitManager;
import com.elrofen.app.blecontrol.network.apiService.ApiRequest;
import com.elrofen.app.blecontrol.network.response.Response;
import com.elrofen.app.blecontrol.network.response.ResponseTransformer;
import com.elrofen.app.blecontrol.standin.ApiServer;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

/** Test helpers: calls to the API stand-in through the app's own RetrofitManager. */
public final class StandInCalls {
    private StandInCalls() {
    }

    public static ApiRequest api() {
        return RetrofitManager.getRequest();
    }

    public static <T> T ok(Observable<Response<T>> call) {
        // test() subscribes at once; the wait returns on completion, on error, or after 10
        // seconds.
        TestObserver<T> observer = call.compose(ResponseTransformer.<T>handleResult()).test();
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        // Any error from the transformer fails the test here; a call that ends with no value would
        // then fail on get(0).
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    public static <T> ApiException fail(Observable<Response<T>> call) {
        TestObserver<T> observer = call.compose(ResponseTransformer.<T>handleResult()).test();
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        // A call that succeeded leaves errors() empty so get(0) throws, and an error of another
        // type fails the cast.
        return (ApiException) observer.errors().get(0);
    }

    public static JsonObject json(String... keyValues) {
        JsonObject object = new JsonObject();
        // Keys and values alternate: json("a", "1", "b", "2") gives {"a":"1","b":"2"}, every value
        // as a JSON string; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            object.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    /** Asks for a code the way the screens do and reads it from the stand-in's SMS log. */
    public static String smsCode(String domain, String mobile) {
        // The request must succeed before the log is read, since lastSms returns what ApiServer
        // recorded for this number.
        ok(api().getRequestCode(json("domain", domain, "isVoice", "0", "mobile", mobile, "region", "86")));
        try {
            return ApiServer.shared().lastSms(mobile).get("code").getAsString();
        } catch (IOException e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** A new account for this number, signed in for the calls that follow (MyApplication.token). */
    public static RegisterBack register(String mobile) {
        RegisterBack back = ok(api().registerLogin(json("mobile", mobile, "region", "86", "smsCode", smsCode("register", mobile))));
        // Set only after registration succeeded, because ok would have thrown first.
        MyApplication.token = back.getToken();
        return back;
    }
}
