/*
 * Orders contact records by display name with a Chinese-locale Collator, so names sort by
 * collation order rather than by raw char codes.
 */
package com.ai.ipu.mobile.common.contacts.helper;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按中文拼音顺序比较通讯录记录
 */
public class LanguageComparator implements Comparator<ContactsRecord> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(ContactsRecord lhs, ContactsRecord rhs) {
        return collator.compare(lhs.getValue(), rhs.getValue());
    }
}
