// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (old com.tencent.mm.sdk package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
