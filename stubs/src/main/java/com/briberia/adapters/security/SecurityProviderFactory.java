// Stand-in for the sign-in service: the user ids seen on the wall, found again from their hash
package com.briberia.adapters.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityProviderFactory {

    private static final SecurityProviderFactory INSTANCE = new SecurityProviderFactory();

    private final Map<Integer, String> users = new ConcurrentHashMap<Integer, String>();

    public static SecurityProviderFactory getInstance() {
        return INSTANCE;
    }

    private SecurityProviderFactory() {
        signIn("Admin");
    }

    /** Records a user id; its hash is userUid.hashCode(). */
    public void signIn(String userUid) {
        users.put(userUid.hashCode(), userUid);
    }

    /** The user id of the hash, null when unknown. */
    public String getUserUid(int userHash) {
        return users.get(userHash);
    }
}
