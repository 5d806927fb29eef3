// Stand-in for KT olleh's in-app SDK (com.kt.olleh.inapp), not the real one: the answer type of
// OnInAppListener.OnResultAPI; the stand-in never calls an API, so none is ever made.
package com.kt.olleh.inapp.net;

public class Response {
}
