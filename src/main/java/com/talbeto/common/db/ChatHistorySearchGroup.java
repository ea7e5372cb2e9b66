/*
 * Receives one queryFtsGroup row: a conversation with its match count and latest match time.
 */
package com.talbeto.common.db;

public class ChatHistorySearchGroup {
    public Long cid;
    public String nick;
    public String avatar;
    public Long updated_at;
    public int count;
}
