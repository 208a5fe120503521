/*
 * Assigns a class's declared fields from a resource bundle by matching each field name against
 * several spellings of a key. It also converts between camel-case names and names split by a
 * separator. initialize builds some of its keys with camelToChar, while charToCamel performs the
 * reverse mapping and is not used by initialize.
 */
package com.ai.ipu.basic.file;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 国际化实用工具类
 * 
 */
public class ResourceBundleUtil {

  protected static final transient ILogger LOG = IpuLoggerFactory.createLogger(ResourceBundleUtil.class);

  /** 常量 下划线 */
  public static final char UNDERLINE = '_';

  /** 常量 点 */
  public static final char DOT = '.';

  
	public static void initialize(String baseName, Class<?> cls) throws Exception {
		initialize(baseName, null, cls);
	}

	public static void initialize(String baseName, Locale locale, Class<?> cls) throws Exception {
		try {
			ResourceBundle rb;
			if (locale == null) {
				rb = ResourceBundle.getBundle(baseName);
			} else {
				rb = ResourceBundle.getBundle(baseName, locale);
			}

			// 得到所有成员属性
			Field[] fields = cls.getDeclaredFields();
			// 遍历所有成员属性
			String stringValue = null;
			// Keys are tried in a fixed order until one resolves: the name as is, underscores as
			// dots, lowercased, lowercased with dots, a dot before each capital, then an
			// underscore before each capital; a field userName tries userName, userName, username,
			// username, user.name, user_name.
			for (Field f : fields) {
				f.setAccessible(true);
				// 获取属性名
				// 根据属性名获取国际化资源中对应的value
				try {
					// The value's characters are turned back into ISO-8859-1 bytes and decoded as
					// UTF-8, so a properties file saved in UTF-8 but read as Latin-1 yields the
					// intended text.
					stringValue = new String(rb.getString(f.getName()).getBytes("ISO-8859-1"), "UTF-8");
				} catch (MissingResourceException ig) {
				}

				if (stringValue == null) {
					// 把代码变量中的_改为. 按此方式定位properties的key
					try {
						stringValue = new String(rb.getString(f.getName().replace(UNDERLINE, DOT)).getBytes("ISO-8859-1"), "UTF-8");
					} catch (MissingResourceException ig) {
					}
				}

				if (stringValue == null) {
					// 变成小写后再定位
					try {
						stringValue = new String(rb.getString(f.getName().toLowerCase()).getBytes("ISO-8859-1"), "UTF-8");
					} catch (MissingResourceException ig) {
					}
				}
				if (stringValue == null) {
					// 把变量变成小写的使用.格式取properties的key
					try {
						stringValue = new String(rb.getString(f.getName().toLowerCase().replace(UNDERLINE, DOT)).getBytes("ISO-8859-1"), "UTF-8");
					} catch (MissingResourceException ig) {
					}
				}
				if (stringValue == null) {
					// 把变量的驼峰前加.定位properties的key
					try {
						stringValue = new String(rb.getString(camelToChar(f.getName(), DOT)).getBytes("ISO-8859-1"), "UTF-8");
					} catch (MissingResourceException ig) {
					}
				}
				if (stringValue == null) {
					// 把变量的驼峰前加下划线定位properties的key
					try {
						stringValue = new String(rb.getString(camelToChar(f.getName(), UNDERLINE)).getBytes("ISO-8859-1"), "UTF-8");
					} catch (MissingResourceException ig) {
					}
				}
				// 使用value值替换属性的默认值
				if (stringValue != null) {
					// cls is passed as the target object, which Field.set ignores for static
					// fields; resetting stringValue keeps one field's value from carrying over to
					// the next.
					f.set(cls, stringValue.trim());
					stringValue = null;
				}
			}
		} catch (Exception e) {
		  // Any failure, including a bundle that cannot be found, is logged and then rethrown to
		  // the caller.
		  LOG.error("ResourceBundleUtil error:" + e.getMessage());
		  throw e;
		}
	}


  /**
   * 把传入的驼峰英文字符转换成其他分隔符转的方式生成字符串
   * 
   * @param param 入参
   * @param split 分隔符
   * @return String 转后的字符串
   */
  public static String camelToChar(String param, char split) {
    if (null == param || "".equals(param.trim())) {
      return "";
    }
    int len = param.length();
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      char c = param.charAt(i);
      // Each capital becomes the separator plus its lowercase form, so userName with '.' gives
      // user.name, and a leading capital gives a leading separator, as Name gives .name.
      if (Character.isUpperCase(c)) {
        sb.append(split);
        c = Character.toLowerCase(c);
      }
      sb.append(c);
    }
    return sb.toString();
  }

  
  /**
   * 把传入的字符串转成驼峰的模式
   * 
   * @param param 入参
   * @param split 分隔符
   * @return String 转后字符串
   */
  public static String charToCamel(String param, char split) {
    if (null == param || "".equals(param.trim())) {
      return "";
    }
    int len = param.length();
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      char c = param.charAt(i);
      // The separator is dropped and the next character is uppercased; a trailing separator is
      // simply dropped, and a doubled one keeps a single copy, as a__b with '_' gives a_b.
      if (c == split) {
        if (++i < len) {
          sb.append(Character.toUpperCase(param.charAt(i)));
        }
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
  
}
