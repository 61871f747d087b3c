// Stand-in for the WeChat OpenSDK's BaseReq: base type of requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
