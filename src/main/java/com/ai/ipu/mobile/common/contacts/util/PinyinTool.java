/*
 * Groups contact records into index sections keyed by an uppercase letter, "#" or "↑".
 * getFirstChar derives the key from the first character of a record's value, and categories fills
 * a HashList with those keys, sorts each group, appends the extra records under "↑", then orders
 * the keys.
 */
package com.ai.ipu.mobile.common.contacts.util;

import com.ai.ipu.mobile.common.contacts.helper.ContactsRecord;
import com.ai.ipu.mobile.common.contacts.helper.HashList;
import com.ai.ipu.mobile.common.contacts.helper.ICategorizer;
import com.ai.ipu.mobile.common.contacts.helper.LanguageComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinTool {
	/**
	 * 获取首字符
	 */
	public static String getFirstChar(String name) {
		// Only the first character is read, so an empty name throws
		// StringIndexOutOfBoundsException.
		char pinyin = name.charAt(0);
		String str = null;
		String tpinyin = null;
		String[] tret = PinyinHelper.toHanyuPinyinStringArray(pinyin);
		// A null result means pinyin4j found no Chinese reading, so the character itself is
		// classified.
		if (tret == null) {

			// 对英文字母的处理：小写字母转换为大写，大写的直接返回
			if (pinyin >= 97 && pinyin <= 122) {
				pinyin -= 32;
			}

			if (pinyin >= 65 && pinyin <= 90) {
				str = String.valueOf(pinyin);
			} else {
				// 其它除汉字外的特殊字符
				str = "#";
			}
			return str;
		}
		tpinyin = tret[0];
		// Pinyin strings are lowercase, so subtracting 32 uppercases the initial: "zhang1" gives
		// 'Z'.
		str = String.valueOf((char) (tpinyin.charAt(0) - 32));
		return str;
	}

	/**
	 * 拼音分类
	 */
	public static HashList<String,ContactsRecord> categories(List<ContactsRecord> list,List<ContactsRecord> extend){
		HashList<String, ContactsRecord> typeList = new HashList<String,ContactsRecord>(new ICategorizer<String, ContactsRecord>() {
			@Override
			public String getType(ContactsRecord record) {
				return getFirstChar(record.getValue());
			}
		});
		if(list!=null){
			for (ContactsRecord cr : list) {
				typeList.add(cr);
			}
		}
		int size = typeList.typeSize();
		for (int i = 0; i < size; i++) {
			// Sorting runs before the extend records are added, so the "↑" group keeps insertion
			// order.
			Collections.sort(typeList.getValues(i),new LanguageComparator());
		}
		if(extend!=null){
			for (ContactsRecord record : extend) {
				typeList.add("↑", record);
			}
		}
		/**
		 * 根据拼音key排序
		 */
		typeList.sortType(new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				char a1 = lhs.charAt(0);
				char a2 = rhs.charAt(0);

				// Puts "↑" first and "#" last, and compares other keys by character, so "B", "#",
				// "A", "↑" become "↑", "A", "B", "#".
				if ("↑".charAt(0) == a1 || "#".charAt(0) == a2) {
					return -1;
				} else if ("↑".charAt(0) == a2 || "#".charAt(0) == a1) {
					return 1;
				}
				return a1 - a2;
			}
		});
		return typeList;
	}
}
