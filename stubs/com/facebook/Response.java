// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response{" + (error != null ? error.getErrorMessage() : graphObject) + "}";
    }
}
