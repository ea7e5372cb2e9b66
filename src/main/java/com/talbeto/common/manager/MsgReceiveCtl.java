/*
 * Mutable holder for one receive operation: a message id, a stopped flag, reply ids and a text
 * buffer, all in volatile fields so a reference written by one thread is seen by others.
 */
package com.talbeto.common.manager;

import java.util.List;

public class MsgReceiveCtl {
    private volatile Long msgId;
    /**
     * Boxed and null until set, so unboxing getStopped() before setStopped throws.
     */
    private volatile Boolean stopped;
    private volatile List<Long> replyIds;
    /**
     * Volatile covers only swapping the reference; appends rely on StringBuffer's own locking.
     */
    private volatile StringBuffer sb;

    public List<Long> getReplyIds() {
        return replyIds;
    }

    public void setReplyIds(List<Long> replyIds) {
        this.replyIds = replyIds;
    }

    public StringBuffer getSb() {
        return sb;
    }

    public void setSb(StringBuffer sb) {
        this.sb = sb;
    }

    public MsgReceiveCtl() {
    }

    public MsgReceiveCtl(Long msgId, List<Long> replyIds) {
        this.msgId = msgId;
        this.replyIds = replyIds;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public Boolean getStopped() {
        return stopped;
    }

    public void setStopped(Boolean stopped) {
        this.stopped = stopped;
    }
}
