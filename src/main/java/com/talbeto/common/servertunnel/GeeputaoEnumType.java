/*
 * Shared constants for the server tunnel: image subtype strings, integer codes for share items,
 * shapes and text alignment, numeric error codes, and enums for socket message headers, chat kinds
 * and talk states. SocketHeader maps a four-character type string to its constant. WSManager uses
 * the KeepAlive type to build its first frame after a connection opens and to keep keep-alive text
 * frames away from listeners.
 */
package com.talbeto.common.servertunnel;

import java.util.HashMap;
import java.util.Map;

public class GeeputaoEnumType {

    public static final String IMAGE_SUBTYPE_URL = "url";
    public static final String IMAGE_SUBTYPE_BASE64 = "base64";

    /**
     * Item kinds are numbered 0 to 5; the shape and alignment codes below each run from 0 to 2.
     */
    public static final int SHARE_ITEM_TYPE_TEXT = 0;
    public static final int SHARE_ITEM_TYPE_IMAGE_URL = 1;
    public static final int SHARE_ITEM_TYPE_BITMAP_FILE = 2;
    public static final int SHARE_ITEM_TYPE_BITMAP_RES = 3;
    public static final int SHARE_ITEM_TYPE_MULTILINE_TEXT = 4;
    public static final int SHARE_ITEM_TYPE_SELF_RENDER_AVATAR = 5;

    public static final int SHARE_SHAPE_RECT = 0;
    public static final int SHARE_SHAPE_CIRCLE = 1;
    public static final int SHARE_SHAPE_ROUND_RECT = 2;

    public static final int SHARE_TEXT_ALIGN_LEFT = 0;
    public static final int SHARE_TEXT_ALIGN_CENTER = 1;
    public static final int SHARE_TEXT_ALIGN_RIGHT = 2;

    /**
     * These are boxed Long values above the Long cache range, so compare them with equals, not ==.
     */
    public static final Long ERRCODE_SERVER_NETWORK = 10000L;//服务器网络问题
    public static final Long ERRCODE_CLIENT_NETWORK = 10001L;//客户端网络问题
    public static final Long ERRCODE_CLIENT_CONTENT_FILTER = 10002L;//内容过滤
    public static final Long ERRCODE_IMAGE_FAIL = 10003L;//图片失败

    /**
     * Each type is a four-digit string that incoming text frames can start with.
     */
    public enum SocketHeader {
        KeepAlive("0000", "保活消息"),
        Chat("0001", "聊天消息"),
        Ack("0002", "ACK消息"),
        System("0003", "系统消息"),
        TalkSession("0004", "语音聊天Session开始"),
        TokenChange("0005", "Token变更被踢下线"),
        ImageCaptionResult("0006", "图像识别结果");

        private String type;
        private String desc;
        /**
         * Filled once from each constant's type by the static block below, so setType called later
         * does not update the lookups.
         */
        static Map<String, SocketHeader> allTypes = new HashMap<>();

        static {
            for (SocketHeader type : SocketHeader.values()) {
                allTypes.put(type.getType(), type);
            }
        }

        SocketHeader(String type, String desc) {
            this.type = type;
            this.desc = desc;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Returns the map object itself, so any change a caller makes to it also changes what
         * fromKey and supported answer.
         */
        public static Map<String, SocketHeader> getAllTypes() {
            return allTypes;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public static SocketHeader fromKey(String key) {
            if (key == null) return null;
            return allTypes.get(key);
        }

        /**
         * Has no null guard, but a null key simply gives false because the map never stores one.
         */
        public static boolean supported(String key) {
            return allTypes.containsKey(key);
        }
    }

    /**
     * Unlike SocketHeader, this enum and TalkStatus have no lookup by string, so callers must
     * match getType themselves.
     */
    public enum ChatType {
        Chat("chat"),// 普通聊天
        Talk("talk"),// 对讲
        Image("image");// 图片

        private String type;

        ChatType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public enum TalkStatus {
        Prepare("prepare"),// 准备说话
        Begin("begin"),// 开始说话
        SpeakerSwitch("speakerSwitch"),// 说话人改变
        End("end");// 结束说话

        private String type;

        TalkStatus(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public static void main(String[] args) {

    }

}
