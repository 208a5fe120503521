/*
 * Holds one contact's display name, which is exposed read-only for grouping and collation sorting.
 */
package com.ai.ipu.mobile.common.contacts.helper;

/**
 * 通讯录记录, value为用于分类和排序的显示名
 */
public class ContactsRecord {
    private String value;

    public ContactsRecord(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
