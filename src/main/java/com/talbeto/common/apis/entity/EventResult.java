package com.talbeto.common.apis.entity;

/** 事件上报结果，字段未被读取 */
public class EventResult {
}
