// Stand-in for the WeChat SDK's WXAppExtendObject: an app's own data carried by a message.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
