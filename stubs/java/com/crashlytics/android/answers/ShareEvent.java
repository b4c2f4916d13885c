/* Stand-in for the Answers analytics service (not rebuilt): a share. */
package com.crashlytics.android.answers;

/**
 * Records a share's method and content name, type and id as attributes under fixed keys, each
 * setter returning the event for chaining.
 */
public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putMethod(String method) {
        return put("method", method);
    }

    public ShareEvent putContentName(String name) {
        return put("contentName", name);
    }

    public ShareEvent putContentType(String type) {
        return put("contentType", type);
    }

    public ShareEvent putContentId(String id) {
        return put("contentId", id);
    }
}
