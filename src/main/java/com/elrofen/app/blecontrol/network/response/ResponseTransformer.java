package com.elrofen.app.blecontrol.network.response;

import com.elrofen.app.blecontrol.network.Exceptions.ApiException;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

/**
 * Unwraps a {@link Response}: a success code passes the data on, any other code and every error on
 * the way (network, HTTP, parsing) arrive at the subscriber as an {@link ApiException}.
 */
public class ResponseTransformer {

    public static final int SUCCESS = 200;

    public static <T> ObservableTransformer<Response<T>, T> handleResult() {
        return upstream -> upstream
                .onErrorResumeNext((Throwable throwable) -> Observable.error(ApiException.handleException(throwable)))
                .flatMap(response -> {
                    if (response.getCode() != SUCCESS) {
                        return Observable.error(new ApiException(response.getCode(), response.getMsg()));
                    }
                    // Rx streams carry no null, so a success without data is reported as a parse error.
                    if (response.getData() == null) {
                        return Observable.error(new ApiException(ApiException.PARSE_ERROR, "empty data"));
                    }
                    return Observable.just(response.getData());
                });
    }
}
