package com.dalneVan.helpers.networks;

import com.dalneVan.helpers.Utils;

/**
 * The outcome of an ApplicationAPI call, posted on the app's EventBus: the parsed object on
 * success, and the caller's tag.
 */
public class ResponseEvent {

    private final Utils.RESULT responseResult;
    private final Object object;
    private final String tag;

    public ResponseEvent(Utils.RESULT responseResult, Object object, String tag) {
        this.responseResult = responseResult;
        this.object = object;
        this.tag = tag;
    }

    public Utils.RESULT getResponseResult() {
        return responseResult;
    }

    public Object getObject() {
        return object;
    }

    public String getTag() {
        return tag;
    }
}
