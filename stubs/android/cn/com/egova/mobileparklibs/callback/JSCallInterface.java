// Stand-in for the egova parking SDK's JSCallInterface: results reported back to the host app.
package cn.com.egova.mobileparklibs.callback;

public interface JSCallInterface {
    void callJSFunction(String action, String params);

    void callJSFunction(int result);
}
