/*
 * Checks LdapAuthUtil against an UnboundID in-memory directory on a free loopback port. The
 * directory is seeded with a domain root and two person entries, the second without a mail
 * attribute. authenricate reports success as a boolean, whereas getOaInfo returns user attributes
 * and throws IpuException when a login is rejected.
 */
package com.ai.ipu.basic.util;

import static org.junit.Assert.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.net.InetAddress;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LdapAuthUtilTest {
    private static final String BASE = "DC=corp,DC=example";
    private static InMemoryDirectoryServer server;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        // With no schema, the server skips schema checks, so entries can carry sAMAccountName.
        config.setSchema(null); // sAMAccountName is an Active Directory attribute
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        // binds as user@domain, as Active Directory accepts them
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            // For a bind name containing "@", the part before the "@" becomes the CN under BASE
            // and the password is kept. A name without "@", including "", passes through
            // unchanged.
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
                SimpleBindRequest r = request.getRequest();
                String dn = r.getBindDN();
                if (dn.contains("@")) {
                    request.setRequest(new SimpleBindRequest("CN=" + dn.substring(0, dn.indexOf('@')) + "," + BASE,
                            r.getPassword().getValue()));
                }
            }
        });
        server = new InMemoryDirectoryServer(config);
        // The base entry is added first, because entries below it need an existing parent.
        server.add("dn: " + BASE, "objectClass: domain", "dc: corp");
        // The in-memory server checks simple-bind passwords against userPassword.
        server.add("dn: CN=user01," + BASE, "objectClass: person", "cn: user01", "sAMAccountName: user01",
                "userPassword: pw01", "givenName: Li", "displayName: Li Lei", "mail: user01@corp.example", "sn: Li");
        server.add("dn: CN=user02," + BASE, "objectClass: person", "cn: user02", "sAMAccountName: user02",
                "userPassword: pw02", "displayName: Han Mei", "sn: Han");
        server.startListening();
        url = "ldap://127.0.0.1:" + server.getListenPort() + "/";
    }

    @AfterClass
    public static void stop() {
        server.shutDown(true);
    }

    @Test
    public void authenticateAndReadUserInfo() throws Exception {
        // The third and fourth arguments are null here and "" and "simple" further down; both
        // forms are expected to work.
        assertTrue(LdapAuthUtil.authenricate(url, BASE, null, null, "user01@corp.example", "pw01"));
        assertFalse(LdapAuthUtil.authenricate(url, BASE, null, null, "user01@corp.example", "wrong"));
        // An empty name or a null password is expected to count as a failed login.
        assertFalse(LdapAuthUtil.authenricate(url, BASE, null, null, "", "pw01"));
        assertFalse(LdapAuthUtil.authenricate(url, BASE, null, null, "user01@corp.example", null));

        Map<String, String> info = LdapAuthUtil.getOaInfo(url, BASE, "", "simple", "user02@corp.example", "pw02");
        assertEquals("true", info.get("valid"));
        // fullName holds the entry's DN, and the other values come from its attributes.
        assertEquals("CN=user02," + BASE, info.get("fullName"));
        assertEquals("Han Mei", info.get("displayName"));
        // user02 has no mail attribute, so no value is expected.
        assertNull(info.get("mail"));
        assertEquals("user01@corp.example",
                LdapAuthUtil.getOaInfo(url, BASE, null, null, "user01@corp.example", "pw01").get("mail"));
    }

    @Test
    public void rejectedLogins() {
        // A wrong password, an empty name, and an empty password must each raise IpuException.
        for (String[] login : new String[][] {{"user01@corp.example", "wrong"}, {"", "pw01"}, {"user01@corp.example", ""}}) {
            try {
                LdapAuthUtil.getOaInfo(url, BASE, null, null, login[0], login[1]);
                fail();
            } catch (IpuException expected) {
            }
        }
    }
}
