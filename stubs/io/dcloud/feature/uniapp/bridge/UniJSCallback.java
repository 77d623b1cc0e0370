// Stand-in for the uni-app runtime (not served by any registry): hands a module's result back to JS.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
