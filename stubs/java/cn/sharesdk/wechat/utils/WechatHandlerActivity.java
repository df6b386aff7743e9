// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils), a plain replacement for the WeChat callback screen.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns the Intent it is started with into a WXMediaMessage, hands it to one of the two handler
 * methods, and closes. Extras of the Intent:
 * <ul>
 * <li>{@code "_wxapi_command_type"} (int): {@link #COMMAND_GETMESSAGE_FROM_WX} (3) = WeChat asks
 * the app for a message, calls onGetMessageFromWXReq; {@link #COMMAND_SHOWMESSAGE_FROM_WX} (4) =
 * WeChat asks the app to show a message, calls onShowMessageFromWXReq; any other value calls
 * neither.</li>
 * <li>{@code "_wxappextendobject_extInfo"} (String, optional): the message's mediaObject becomes
 * a WXAppExtendObject with this extInfo; without it mediaObject is null.</li>
 * </ul>
 */
public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject extendObject = new WXAppExtendObject();
            extendObject.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = extendObject;
        }
        int command = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        if (command == COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(msg);
        } else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
