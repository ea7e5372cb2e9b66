/*
 * Carries one contact as the server sends it and converts it into the Room Contact entity.
 * toContact copies every field except status, so the status value can be read only from this
 * object, before conversion.
 */
package com.talbeto.common.apis.entity;

import com.talbeto.common.db.Contact;

/** 服务端下发的联系人，status为-1表示已删除 */
public class ContactSyncItemDto {
    private Long id;
    private String avatar;
    private String nick;
    private String note;
    private String signature;
    /**
     * ContactDao sorts on this value and places a leading '#' after other non-null values.
     */
    private String firstChar;
    private Integer sex;
    private String description;
    private String voice;
    private String helloText;
    /**
     * talk is a primitive boolean, so an absent value stays false, while boxed fields such as sex
     * and creatorId stay null.
     */
    private boolean talk;
    private Integer creatorId;
    private String creatorNick;
    private String content;
    private Long lastcheck;
    /**
     * Stored on Contact, where an index backs it and ContactDao.fetchLastSeqContact picks the row
     * with the highest value.
     */
    private Long seq;
    private Long aiseq;
    /**
     * A primitive int, so an unset status keeps the default 0.
     */
    private int status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getHelloText() {
        return helloText;
    }

    public void setHelloText(String helloText) {
        this.helloText = helloText;
    }

    public boolean isTalk() {
        return talk;
    }

    public void setTalk(boolean talk) {
        this.talk = talk;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorNick() {
        return creatorNick;
    }

    public void setCreatorNick(String creatorNick) {
        this.creatorNick = creatorNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getLastcheck() {
        return lastcheck;
    }

    public void setLastcheck(Long lastcheck) {
        this.lastcheck = lastcheck;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Long getAiseq() {
        return aiseq;
    }

    public void setAiseq(Long aiseq) {
        this.aiseq = aiseq;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Builds a new Contact field by field. The seventeen copied values are passed as they are,
     * boxed numbers and strings included, and status has no counterpart on Contact. For example,
     * an item with note "Tutor" yields a contact whose getShowNick returns "Tutor".
     */
    public Contact toContact() {
        Contact c = new Contact();
        c.id = id;
        c.avatar = avatar;
        c.nick = nick;
        c.note = note;
        c.signature = signature;
        c.firstChar = firstChar;
        c.sex = sex;
        c.description = description;
        c.voice = voice;
        c.helloText = helloText;
        c.talk = talk;
        c.creatorId = creatorId;
        c.creatorNick = creatorNick;
        c.content = content;
        c.lastcheck = lastcheck;
        c.seq = seq;
        c.aiseq = aiseq;
        return c;
    }
}
