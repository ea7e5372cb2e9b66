package com.talbeto.common.apis.entity;

/** App版本信息，字段未被读取 */
public class AppVerResult {
}
