/*
 * Authenticates a user against an LDAP directory by binding with the given name and password, and
 * can read a few directory attributes for that user. Both public entry points build the same JNDI
 * environment in createLdapInfo. There, blank arguments fall back to built-in defaults, and a
 * blank user name or password is rejected before any connection is made. authenricate reports only
 * success or failure, while getOaInfo also searches the directory and returns attributes plus a
 * "valid" entry. Each context that is opened is closed in a finally block.
 */
package com.ai.ipu.basic.util;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * 类功能描述：LDAP认证中心
 *
 */
public class LdapAuthUtil {

    private static final ILogger LOGGER = IpuLoggerFactory.createLogger(LdapAuthUtil.class);

    /**
     * Sent as Context.REFERRAL so that referrals to subdomains are followed instead of ignored.
     */
    private static final String REFERRAL_FOLLOW = "follow";

    /**
     * The default server, used when ldapUrl is empty. The base DN is appended to it directly. It
     * is reached over LDAPS, so the simple bind's password does not cross the network in clear.
     */
    private static final String AI_URL = "ldaps://ldap.corp.example/";

    private static final String AI_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    private static final String AI_BASE_DN = "DC=corp,DC=example";

    private static final String AI_AUTH = "simple";

    private static final String STR_AT = "@";

    private static final String STR_ERROR_CAUSE = ",cause:";

    private static final boolean IS_DEBUG = false;

    /**
     * 新建构造函数
     */
    private LdapAuthUtil() {}

    /**
     * 认证用户名与密码的正确性。
     * 功能说明：uid 与password 中的任意一个或者两个为空串，都直接返回false，认证失效。<br>
     *
     * @param ldapUrl        ldap地址
     * @param baseDn         基地址
     * @param initialFactory 验证工厂器
     * @param authentication 验证类型
     * @param userName       用户名
     * @param password       用户密码
     * @return 验证结果
     */
    public static boolean authenricate(String ldapUrl, String baseDn, String initialFactory, String authentication, String userName, String password) {

        // Stays false unless the context constructor returns, which with a simple bind means the
        // directory accepted the credentials.
        boolean valadateResult = false;

        // 2 建立Ldap context环境
        LdapContext ctx = null;
        try {
            // 1得到配置Ldap的环境，并生成一个LdapContext,有了它就可以查找，修改用户信息
            Hashtable<String, String> env = createLdapInfo(ldapUrl, baseDn, initialFactory, authentication, userName, password);

            // 3 建立与LDAP服务器的连接
            ctx = new InitialLdapContext(env, null);

            // 4 建立成功
            valadateResult = true;
        } catch (AuthenticationException e) {
            // 3.1 建立失败
            LOGGER.error("公司OA认证失败:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
        } catch (Exception e) {
            // Also catches the IpuException from createLdapInfo for a blank name or password, so
            // those inputs return false without contacting the server.
            LOGGER.error("公司OA认证异常:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
        } finally {
            // 6 释放ctx资源
            if (ctx != null)
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.error("error:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
                }
        }
        return valadateResult;
    }

    /**
     * 获取用户相关信息。
     * 功能说明：userName 与password 中的任意一个或者两个为空串，都抛出IpuException，认证失效。<br>
     * 认证失败时抛出IpuException
     *
     * @param ldapUrl        ldap地址
     * @param baseDn         基地址
     * @param initialFactory 验证工厂器
     * @param authentication 验证类型
     * @param userName       用户名
     * @param password       用户密码
     * @return 用户信息集合
     */
    public static Map<String, String> getOaInfo(String ldapUrl, String baseDn, String initialFactory, String authentication, String userName, String password) throws IpuException {

        Map<String, String> userInfo = new HashMap<>();
        DirContext ctx = null;
        boolean valadateResult = false;
        // IpuException from createLdapInfo and non-naming runtime errors are not caught here and
        // propagate to the caller.
        try {
            // 1得到配置Ldap的环境，并生成一个LdapContext,有了它就可以查找，修改用户信息
            Hashtable<String, String> env = createLdapInfo(ldapUrl, baseDn, initialFactory, authentication, userName, password);

            // 2 提取用户中相关的信息(注意此时，userName 需要修改成公司邮箱的格式了,即格式为name@domain)
            ctx = new InitialDirContext(env);

            // 3 建立成功
            valadateResult = true;

            // 3.1 获取用户信息
            userInfo = getOaInfo(ctx, userName);
        } catch (AuthenticationException e) {
            // 3.2 建立失败
            LOGGER.error("公司OA认证失败:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
            throw new IpuException(e);
        } catch (NamingException e) {
            LOGGER.error("公司OA认证异常:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
            // The NamingException is kept as the cause for callers.
            throw new IpuException(e);
        } finally {
            // 6 释放ctx资源
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    LOGGER.error("error:" + e.getMessage() + STR_ERROR_CAUSE + e.getCause());
                }
            }

            // Runs even on failure, but the map is only returned after success, so a returned map
            // always has "valid" set to "true".
            userInfo.put("valid", String.valueOf(valadateResult));
        }

        return userInfo;

    }

    /**
     * 创建OA所需信息
     *
     * @param ldapUrl        ldap地址
     * @param baseDn         基地址
     * @param initialFactory 验证工厂器
     * @param authentication 验证类型
     * @param userName       用户名
     * @param password       用户密码
     * @return 封装后的环境
     * @throws IpuException 判空异常
     */
    private static Hashtable<String, String> createLdapInfo(String ldapUrl, String baseDn, String initialFactory, String authentication, String userName, String password) throws IpuException {
        // 判空操作：当userName或password为空的时候，直接抛出异常:表示认证失败
        if (StringUtil.isEmpty(userName)) {
            LOGGER.error("用户名为空!");
            throw new IpuException("用户名为空!");
        }

        if (StringUtil.isEmpty(password)) {
            LOGGER.error("用户密码为空!");
            throw new IpuException("用户密码为空!");
        }

        // 1得到ldap配置环境
        Hashtable<String, String> env = new Hashtable<>();
        // Each blank argument is replaced by its default independently, so a caller may override
        // only some of them.
        initialFactory = StringUtil.isEmpty(initialFactory) ? AI_FACTORY : initialFactory;
        env.put(Context.INITIAL_CONTEXT_FACTORY, initialFactory);
        ldapUrl = StringUtil.isEmpty(ldapUrl) ? AI_URL : ldapUrl;
        baseDn = StringUtil.isEmpty(baseDn) ? AI_BASE_DN : baseDn;
        // The base DN is concatenated straight onto the URL, so a custom ldapUrl needs a trailing
        // slash, as the default has. The base DN becomes the context that searches start from.
        env.put(Context.PROVIDER_URL, ldapUrl + baseDn);
        env.put(Context.SECURITY_AUTHENTICATION, StringUtil.isEmpty(authentication) ? AI_AUTH : authentication);
        // The principal is passed exactly as given; getOaInfo also requires it to contain "@".
        env.put(Context.SECURITY_PRINCIPAL, userName);
        env.put(Context.SECURITY_CREDENTIALS, password);
        // 1.1 Ldap对有些应用不支持Referral的方式,即如果有子域,则此处需进行更改成follow,默认为ignore
        env.put(Context.REFERRAL, REFERRAL_FOLLOW);
        return env;
    }

    /**
     * 根据用户信息获取用户信息
     *
     * @param ctx      InitialDirContext ctx
     * @param userName String userName
     * @return Map
     * @throws NamingException userName:用户名(与password 共同组成认证串)<br>
     */
    private static Map<String, String> getOaInfo(DirContext ctx, String userName) throws NamingException {
        // 1 建立本地查询空间
        Map<String, String> userInfo = new HashMap<>();

        // 3 获取ldap连接
        SearchControls sc = new SearchControls();
        // Subtree scope searches every level below the base DN.
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // 3.1 设置获取内容类
        String[] returnedAtts = { "givenName", "displayName", "department", "mail", "company", "info" };
        sc.setReturningAttributes(returnedAtts);

        // 3.2 取得用户名，作为过滤参数传入以避免注入
        String searchFilter = "samaccountname={0}";
        // Uses the part before the first "@"; a name without "@" makes indexOf return -1, and
        // substring then throws StringIndexOutOfBoundsException. Passing it as a filter argument
        // lets JNDI escape filter special characters.
        Object[] filterArgs = { userName.substring(0, userName.indexOf(STR_AT)) };

        // 4 查询
        NamingEnumeration<SearchResult> re = ctx.search("", searchFilter, filterArgs, sc);

        try {
            // Only the first match is read; any further results are ignored.
            if (re != null && re.hasMore()) {
                // 5 获取第一条查询结果
                SearchResult sr = re.next();
                Attributes Attrs = sr.getAttributes();
                // fullName holds the entry's full distinguished name.
                userInfo.put("fullName", sr.getNameInNamespace());

                // 7 遍历结果
                if (Attrs != null) {
                    // 8 获取属性信息
                    for (NamingEnumeration<?> ne = Attrs.getAll(); ne.hasMore();) {
                        // Only the first value of each returned attribute is kept, cast to String;
                        // requested attributes the entry lacks get no key.
                        Attribute Attr = (Attribute) ne.next();

                        // 9 设值
                        userInfo.put(Attr.getID(), (String) Attr.get(0));
                    }
                }
            }
        } finally {
            if (re != null) {
                // Closing the enumeration releases the search even when reading the attributes
                // throws.
                re.close();
            }
        }

        // 11 返回结果
        return userInfo;
    }

}
